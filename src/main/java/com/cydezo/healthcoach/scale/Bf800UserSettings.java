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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.ScaleConnectionStatus;
import com.dalnenor.bleapi.events.UserCreated;
import com.dalnenor.bleapi.events.UserUpdated;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The TextWatcher side keeps the initials field at no more than three uppercase characters; the
 * click side handles the five activity-level buttons and the Next/Update button, which dispatches
 * to one of three scale-specific flows.
 */
public class Bf800UserSettings extends BaseActivity implements TextWatcher,
        View.OnClickListener {

    private static final String TAG = "Bf800UserSettings";
    private HFYSecurePreferences securePreferences = null;
    private Logger log = null;

    /**
     * Screen id one above the selected-scale settings screen; onCreate reports it to
     * ApplicationMgmt for tracking and onRestart stores it as the current screen id.
     */
    public static final int TAG_ID = Bf800SelectedScaleSettings.TAG_ID + 1;
    /**
     * Screen modes passed in the "mode" extra. EXISTING updates a user that is
     * already on the scale, APP_USER creates a new user on the scale.
     */

    public static final int EXISTING = 0;
    /**
     * For APP_USER, onCreate builds a fresh currentUser on the scale's relationship id and
     * prefills it from any user already stored for that relationship.
     */
    public static final int APP_USER = 1;
    /**
     * SCALE_USER only changes the Next button handling in onResume; onCreate loads no user for it,
     * the BF800 Next handler ignores it, and the SBF76/SBF77 Next handlers treat it like a
     * new-user creation.
     */
    public static final int SCALE_USER = 2;

    /**
     * This will hold the bluetooth api instance which helps in communication
     * between SBF75 and application
     */
    private BleApi mBleApi = null;

    private ImageView ivScaleDevice;

    private HFButtonRobotoMedium btnActivityLevelNext;
    private HFButtonRobotoMedium btnLevelnotActive;
    private HFButtonRobotoMedium btnLevelLessActive;
    private HFButtonRobotoMedium btnLevelActive;
    private HFButtonRobotoMedium btnLevelMoreActive;
    private HFButtonRobotoMedium btnLevelVeryActive;

    private HFTextviewRobotoRegular tvLevelnotActive;
    private HFTextviewRobotoRegular tvLevelLessActive;
    private HFTextviewRobotoRegular tvLevelActive;
    private HFTextviewRobotoRegular tvLevelMoreActive;
    private HFTextviewRobotoRegular tvLevelVeryActive;

    /**
     * This will hold the user initial
     */
    private EditText etInitials = null;
    /**
     * Passed to BleApi.setScaleDataTransferMode in onCreate; only used for the BleApi scale path.
     */
    private final static int SINGLE_THREAD = 1;

    /**
     * This will hold the activity level of the user
     */
    private int activityLevel = 2;
    /**
     * Starts at -1 so the first handleActivityLevel call always repaints the buttons, whatever
     * level it receives.
     */
    private int prevActivityLevel = -1;

    /**
     * This will hold the mode of the screen
     */
    private int mode = -1;

    /**
     * User of BF800 Scale
     */
    private DeviceClientDetails currentUser = new DeviceClientDetails();

    /**
     * User previously stored for this scale relationship
     */
    private DeviceClientDetails deletedUser = new DeviceClientDetails();

    /**
     * This will hold the reference of DeviceDataHelper class
     */
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * This will hold the reference of CheckSyncVersion Class
     */
    private CheckSyncVersion checkSyncVersion;
    /**
     * Kept so CheckSyncVersion can cancel a previous run before starting a new one, and onDestroy
     * can cancel it together with checkSyncVersion.
     */
    private GetMaxUuidTask getMaxUuidTask;
    /**
     * Variable that store AccessToken value
     */
    private String currentAccessToken = "";
    /**
     * Variable that store UUID value which Received From Server...
     */
    private String uuidReceivedFromServer = "";

    /**
     * Read from the launching extras in onCreate; becomes the Udid of the SBF76 relationship row,
     * is sent to the server when asking for a UUID, and is saved to ConnectionPreferences before
     * the allocation screen opens.
     */
    private String SBF76MACAddress;
    /**
     * Same role as SBF76MACAddress for SBF77; onCreate fills only one of the two, depending on the
     * scale name extra.
     */
    private String SBF77MACAddress;
    /**
     * progress dialog
     */
    private GIFHorizontalProgressDialog progressDialog = null;

    /**
     * Shown while an SBF76/SBF77 user is being created and dismissed when navigation to the
     * allocation screen starts; CheckSyncVersion skips its own progress dialog while this one is
     * visible.
     */
    private SearchingForScaleDialog searchingForScaleDialog = null;
    /**
     * this will handle from where it comes.
     */
    private int from = 0;
    /**
     * unit(on-board)
     */
    private int unit = 0;
    /**
     * weight threshold(on-board)
     */
    private int weightThreshold = 0;
    /**
     * body fat threshold(on-board)
     */
    private double bodyFatThreshold = 0.0;

    /**
     * Variable that checks if UcpRegisterUserResponse already received or not
     */
    private boolean isFirstResponse = true;
    /**
     * Written into the SBF76/SBF77 details row; set to false only on the online path that asks the
     * server for a UUID, and to true on the offline path.
     */
    private boolean isOfflineUser = true;

    /**
     * This is bundle and used to send data to Bf800UserAllocation Activity
     */
    private Bundle bndArgs;
    private SharedPreferences sharedPreferences = null;
    /**
     * Makes goToUserAllocationScreen act once, because both the write-user-data and
     * write-scale-data acknowledgements can call it.
     */
    private boolean isOpenAllocationScreen = false;

    /******************** START SBF76 ***********************************************/
    /**
     * name of the SBF76 scale connected currently
     */
    private String currentScaleName;
    /**
     * Set when the scale confirms a newly registered user and cleared by writeLimitInSBF76/77, so
     * the first write-user-data acknowledgement triggers the limit write and later ones navigate
     * on.
     */
    private boolean isForNewUser = false;

    /**
     * Created anew for each scale-setting broadcast; it sends the unit, language, time format and
     * thresholds back to the scale service.
     */
    private WriteDeviceUnit writeDeviceUnit;


    /**
     * Message receiver for GATT Broadcast
     * Variable that receives broadcast for new BF800 user is created successfully
     * receives broadcast for user weight is written as limit);
     */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        // Handles every SBF76 broadcast; the action string selects one branch, and unmatched
        // actions only refresh bndArgs.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // bndArgs is created lazily and refreshed on every broadcast so that
            // moveToAllocationScreen, reached from here, always receives a non-null bundle with
            // the current scale name and the isFromActivityLevel flag.
            if (bndArgs == null) {
                bndArgs = new Bundle();
            }
            bndArgs.putString("currentScaleName", currentScaleName);
            bndArgs.putBoolean("isFromActivityLevel", true);


            // New-user sequence: register response, then writeUserData, then this acknowledgement
            // writes the limits with isForNewUser cleared, so the next acknowledgement (user or
            // scale data) reaches goToUserAllocationScreen. For an existing user the flag is false
            // and the first acknowledgement navigates directly.
            if ("RECEIVED_Write_User_Data".equalsIgnoreCase(action)) {
                if (isForNewUser)
                    writeLimitInSBF76(3, 22);
                else {
                    goToUserAllocationScreen();
                }
            } else if ("RECEIVED_Write_Scale_Data".equalsIgnoreCase(action)) {
                goToUserAllocationScreen();
            } else if ("RECEIVED_NEED_TO_RESET_SCALE".equalsIgnoreCase(action)) {
                // The scale asked for a reset, so the flow leaves this screen for the reset
                // instructions.
                showResetScaleScreen();
            } else if ("RECEIVED_UcpRegisterUserResponse".equalsIgnoreCase(action)) {

                // Marks the next write-user-data acknowledgement as part of a new-user creation,
                // so it writes the default limits before navigating.
                isForNewUser = true;
                // Missing extras fall back to consent code 1234 and user index 0.
                Constants.currentSBF76User.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                Constants.currentSBF76User.setUserIndex(intent.getIntExtra("UserIndex", 0));

                // Copied into currentUser as well, because writeUserData later replaces
                // Constants.currentSBF76User with currentUser and the index and consent code must
                // survive that swap.
                currentUser.setUserIndex(Constants.currentSBF76User.getUserIndex());
                currentUser.setConsentCode(Constants.currentSBF76User.getConsentCode());

                //set the user Detection limit value
                Constants.SBF76DeviceConfiguration.setUserDetectionLimits(WeightThreshold.UD_Normal_SBF76.getValue());


                log.debug(TAG, "RECEIVED_UcpRegisterUserResponse of SBF76 Scale User created Successfuly");

                // The relationship must be stored first: insertIntoDeviceClientDetails reads the
                // relationship id and source from Constants.SBF76DeviceConfiguration, which
                // insertDeviceClientRelationShip refreshes from the database.
                insertDeviceClientRelationShip();
                insertIntoDeviceClientDetails(Constants.currentSBF76User);

                log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_UcpRegisterUserResponse called");

                // Sends the profile to the scale only after both database rows exist; its
                // acknowledgement drives the next step of the sequence.
                writeUserData();

            } else if ("GATT_DISCONNECTED".equalsIgnoreCase(action)) {
                // Tells bus subscribers the scale is no longer connected before the device is
                // removed and the scale screens are closed.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " ScaleUserActivityLevel : GATT_DISCONNECTED called");
                removeDeviceAndDisconnect();
                closeActivitiesForScaleScreens(TAG);

            } else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                log.debug(TAG + " RECEIVED_DatabaseChangedIncrement => " + (int) SBF76ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_ScaleSetting".equalsIgnoreCase(action)) {

                // The service keeps the last scale-setting payload in a static field; the
                // broadcast only signals that it changed.
                byte[] scaleSetting = SBF76ScaleService.receivedScaleSetting;
                log.debug(TAG + " : " + " =>  receiveScaleSetting => ");
                String scaleUnits[] = new String[]{"Kilo", "Pound", "Stone"};

                // Byte 1 is the unit index into scaleUnits: 0 Kilo, 1 Pound, 2 Stone.
                unit = scaleSetting[1] & 0xff;
                log.debug(TAG + " " + "ScaleUnit => " + scaleUnits[unit] + " Unit => " + unit);

                //Threshold is stored little-endian in bytes 4 and 5
                weightThreshold = (scaleSetting[5] << 8 & 0xff00) + (scaleSetting[4] & 0xff);

                log.debug(TAG + " " + "WeightThreshold => " + weightThreshold);

                // Bytes 6 and 7 hold the body-fat threshold in tenths, little-endian: byte 6 =
                // 0xE1 and byte 7 = 0x00 give 225, stored as 22.5.
                float temp = (float)(scaleSetting[7] << 8 & 0xff00) + (scaleSetting[6] & 0xff);
                bodyFatThreshold = temp / 10.0F;
                log.debug(TAG + " " + "bodyFatThreshold => " + bodyFatThreshold);

                // Every scale-setting broadcast starts a new WriteDeviceUnit, which answers the
                // scale with the app's unit and default thresholds.
                writeDeviceUnit = new WriteDeviceUnit();
                writeDeviceUnit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("RECEIVED_BatteryLevel".equalsIgnoreCase(action)) {
                // Battery level is stored on the shared relationship object and persisted right
                // away.
                Constants.SBF76DeviceConfiguration.setBetteryLevel(SBF76ScaleService.receivedBatteryLevel);
                deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
            } else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(action)) {
                try {
                    // A revision string such as "1.5" is stored as 1.5f; a null or non-numeric
                    // string throws, is logged, and leaves the stored version unchanged.
                    Double scaleVersion = Double.parseDouble(SBF76ScaleService.receivedSoftwareRevisionString);
                    Constants.SBF76DeviceConfiguration.setScaleVersion(scaleVersion.floatValue());
                    deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
                } catch (Exception e) {
                    log.error(TAG + " receivedSoftwareRevisionString:" + SBF76ScaleService.receivedSoftwareRevisionString);
                }
            }
            else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(action)) {

                // On this action the firmware revision string is parsed only when it has been set;
                // a null string skips the update entirely.
                if(SBF76ScaleService.receivedFirmwareRevisionString !=null ) {
                    try {
                        Double firmwareVersion = Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString);
                        Constants.SBF76DeviceConfiguration.setFirmwareVersion(firmwareVersion.floatValue());
                        deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
                    } catch (Exception e) {
                        log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
                    }
                }

            }
            else if ("RECEIVED_FirmwareRevisionString".equalsIgnoreCase(action)) {
                try {
                    // Same parse as above; a failing parse is only logged, so the stored firmware
                    // version stays as it was.
                    Double firmwareVersion = new Double(Double.parseDouble(SBF76ScaleService.receivedFirmwareRevisionString));
                    Constants.SBF76DeviceConfiguration.setFirmwareVersion(firmwareVersion.floatValue());
                    deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
                } catch (Exception e) {
                    log.error(TAG + " receivedFirmwareRevisionString:" + SBF76ScaleService.receivedFirmwareRevisionString);
                }
            }
        }
    };

    /**
     * Show reset scale screen
     */
    private void showResetScaleScreen() {
        log.debug(TAG + "SBF76 Workflow Change: Receive need to reset scale broadcast");

        // Passes the scale name on and finishes this screen, so Back from the reset screen does
        // not return to a half-created user.
        Intent intent = new Intent(this, ResetInstructionScreen.class);
        Bundle bndArgs = new Bundle();
        bndArgs.putString("currentScaleName", currentScaleName);
        intent.putExtras(bndArgs);
        startActivity(intent);
        finish();
    }

    /******************** END SBF76 REALATED MATTER *************************/

    /**
     * @inheritDoc
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reports this screen to ApplicationMgmt's tracker under TAG_ID before the layout is
        // inflated.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);

        setContentView(R.layout.scale_activity_level_new);

        // Extras are only read when "mode" is present; without it mode stays -1, neither
        // user-loading branch below runs, and the Next handlers do nothing for the BleApi path.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("mode")) {
                mode = bundle.getInt("mode");
                from = bundle.getInt("From");

                currentScaleName = bundle.getString("currentScaleName");
                // Only the MAC address extra matching the scale name is read; the other address
                // field stays null.
                if ("SBF77".equalsIgnoreCase(currentScaleName)) {
                    SBF77MACAddress = bundle.getString("SBF77MACAddress");
                } else
                    SBF76MACAddress = bundle.getString("SBF76MACAddress");
            }
        }
        // When no scale name came with the intent, the name last recorded in BleConstants is used,
        // and it decides the title, receiver and flow from here on.
        if(null == currentScaleName)
            currentScaleName = BleConstants.currentScaleName;
        // The SBF75 title is the default for any scale name other than SBF76 or SBF77.
        int titleid = R.string.Settings_Device_SBF75;
        if (isDeviceSBF76()) {
            titleid = R.string.Settings_Device_SBF76;
        } else if ("SBF77".equalsIgnoreCase(currentScaleName)) {
            titleid = R.string.Settings_Device_SBF77;
        }
        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, titleid, true, true, false);


        // Encrypted preferences hold the per-user access token and sync interval that
        // GetMaxUuidTask reads and writes.
        securePreferences = new HFYSecurePreferences(this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);


        // The logger is created here, before any receiver or bus registration in onResume can call
        // into it.
        log = LoggerFactory.getLogger(Bf800UserSettings.class);
        deviceDataHelper = new DeviceDataHelper(this);

        etInitials = (EditText) findViewById(R.id.etUserInitial);
        ivScaleDevice = (ImageView)findViewById(R.id.ivScaleDevice);
        btnActivityLevelNext = (HFButtonRobotoMedium) findViewById(R.id.btnActivityLevelNext);
        tvLevelnotActive = (HFTextviewRobotoRegular) findViewById(R.id.tvLevelnotActive);
        tvLevelLessActive = (HFTextviewRobotoRegular) findViewById(R.id.tvLevelLessActive);
        tvLevelActive = (HFTextviewRobotoRegular) findViewById(R.id.tvLevelActive);
        tvLevelMoreActive = (HFTextviewRobotoRegular) findViewById(R.id.tvLevelMoreActive);
        tvLevelVeryActive = (HFTextviewRobotoRegular) findViewById(R.id.tvLevelVeryActive);
        btnLevelnotActive = (HFButtonRobotoMedium) findViewById(R.id.btnLevelNotActive);
        btnLevelLessActive = (HFButtonRobotoMedium) findViewById(R.id.btnLevelLessActive);
        btnLevelActive = (HFButtonRobotoMedium) findViewById(R.id.btnLevelActive);
        btnLevelMoreActive = (HFButtonRobotoMedium) findViewById(R.id.btnLevelMoreActive);
        btnLevelVeryActive = (HFButtonRobotoMedium) findViewById(R.id.btnLevelVeryActive);

        if("SBF77".equalsIgnoreCase(currentScaleName))
        {
            ivScaleDevice.setImageResource(R.drawable.device_sbf77_framed);
        }


        btnLevelnotActive.setOnClickListener(this);
        btnLevelLessActive.setOnClickListener(this);
        btnLevelActive.setOnClickListener(this);
        btnLevelMoreActive.setOnClickListener(this);
        btnLevelVeryActive.setOnClickListener(this);
        tvLevelnotActive.setOnClickListener(this);
        btnActivityLevelNext.setOnClickListener(this);

        // The watcher runs on every edit, including the setText calls made from setValues and
        // onCreate.
        etInitials.addTextChangedListener(this);

        // Pressing Done on the keyboard only hides it; returning true stops the default Done
        // action.
        etInitials
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            if(imm != null)
                                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                            return true;
                        }
                        return false;
                    }
                });

        /**
         * Create or get the instance of bluetooth api
         */
        if ((! isDeviceSBF76() )&& !("SBF77".equalsIgnoreCase(currentScaleName)) ){
            // BleApi is only needed for the non-SBF76/SBF77 path; if Bluetooth is off or
            // unsupported the error is logged and mBleApi stays null, which onResume and onPause
            // check before using it.
            try {

                mBleApi = BleApi.getInstance(getApplicationContext());
                mBleApi.setScaleDataTransferMode(SINGLE_THREAD);

            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled.", e);
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported.", e);
                e.printStackTrace();
            }
        }
        // In EXISTING mode currentUser is the shared Constants object for the scale type, so
        // changes made on Next also change that static user.
        if (mode == EXISTING) {
            currentUser = isDeviceSBF76()?
                    Constants.currentSBF76User:
                    ("SBF77".equalsIgnoreCase(currentScaleName)?Constants.currentSBF77User:Constants.currentBF800User);
        } else if (mode == APP_USER) {

            // For a new user, the user previously stored on this scale's relationship is loaded
            // into deletedUser so its UUID and initials can be reused.
            if (isDeviceSBF76() && (Constants.SBF76DeviceConfiguration != null)) {
                deletedUser = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration
                                .getId());
                currentUser.setDeviceClientRelationshipId(Constants.SBF76DeviceConfiguration
                        .getId());
            } else if (("SBF77".equalsIgnoreCase(currentScaleName)) && (Constants.SBF77DeviceConfiguration != null)) {
                deletedUser = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration
                                .getId());
                currentUser.setDeviceClientRelationshipId(Constants.SBF77DeviceConfiguration
                        .getId());
            } else if (Constants.BF800DeviceConfiguration != null) {

                deletedUser = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration
                                .getId());
                currentUser.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration
                        .getId());

            }
            // A fresh details object for the new scale user. It keeps the relationship id set
            // above and is filled from the previous user, if any, and from the profile constants.
            DeviceClientDetails relationshipHolder = currentUser;
            // The relationship id set on the old object is carried over to the new one here.
            currentUser = new DeviceClientDetails();
            currentUser.setDeviceClientRelationshipId(relationshipHolder.getDeviceClientRelationshipId());

            // A UUID above 0 means a user was stored for this relationship before; its initials,
            // level and UUID are reused, and the Next handlers then skip choosing a new UUID.
            if (deletedUser != null && deletedUser.getUuid() > 0) {
                etInitials.setText(deletedUser.getInitial());
                handleActivityLevel(deletedUser.getActivityLevel() - 1);
                /**
                 * activityLevel = Scale Activity Level - 1;
                 */
                currentUser.setInitial(deletedUser.getInitial());
                currentUser.setActivityLevel(deletedUser.getActivityLevel());
                currentUser.setUuid(deletedUser.getUuid());
            } else {
                // With no earlier user, the default level 2 from the field initializer is used.
                currentUser.setActivityLevel(activityLevel);
            }

            // Gender, height and date of birth always come from the app profile in Constants, not
            // from any earlier scale user.
            currentUser.setGender(Constants.Gender);
            currentUser.setHeight(Constants.HeightCM);
            currentUser.setDob(Constants.DOB);

        }

        // Copies currentUser into the initials field and the activity-level buttons, so both modes
        // start with the chosen user's values.
        setValues();
        // Registers this screen with ApplicationMgmt so the screen can be reached from elsewhere
        // through it.
        ApplicationMgmt.setBf800UserSettings(this);
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Marks this screen as current again when it returns from the background.
        ApplicationMgmt.currentActivityFrgTagId = TAG_ID;
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent,
                                                     boolean isConneted) {
        super.handleBleDeviceDisconnectVariable(intent, isConneted);
        if (intent != null) {
            final String action = intent.getAction();

            // Only the Bluetooth-off state closes the scale screens; other adapter states and
            // other actions are left to the superclass.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {

                int state = intent.getIntExtra(
                        BluetoothAdapter.EXTRA_STATE, -1);

                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        closeActivitiesForScaleScreens(TAG);
                        break;
                }
            }
        }
    }

    /**
     * To apply the validation for fields
     *
     * @return true is on success else false
     */
    private boolean validation() {
        // Only the initials are checked; a blank or all-space entry fails and the alert shows the
        // required-field message followed by the initials label on a new line.
        boolean validation = true;
        String validationMessage = "";
        String initials = etInitials.getText().toString();

        validationMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);

        if (initials.trim().length() == 0) {
            validation = false;
            validationMessage += "\n"
                    + getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSettings_lblInitial);
        }
        if (!validation) {
            showAlertMessage(validationMessage);
        }
        return validation;
    }

    /**
     * call when next menu is clicked on activity
     */
    private void onNextMenuClicked() {

        // Validation runs first, so an empty initials field stops every mode before any scale or
        // server call.
        if (!validation())
            return;

        if (mode == EXISTING) {

            if (!validation())
                return;
            // If initials, level, date of birth, height and gender all match what is stored,
            // nothing is sent to the scale and the screen simply goes back.
            if ((etInitials.getText().toString()).equals(currentUser.getInitial()) && activityLevel == currentUser.getActivityLevel() && currentUser.getDob().equals(Constants.DOB) && currentUser.getHeight() == Constants.HeightCM && currentUser.getGender() == Constants.Gender) {
                super.onBackPressed();
                return;
            }

            try {
                currentUser.setInitial(etInitials.getText().toString().trim());
                currentUser.setActivityLevel(activityLevel);
                currentUser.setDob(Constants.DOB);
                int userDOB[] = new int[3];
                // The stored date of birth is a full timestamp such as "1980-03-15T00:00:00.000";
                // a parse failure lands in the catch block and no update is sent.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
                Date d = sdf.parse(currentUser.getDob());
                Calendar c = Calendar.getInstance();
                c.setTime(d);
                userDOB[0] = c.get(Calendar.YEAR); // year
                // Month is one-based, as in create-user. "1980-03-15T00:00:00.000" gives {1980, 3, 15}.
                userDOB[1] = c.get(Calendar.MONTH) + 1; // month
                userDOB[2] = c.get(Calendar.DAY_OF_MONTH); // day

                // Gender code 1 is sent to the scale as 'M', every other value as 'F'.
                int gender = currentUser.getGender() == 1 ? 'M' : 'F';
                // The scale's answer arrives later through onUpdateUser, which saves the change
                // and closes the screen.
                mBleApi.updateUser(currentUser.getUuid(),
                        currentUser.getInitial(), userDOB,
                        currentUser.getHeight(), (char) gender,
                        currentUser.getActivityLevel());
            } catch (Exception e) {
                log.error("Error while updating user", e);
                e.printStackTrace();
            }

        } else if (mode == APP_USER) {
            // A previously stored user's UUID is reused directly, so no UUID search or server call
            // happens.
            if (deletedUser != null && deletedUser.getUuid() > 0) {
                createUser(deletedUser.getUuid());
            } else {
                // A UUID already stored for this app user in the local database takes priority
                // over scanning the device's user list.
                int userIdFromDatabase = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);

                // Guests get UUIDs from 101 up to below 999: the loop ends at one past the largest
                // on-device UUID in that range, so [101, 150] gives 151 and an empty list gives
                // 101.
                if (Constants.IS_GUEST) {
                    long maxUUID = 101L;
                    if (userIdFromDatabase == 0) {
                        List<DeviceClientDetails> list = Constants.BF800DeviceConfiguration
                                .getUsersOnDevices();
                        for (DeviceClientDetails temp : list) {
                            if (temp.getUuid() >= maxUUID
                                    && temp.getUuid() < 999L)
                                maxUUID = temp.getUuid() + 1;
                        }
                    } else {
                        // Starting from the stored UUID, each matching UUID in the list, in list
                        // order, moves it up by one; from 1005, the list [1005, 1006] gives 1007.
                        maxUUID = userIdFromDatabase;
                        List<DeviceClientDetails> list = Constants.BF800DeviceConfiguration
                                .getUsersOnDevices();
                        for (DeviceClientDetails temp : list) {
                            if (temp.getUuid() == maxUUID)
                                maxUUID += 1;
                        }
                    }

                    // UUIDs chosen on the device are marked offline; only the server path below
                    // marks the user as online.
                    currentUser.setOfflineUser(true);
                    createUser(maxUUID);

                } else {

                    // Online with no stored UUID, the server supplies one through CheckSyncVersion
                    // and then GetMaxUuidTask, which finally calls createUser.
                    if (haveInternet()) {

                        /**
                         * Execute background thread to perform Sync process
                         */
                        if (userIdFromDatabase == 0) {
                            currentUser.setOfflineUser(false);
                            // Any previous sync check still running is cancelled before a new one
                            // starts, so only one chain reaches GetMaxUuidTask.
                            TabbedActivity
                                    .destroyAsyncTask(checkSyncVersion);
                            checkSyncVersion = new CheckSyncVersion();
                            checkSyncVersion.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {

                            // A UUID already known locally is used as is, without a server round
                            // trip and without checking it against the device list.
                            createUser(userIdFromDatabase);

                        }
                    } else {
                        // Offline UUIDs for a registered user: start at 1001 and step past
                        // existing UUIDs from 1001 up to below 9999. [1001] gives 1002, and
                        // [1005] gives 1006.
                        long maxUUID = 1001L;

                        // Same scan as the guest branch, over the range 1001 up to below 9999.
                        if (userIdFromDatabase == 0) {
                            List<DeviceClientDetails> list = Constants.BF800DeviceConfiguration
                                    .getUsersOnDevices();
                            for (DeviceClientDetails temp : list) {
                                if (temp.getUuid() >= maxUUID
                                        && temp.getUuid() < 9999L)
                                    maxUUID = temp.getUuid() + 1;
                            }
                        } else {
                            // Same stepping past matching UUIDs as in the guest branch, starting
                            // from the stored id.
                            maxUUID = userIdFromDatabase;
                            List<DeviceClientDetails> list = Constants.BF800DeviceConfiguration
                                    .getUsersOnDevices();
                            for (DeviceClientDetails temp : list) {
                                if (temp.getUuid() == maxUUID)
                                    maxUUID += 1;
                            }
                        }

                        currentUser.setOfflineUser(true);
                        createUser(maxUUID);
                    }
                }

            }

        }
    }

    /**
     * Fills currentUser with the UUID, the trimmed initials and the chosen level, then asks BleApi
     * to create the user; the scale's answer arrives through onCreateUser.
     */
    private void createUser(long uuid) {

        try {
            currentUser.setUuid(uuid);
            currentUser.setInitial(etInitials.getText().toString().trim());
            currentUser.setActivityLevel(activityLevel);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            int userDOB[] = new int[3];
            // Only the date part before the last 'T' is parsed: "1980-03-15T00:00:00.000" becomes
            // "1980-03-15", giving {1980, 3, 15}. A DOB without 'T' makes substring throw, which
            // the catch below logs, and nothing is sent.
            String dobStr = Constants.DOB.substring(0, Constants.DOB
                    .lastIndexOf("T"));
            Date d = sdf.parse(dobStr);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            userDOB[0] = c.get(Calendar.YEAR); // year
            userDOB[1] = c.get(Calendar.MONTH) + 1; // month
            userDOB[2] = c.get(Calendar.DAY_OF_MONTH); // day

            // Same gender mapping as the update path: 1 becomes 'M', anything else 'F'.
            int gender = currentUser.getGender() == 1 ? 'M' : 'F';
            mBleApi.createUser(currentUser.getUuid(),
                    currentUser.getInitial(), userDOB,
                    currentUser.getHeight(), (char) gender,
                    currentUser.getActivityLevel());
            log.debug(TAG + " " + "Current Activity Level:" + currentUser.getActivityLevel());
        } catch (Exception e) {
            // Any exception here is only logged, so the screen stays open with no create request
            // sent and no alert shown.
            log.error("Error in createUser method " + e.getMessage());
        }
    }

    /**
     * Acts on the status of the scale's create-user answer: 0 stores the user and moves on, 1 and
     * 3 show an alert, 2 retries with the next UUID, and any other status is ignored.
     */
    private void showUserCreationResponse(int status) {

        switch (status) {
            case 0: // Successfully created the user
                /**
                 * check the client is already exists for this device
                 */
                DeviceClientRelationship deviceClientRelationship = deviceDataHelper
                        .getDeviceClientRelationshipForUserId(Constants.USER_ID,
                                Constants.BF800DeviceConfiguration
                                        .getDeviceId());
                // The device id is kept aside because the config object may be replaced by the
                // database read below.
                int bf800DeviceId = Constants.BF800DeviceConfiguration
                        .getDeviceId();
                // The relationship is marked trusted before it is inserted or updated, so the
                // stored row carries the flag.
                Constants.BF800DeviceConfiguration.setTrusted(true);

                // A new relationship row is inserted, then read back so
                // Constants.BF800DeviceConfiguration holds the database-assigned id used by the
                // detail rows below.
                if (deviceClientRelationship == null) {
                    deviceDataHelper
                            .insertIntoDeviceClientRelationship(Constants.BF800DeviceConfiguration);
                    Constants.BF800DeviceConfiguration = deviceDataHelper
                            .getDeviceClientRelationshipForUserId(
                                    Constants.USER_ID, bf800DeviceId);
                } else {
                    /**
                     * Reuse the id of the existing relationship.
                     */
                    Constants.BF800DeviceConfiguration
                            .setId(deviceClientRelationship.getId());

                    // When a relationship already exists, its id is copied onto the shared config
                    // before updating, so the update hits that row instead of adding another.
                    deviceDataHelper
                            .updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
                }

                BleUtilities.writeDetailLogs(
                        getApplicationContext(),
                        "Detailed Logs : Scale : Bf800UserSettings : showUserCreationResponse : ",
                        "deletedUser.getuuid() : " + deletedUser.getUuid(),
                        1, true);

                // UUID 0 means no earlier user for this relationship, so a new details row is
                // inserted; a positive UUID reuses and updates the earlier row.
                if (deletedUser != null && deletedUser.getUuid() == 0) {

                    DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                    deviceClientDetails
                            .setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration
                                    .getId());
                    deviceClientDetails.setUuid(currentUser.getUuid());
                    deviceClientDetails
                            .setDob(Constants.DOB);
                    deviceClientDetails.setInitial(etInitials.getText()
                            .toString().trim());
                    deviceClientDetails.setHeight(Constants.HeightCM);
                    deviceClientDetails.setGender(Constants.Gender);
                    deviceClientDetails.setActivityLevel(activityLevel);
                    deviceClientDetails.setOfflineUser(true);
                    deviceDataHelper
                            .insertIntoDeviceClientDetails(deviceClientDetails);
                } else if (deletedUser != null && deletedUser.getUuid() > 0) {

                    deletedUser
                            .setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration
                                    .getId());
                    deletedUser.setUuid(currentUser.getUuid());
                    deletedUser.setDob(Constants.DOB);
                    deletedUser.setInitial(etInitials.getText().toString()
                            .trim());
                    deletedUser.setHeight(Constants.HeightCM);
                    deletedUser.setGender(Constants.Gender);
                    deletedUser.setActivityLevel(activityLevel);
                    deletedUser.setOfflineUser(true);
                    deviceDataHelper.updateDeviceClientDetails(deletedUser);
                }
                // Reloads the saved user so the shared current user reflects what is now in the
                // database.
                Constants.currentBF800User = deviceDataHelper
                        .getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration
                                .getId());
                // An update returns to the previous screen; a new user continues to the allocation
                // limit list.
                if (mode == EXISTING) {
                    super.onBackPressed();
                } else {
                    moveToAllocationLimitScreen();
                }

                break;
            case 1: // No more slots to create new user
                showAlertMessage(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_NoMoreSlotsOnDevice));
                break;
            case 2:// UUID Duplicate
                // Duplicate UUID on the scale: the UUID is raised by one and the create is sent
                // again, so 1001 becomes 1002; isFirstResponse is reset so the next create answer
                // is handled too.
                currentUser.setUuid(currentUser.getUuid() + 1);
                isFirstResponse = true;
                createUser(currentUser.getUuid());
                break;
            case 3:// Initial already Taken
                showAlertMessage(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InitialsAlreadyTaken));
                break;
        }
    }

    /**
     * This method will move to 'BF800UserAllocationLimitList' screen
     */
    private void moveToAllocationLimitScreen() {
        // The BleApi path always hands on "SBF75" as both scale name and device name, whatever
        // name this screen was opened with.
        Intent intent = new Intent(this, Bf800UserAllocationLimitList.class);
        intent.putExtra("mode", mode);
        intent.putExtra("From", from);
        intent.putExtra("currentScaleName", "SBF75");
        intent.putExtra("DeviceName", "SBF75");

        startActivity(intent);
        finish();
    }

    /**
     * This method will move to 'Bf800UserAllocation' screen
     */
    private void moveToAllocationScreen(Bundle args) {
        // Only reached from the SBF76/SBF77 receivers, with args being bndArgs; any scale that is
        // not SBF76 takes the SBF77 branch.
        Intent intent = new Intent(this, Bf800UserAllocation.class);

        intent.putExtra("mode", mode);
        intent.putExtra("From", from);

        // The bundle goes under a scale-specific key, and the MAC address is saved to
        // ConnectionPreferences so later screens can reconnect to the same scale.
        if (isDeviceSBF76()) {
            args.putString("currentScaleName", "SBF76");
            intent.putExtra("SBF76_Bundle", args);
            intent.putExtra("currentScaleName", "SBF76");
            intent.putExtra("DeviceName", "SBF76");

            SharedPreferences pref = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("SBF76MACAddress", SBF76MACAddress); // Storing string
            editor.apply();
        } else {
            args.putString("currentScaleName", "SBF77");
            intent.putExtra("SBF77_Bundle", args);
            intent.putExtra("currentScaleName", "SBF77");
            intent.putExtra("DeviceName", "SBF77");

            SharedPreferences pref = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("SBF77MACAddress", SBF77MACAddress); // Storing string
            editor.apply();
        }
        startActivity(intent);
        // Finishing here means Back from the allocation screen does not return to this form.
        finish();
    }

    /**
     * This method is used to set the value to the components of the screen
     */
    private void setValues() {
        etInitials.setText(currentUser.getInitial());
        // The field is set before handleActivityLevel, which also writes it, so both paths leave
        // activityLevel equal to the user's stored level.
        this.activityLevel = currentUser.getActivityLevel();
        handleActivityLevel(currentUser.getActivityLevel());

        // The keyboard may have opened for the initials field; it is hidden so the activity
        // buttons stay visible.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
            imm.hideSoftInputFromWindow(etInitials.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * callback we will get on bluetooth connectivity lost.
     *
     * @param event DeviceDisconnectedEvent
     */
    @Subscribe
    public void onDeviceDisconnected(final Bf800DeviceDisconnected event) {

        // Bus events can arrive off the main thread, so dialog and screen work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                // The user-management and selected-scale screens are closed as well, and the
                // lost-connection flag is set for whichever screen shows next.
                ApplicationMgmt.closeBf800UserManagement();
                ApplicationMgmt.closebf800SelectedScaleSettings();
                Constants.isConnectionLostSBF75 = true;
                finish();
            }
        });
    }

    /**
     * @inheritDoc
     */
    @Override
    public void afterTextChanged(Editable text) {
        String originalUserNameText = text.toString();

        // Anything past three characters is cut off: "abcd" becomes "abc", then "ABC" below.
        if (originalUserNameText.length() > 3) {
            originalUserNameText = originalUserNameText.substring(0,
                    3);
        }

        // setText calls this watcher again. The second pass finds the text already uppercase and
        // at most three characters, and does not set it again, so there is no loop.
        if (!originalUserNameText.toUpperCase(Locale.getDefault()).equals(text.toString())) {
            originalUserNameText = originalUserNameText.toUpperCase(Locale.getDefault());
            etInitials.setText(originalUserNameText);
        }
        // Keeps the cursor at the end after the text may have been replaced.
        etInitials.setSelection(etInitials.getText().length());
    }

    /**
     * @inheritDoc
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * This method will hide or dismiss the connecting progress dialog
     */
    private void hideProgressDialog() {
        // The field is cleared even when the dialog was not showing, so
        // CheckSyncVersion.onPreExecute creates a fresh instance next time.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * This method will hide or dismiss the searching scale dialog
     */
    private void hideSearchingScaleDialog() {
        // Cleared the same way so a later create can show a new instance.
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            searchingForScaleDialog.dismiss();
        }
        searchingForScaleDialog = null;
    }

    /**
     * Closes the searching dialog and leaves the screen once: EXISTING goes back, any other mode
     * opens the allocation screen with bndArgs.
     */
    private void goToUserAllocationScreen() {
        if (!isOpenAllocationScreen) {
            isOpenAllocationScreen = true;
            hideSearchingScaleDialog();
            if (mode == EXISTING) {
                super.onBackPressed();
            } else {
                moveToAllocationScreen(bndArgs);
            }
        }
    }

    /**
     * callback we get when a user is created on the scale
     *
     * @param event UserCreated
     */
    @Subscribe
    public void onCreateUser(final UserCreated event) {
        // Runs on the UI thread because the result may show alerts, write to the database or start
        // another screen.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the first UserCreated after a Next press or a duplicate-UUID retry is
                // handled. onClick and the retry reset the flag.
                if (isFirstResponse) {
                    // Cleared before handling so a repeated answer for the same request is
                    // dropped.
                    isFirstResponse = false;
                    showUserCreationResponse(event.getStatus());
                }
            }
        });
    }

    @Subscribe
    public void onUpdateUser(final UserUpdated event) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 0 saves the edited user and mirrors initials, date of birth, gender and
                // height into the matching entry of the in-memory device user list; status 2 means
                // the initials are taken; other statuses leave the screen open without a message.
                if (event.getStatus() == 0) {

                    deviceDataHelper.updateDeviceClientDetails(currentUser);
                    List<DeviceClientDetails> list = Constants.BF800DeviceConfiguration
                            .getUsersOnDevices();
                    for (DeviceClientDetails temp : list) {
                        // Entries are matched by UUID, so every list entry with the edited user's
                        // UUID gets the new values.
                        if (temp.getUuid() == currentUser.getUuid()) {

                            try {
                                temp.setInitial(currentUser.getInitial());
                                temp.setDob(currentUser.getDob());
                                temp.setGender(currentUser.getGender());
                                temp.setHeight(currentUser.getHeight());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // The screen closes only after a successful update, so the user can fix the
                    // initials after a status-2 answer.
                    finish();
                } else if (event.getStatus() == 2) {
                    showAlertMessage(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InitialsAlreadyTaken));
                }
            }
        });

    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The button is visible in every mode; EXISTING additionally relabels it as Update.
        btnActivityLevelNext.setVisibility(View.VISIBLE);
        if (mode == APP_USER) {
            btnActivityLevelNext.setVisibility(View.VISIBLE);
        } else if (mode == SCALE_USER) {
            btnActivityLevelNext.setVisibility(View.VISIBLE);
        } else if (mode == EXISTING) {
            btnActivityLevelNext.setVisibility(View.VISIBLE);
            btnActivityLevelNext.setText(getResources().getString(
                    com.obbetia.connect.healthmanager.core.R.string.btn_Update));
        }

        // Whichever receiver or listener is registered here must be released in onPause; both
        // methods use the same scale-name test, and currentScaleName is only assigned in onCreate.
        if(isDeviceSBF76())
        {
            registerReceiver(mGattUpdateReceiver, SBF76ScaleService.scaleIntentFilter());

            // If the base screen has flagged that the scale disconnected, this screen closes right
            // away instead of waiting on a scale that is gone.
            if (BaseActivity.requireToShowBleDeviceDisconnectMessage)
                finish();
        }
        else if ("SBF77".equalsIgnoreCase(currentScaleName)) {
            registerReceiver(receiverSBF77, SBF77ScaleService.scaleIntentFilter());

            if (BaseActivity.requireToShowBleDeviceDisconnectMessage)
                finish();
        }
        else
        {
            // The BleApi path receives results through bus subscriptions instead of a receiver;
            // mBleApi is null if Bluetooth was unavailable in onCreate.
            if (mBleApi != null)
                mBleApi.registerForNotifications(this);

        }
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onPause() {
        // The progress dialog is dismissed first so it does not outlive the paused screen.
        hideProgressDialog();
        if(isDeviceSBF76())
        {
            unregisterReceiver(mGattUpdateReceiver);
        }
        else if ("SBF77".equalsIgnoreCase(currentScaleName)) {
            unregisterReceiver(receiverSBF77);
        }
        else
        {
            if (mBleApi != null)
                mBleApi.unRegisterForNotifications(this);
        }
        // Hides the keyboard before leaving so it does not stay open over the next screen.
        if (etInitials != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInitials.getWindowToken(), 0);
        }
        super.onPause();
    }

    /**
     * @inheritDoc
     */
    @Override
    protected void onDestroy() {
        /**
         * Terminate the running background thread
         */
        TabbedActivity.destroyAsyncTask(checkSyncVersion, getMaxUuidTask);
        // The sync check and the UUID task are cancelled before the activity is destroyed, so
        // their callbacks do not run on a dead screen.
        super.onDestroy();
    }

    /******************** START SBF76 ***********************************************/
    private boolean isDeviceSBF76() {
        // A null or empty scale name counts as not SBF76, which sends the screen down the BleApi
        // path.
        boolean status = false;
        if (!TextUtils.isEmpty(currentScaleName) && currentScaleName.equalsIgnoreCase("SBF76"))
            status = true;

        return status;
    }

    /**
     * Message receiver for GATT Broadcast
     * Variable that receives broadcast for new BF800 user is created successfully
     * receives broadcast for user weight is written as limit);
     */
    private final BroadcastReceiver receiverSBF77 = new BroadcastReceiver() {
        // Mirrors the SBF76 receiver step for step, using the SBF77 action names, the SBF77
        // service's static fields and the SBF77 config and user in Constants.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (bndArgs == null) {
                bndArgs = new Bundle();
            }
            bndArgs.putString("currentScaleName", currentScaleName);
            bndArgs.putBoolean("isFromActivityLevel", true);


            // Same two-step finish as for SBF76: the first acknowledgement after a new
            // registration writes the limits, later ones open the allocation screen.
            if ("RECEIVED_SBF77_Write_User_Data".equalsIgnoreCase(action)) {
                if (isForNewUser)
                    writeLimitInSBF77(3, 22);
                else {
                    goToUserAllocationScreen();
                }
            } else if ("RECEIVED_SBF77_Write_Scale_Data".equalsIgnoreCase(action)) {
                goToUserAllocationScreen();
            } else if ("RECEIVED_SBF77_NEED_TO_RESET_SCALE".equalsIgnoreCase(action)) {
                showResetScaleScreenSBF77();
            } else if ("RECEIVED_SBF77_UcpRegisterUserResponse".equalsIgnoreCase(action)) {

                // Consent code and user index default to 1234 and 0 when the extras are missing,
                // and are copied into currentUser so they survive writeUserDataSBF77's swap.
                isForNewUser = true;
                Constants.currentSBF77User.setConsentCode(intent.getIntExtra("ConsentCode", 1234));
                Constants.currentSBF77User.setUserIndex(intent.getIntExtra("UserIndex", 0));

                currentUser.setUserIndex(Constants.currentSBF77User.getUserIndex());
                currentUser.setConsentCode(Constants.currentSBF77User.getConsentCode());

                //set the user Detection limit value
                Constants.SBF77DeviceConfiguration.setUserDetectionLimits(WeightThreshold.UD_Normal_SBF77.getValue());


                log.debug(TAG, "RECEIVED_UcpRegisterUserResponse of SBF77 Scale User created Successfuly");

                // Relationship before details, for the same reason as the SBF76 branch: the
                // details row takes its relationship id and source from the refreshed SBF77
                // config.
                insertDeviceClientRelationShipSBF77();
                insertIntoDeviceClientDetailsSBF77(Constants.currentSBF77User);

                log.debug(TAG + " ScaleUserActivityLevel : RECEIVED_UcpRegisterUserResponse called");
                writeUserDataSBF77();

            } else if ("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(action)) {
                // Reports the lost connection on the bus, then tears down the SBF77 device and
                // closes the scale screens.
                ScaleConnectionStatus scaleConnectionStatus = new ScaleConnectionStatus(false);
                BleApi.getNotificationInstance().post(scaleConnectionStatus);
                log.debug(TAG + " ScaleUserActivityLevel : GATT_DISCONNECTED called");
                removeDeviceAndDisconnectSBF77();
                closeActivitiesForScaleScreens(TAG);

            } else if ("RECEIVED_SBF77_DatabaseChangedIncrement".equalsIgnoreCase(action)) {
                log.debug(TAG + " RECEIVED_DatabaseChangedIncrement => " + (int) SBF77ScaleService.receivedDatabaseChangedIncrement);
            } else if ("RECEIVED_SBF77_ScaleSetting".equalsIgnoreCase(action)) {
                // Decoded exactly like the SBF76 payload: byte 1 the unit index, bytes 4 and 5 the
                // weight threshold, bytes 6 and 7 the body-fat threshold in tenths.
                byte[] scaleSetting = SBF77ScaleService.receivedScaleSetting;
                log.debug(TAG + " : " + " =>  receiveScaleSetting => ");
                String scaleUnits[] = new String[]{"Kilo", "Pound", "Stone"};

                unit = scaleSetting[1] & 0xff;
                log.debug(TAG + " " + "ScaleUnit => " + scaleUnits[unit] + " Unit => " + unit);

                //Threshold is stored little-endian in bytes 4 and 5
                weightThreshold = (scaleSetting[5] << 8 & 0xff00) + (scaleSetting[4] & 0xff);

                log.debug(TAG + " " + "WeightThreshold => " + weightThreshold);

                float temp = (float)(scaleSetting[7] << 8 & 0xff00) + (scaleSetting[6] & 0xff);
                bodyFatThreshold = temp / 10.0F;
                log.debug(TAG + " " + "bodyFatThreshold => " + bodyFatThreshold);

                writeDeviceUnit = new WriteDeviceUnit();
                writeDeviceUnit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else if ("RECEIVED_SBF77_BatteryLevel".equalsIgnoreCase(action)) {
                // Battery level and revision strings update the SBF77 relationship row the same
                // way as for SBF76, with parse failures only logged.
                Constants.SBF77DeviceConfiguration.setBetteryLevel(SBF77ScaleService.receivedBatteryLevel);
                deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
            } else if ("RECEIVED_SBF77_SoftwareRevisionString".equalsIgnoreCase(action)) {
                try {
                    Double scaleVersion = Double.parseDouble(SBF77ScaleService.receivedSoftwareRevisionString);
                    Constants.SBF77DeviceConfiguration.setScaleVersion(scaleVersion.floatValue());
                    deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
                } catch (Exception e) {
                    log.error(TAG + " receivedSoftwareRevisionString:" + SBF77ScaleService.receivedSoftwareRevisionString);
                }
            } else if ("RECEIVED_SBF77_HardwareRevisionString".equalsIgnoreCase(action)) {
                // As for SBF76, the firmware string is parsed only when it is non-null.
                if(SBF77ScaleService.receivedFirmwareRevisionString !=null) {
                    try {
                        Double firmwareVersion = Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString);
                        Constants.SBF77DeviceConfiguration.setFirmwareVersion(firmwareVersion.floatValue());
                        deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
                    } catch (Exception e) {
                        log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
                    }
                    }
                }
            else if ("RECEIVED_SBF77_FirmwareRevisionString".equalsIgnoreCase(action)) {
                try {
                    Double firmwareVersion = new Double(Double.parseDouble(SBF77ScaleService.receivedFirmwareRevisionString));
                    Constants.SBF77DeviceConfiguration.setFirmwareVersion(firmwareVersion.floatValue());
                    deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
                } catch (Exception e) {
                    log.error(TAG + " receivedFirmwareRevisionString:" + SBF77ScaleService.receivedFirmwareRevisionString);
                }
            }
        }
    };


    /**
     * Show reset scale screen
     */
    private void showResetScaleScreenSBF77() {
        log.debug(TAG + "SBF77 Workflow Change: Receive need to reset scale broadcast");

        // Opens the same reset instruction screen as for SBF76, with the current scale name.
        Intent intent = new Intent(this, ResetInstructionScreen.class);
        Bundle bndArgs = new Bundle();
        bndArgs.putString("currentScaleName", currentScaleName);
        intent.putExtras(bndArgs);
        startActivity(intent);
        finish();
    }

    /**
     * This method will write the default weight and body fat limits if new user is added
     */
    private void writeLimitInSBF76(double weight, double bodyFatPercentage) {
        // The flag is cleared first, so the next write-user-data acknowledgement leads to the
        // allocation screen instead of another limit write.
        isForNewUser = false;
        Intent writeUnit = new Intent(this.getApplicationContext(), SBF76ScaleService.class);
        writeUnit.putExtra("WriteUnit", true);
        writeUnit.putExtra("Language", Constants.LANGUAGE);
        writeUnit.putExtra("TimeFormat", Constants.TIME_FORMAT);
        // The unit comes from the relationship config, which WriteDeviceUnit sets after a
        // scale-setting broadcast.
        writeUnit.putExtra("Unit", Constants.SBF76DeviceConfiguration.getDeviceUnit());
        // The cast applies before the multiply, so a weight of 3 gives 30 and 3.7 would also give
        // 30.
        Constants.currentSBF76User.setWeight((int)weight * 10);
        writeUnit.putExtra("weightThreshold", (int) Constants.currentSBF76User.getWeight());
        // The body-fat value is truncated to whole percent and scaled to tenths: 22 gives 220,
        // 22.9 would also give 220.
        Double d = Double.valueOf("" + bodyFatPercentage);
        Constants.currentSBF76User.setBf(d.intValue() * 10);
        writeUnit.putExtra("bodyFatThreshold", Constants.currentSBF76User.getBf());
        startService(writeUnit);
    }

    /**
     * This method will write the default weight and body fat limits if new user is added
     */
    private void writeLimitInSBF77(double weight, double bodyFatPercentage) {
        // Same as the SBF76 version, but sent to the SBF77 service and stored on the SBF77 current
        // user.
        isForNewUser = false;
        Intent writeUnit = new Intent(this.getApplicationContext(), SBF77ScaleService.class);
        writeUnit.putExtra("WriteUnit", true);
        writeUnit.putExtra("Language", Constants.LANGUAGE);
        writeUnit.putExtra("TimeFormat", Constants.TIME_FORMAT);
        writeUnit.putExtra("Unit", Constants.SBF77DeviceConfiguration.getDeviceUnit());
        Constants.currentSBF77User.setWeight((int)weight * 10);
        writeUnit.putExtra("weightThreshold", (int) Constants.currentSBF77User.getWeight());
        Double d = Double.valueOf("" + bodyFatPercentage);
        Constants.currentSBF77User.setBf(d.intValue() * 10);
        writeUnit.putExtra("bodyFatThreshold", Constants.currentSBF77User.getBf());
        startService(writeUnit);
    }

    /**
     * This Method is used to write the user data to the SBF76 scale
     */
    private void writeUserData() {

        Intent intent = new Intent(this, SBF76ScaleService.class);

        intent.putExtra("writeUserData", true);
        // Gender code 1 is sent as 0 and any other code as 1.
        intent.putExtra("Gender", Constants.Gender == 1 ? 0 : 1);
        intent.putExtra("Height", Constants.HeightCM);
        intent.putExtra("ActivityLevel", activityLevel);
        // The initials are sent untrimmed here, while the database copy in the EXISTING path is
        // trimmed.
        intent.putExtra("UserInitial", etInitials.getText().toString());

        // The stored DOB such as "1980-03-15T00:00:00.000" becomes the string extras "1980", "03"
        // and "15"; if parsing fails the date extras are simply left out.
        SimpleDateFormat onlyDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        try {
            Date d = onlyDateFormat.parse(Constants.DOB);
            intent.putExtra("Year", new SimpleDateFormat("yyyy").format(d));
            intent.putExtra("Month", new SimpleDateFormat("MM").format(d));
            intent.putExtra("Day", new SimpleDateFormat("dd").format(d));
        } catch (Exception e) {
            log.error(TAG + " BroadcastReceiver:onReceive:2 updateScaleUserData SRBF1", e);
        }
        // The change counter is read from the current scale user before that static is replaced by
        // currentUser on the next line.
        intent.putExtra("DatabaseChangeIncrement", Constants.currentSBF76User.getDatabaseChangeIncrement());
        Constants.currentSBF76User = currentUser;
        // The service answers with a write-user-data broadcast, which the receiver uses to
        // continue the sequence.
        startService(intent);
    }
    /**
     * This Method is used to write the user data to the SBF77 scale
     */
    private void writeUserDataSBF77() {

        Intent intent = new Intent(this, SBF77ScaleService.class);

        intent.putExtra("writeUserData", true);
        intent.putExtra("Gender", Constants.Gender == 1 ? 0 : 1);
        intent.putExtra("Height", Constants.HeightCM);
        intent.putExtra("ActivityLevel", activityLevel);
        intent.putExtra("UserInitial", etInitials.getText().toString());

        SimpleDateFormat onlyDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");

        try {
            Date d = onlyDateFormat.parse(Constants.DOB);
            intent.putExtra("Year", new SimpleDateFormat("yyyy").format(d));
            intent.putExtra("Month", new SimpleDateFormat("MM").format(d));
            intent.putExtra("Day", new SimpleDateFormat("dd").format(d));
        } catch (Exception e) {
            log.error(TAG + " BroadcastReceiver:onReceive:2 updateScaleUserData SRBF1", e);
        }
        // Same order as for SBF76: read the counter, swap in currentUser, then start the service.
        intent.putExtra("DatabaseChangeIncrement", Constants.currentSBF77User.getDatabaseChangeIncrement());
        Constants.currentSBF77User = currentUser;
        startService(intent);
    }

    /**
     * call when next menu is clicked on activity
     */
    private void onNextMenuClickedSBF76() {

        // Empty initials stop the flow before any scale call.
        if (validation() == false)
            return;

        if (mode == EXISTING) {

            if (validation() == false)
                return;
            try {
                // Only a real change to initials, level, date of birth, height or gender is
                // written to the scale and saved; unchanged data skips both.
                if (!(etInitials.getText().toString()).equals(currentUser.getInitial())
                        || activityLevel != currentUser.getActivityLevel()
                        || !Constants.DOB.equals(currentUser.getDob())
                        || currentUser.getHeight() != Constants.HeightCM
                        || currentUser.getGender() != Constants.Gender) {
                    currentUser.setInitial(etInitials.getText().toString().trim());
                    currentUser.setActivityLevel(activityLevel);
                    currentUser.setDob(Constants.DOB);
                    // The scale write is started and the database copy saved at once, without
                    // waiting for the scale's acknowledgement.
                    writeUserData();
                    insertIntoDeviceClientDetails(Constants.currentSBF76User);
                }
            } catch (Exception e) {
                log.error(TAG, e.getMessage());
            }
            // Goes back whether or not anything changed or an error was logged.
            super.onBackPressed();
        } else {
            // Every mode other than EXISTING creates a new user on the scale.
            setUUidAndCreateUserForSBF76();
        }
    }

    /**
     * call when next menu is clicked on activity
     */
    private void onNextMenuClickedSBF77() {

        if (validation() == false)
            return;

        if (mode == EXISTING) {

            if (validation() == false)
                return;
            try {
                // Same change check as the SBF76 handler, followed by the SBF77 write and save.
                if (!(etInitials.getText().toString()).equals(currentUser.getInitial())
                        || activityLevel != currentUser.getActivityLevel()
                        || !Constants.DOB.equals(currentUser.getDob())
                        || currentUser.getHeight() != Constants.HeightCM
                        || currentUser.getGender() != Constants.Gender) {
                    currentUser.setInitial(etInitials.getText().toString().trim());
                    currentUser.setActivityLevel(activityLevel);
                    currentUser.setDob(Constants.DOB);
                    writeUserDataSBF77();
                    insertIntoDeviceClientDetailsSBF77(Constants.currentSBF77User);
                }
            } catch (Exception e) {
                log.error(TAG, e.getMessage());
            }
            super.onBackPressed();
        } else {
            // As for SBF76, every non-EXISTING mode creates a new user.
            setUUidAndCreateUserForSBF77();
        }
    }

    /**
     * This method is used to create the SBF76 scale user
     */
    private void createSBF76ScaleUser() {

        Intent intent = new Intent(this, SBF76ScaleService.class);

        // Any earlier searching dialog is dismissed before a new one is shown, so only one stays
        // on screen.
        hideSearchingScaleDialog();
        searchingForScaleDialog = SearchingForScaleDialog.getInstance();
        searchingForScaleDialog.setMessage(getString(R.string.scale_creating_user));
        searchingForScaleDialog.setCancelable(false);
        searchingForScaleDialog.show(getFragmentManager(), TAG);

        // Four-digit consent code in the range 1000..9999
        int consentCode = new SecureRandom().nextInt(9000) + 1000;
        // Asks the scale service to register a new user under the consent code; the scale's answer
        // comes back as the register-response broadcast.
        intent.putExtra("UserControlPoint", true);
        intent.putExtra("ConsentCode", consentCode);
        startService(intent);
    }

    /**
     * This method is used to create the SBF77 scale user
     */
    private void createSBF77ScaleUser() {

        Intent intent = new Intent(this, SBF77ScaleService.class);

        // Same steps as the SBF76 creation, addressed to the SBF77 service.
        hideSearchingScaleDialog();
        searchingForScaleDialog = SearchingForScaleDialog.getInstance();
        searchingForScaleDialog.setMessage(getString(R.string.scale_creating_user));
        searchingForScaleDialog.setCancelable(false);
        searchingForScaleDialog.show(getFragmentManager(), TAG);

        // Four-digit consent code in the range 1000..9999
        int consentCode = new SecureRandom().nextInt(9000) + 1000;
        intent.putExtra("UserControlPoint", true);
        intent.putExtra("ConsentCode", consentCode);
        startService(intent);
    }

    /**
     * Picks a UUID for the new SBF76 user (locally or from the server) and creates the user on the scale
     */
    private void setUUidAndCreateUserForSBF76() {

        // With a previously stored user, creation starts at once; uuidReceivedFromServer is not
        // set here, so the details row keeps the UUID of the user object passed to
        // insertIntoDeviceClientDetails when it is empty.
        if (deletedUser != null && deletedUser.getUuid() > 0) {
            createSBF76ScaleUser();
        } else {
            // Same UUID choice as the BleApi path, but the result is kept as a string in
            // uuidReceivedFromServer and written to the database after the scale confirms
            // registration, instead of being sent to the scale.
            int userIdFromDatabase = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
            List<DeviceClientDetails> deviceClientDetailsesForDatabase = Constants.SBF76DeviceConfiguration.getUsersOnDevices();
            if (Constants.IS_GUEST) {
                long maxUUID = 101L;
                if (userIdFromDatabase == 0) {
                    List<DeviceClientDetails> list = deviceClientDetailsesForDatabase;
                    for (DeviceClientDetails temp : list) {
                        if (temp.getUuid() >= maxUUID
                                && temp.getUuid() < 999L)
                            maxUUID = temp.getUuid() + 1;
                    }
                } else {
                    maxUUID = userIdFromDatabase;
                    List<DeviceClientDetails> deviceClientDetailses = deviceClientDetailsesForDatabase;
                    for (DeviceClientDetails temp : deviceClientDetailses) {
                        if (temp.getUuid() == maxUUID)
                            maxUUID += 1;
                    }
                }
                // Guest UUIDs fall in 101 up to below 999; for example [101, 150] on the device
                // gives 151.
                this.uuidReceivedFromServer = String.valueOf(maxUUID);
                createSBF76ScaleUser();
            }
            else {
                if (haveInternet()) {
                    /**
                     * Execute background thread to perform Sync process
                     */
                    if (userIdFromDatabase == 0) {
                        isOfflineUser = false;
                        // Without a local UUID the server chain runs, and GetMaxUuidTask later
                        // calls createSBF76ScaleUser once it has a numeric UUID.
                        new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        this.uuidReceivedFromServer = String.valueOf(userIdFromDatabase);
                        createSBF76ScaleUser();
                    }
                } else {
                    // Offline, the UUID is taken from 1001 up to below 9999, and the user is
                    // marked offline in the details row.
                    long maxUUID = 1001L;
                    if (userIdFromDatabase == 0) {
                        List<DeviceClientDetails> list = deviceClientDetailsesForDatabase;
                        for (DeviceClientDetails temp : list) {
                            if (temp.getUuid() >= maxUUID
                                    && temp.getUuid() < 9999L)
                                maxUUID = temp.getUuid() + 1;
                        }
                    } else {
                        maxUUID = userIdFromDatabase;
                        List<DeviceClientDetails> list = Constants.SBF76DeviceConfiguration
                                .getUsersOnDevices();
                        for (DeviceClientDetails temp : list) {
                            if (temp.getUuid() == maxUUID)
                                maxUUID += 1;
                        }
                    }
                    isOfflineUser = true;
                    this.uuidReceivedFromServer = String.valueOf(maxUUID);
                    createSBF76ScaleUser();
                }
            }
        }
    }

    /**
     * Picks a UUID for the new SBF77 user (locally or from the server) and creates the user on the scale
     */
    private void setUUidAndCreateUserForSBF77() {

        // The SBF77 UUID choice follows the same branches and ranges as the SBF76 method, reading
        // the SBF77 device user list.
        if (deletedUser != null && deletedUser.getUuid() > 0) {
            createSBF77ScaleUser();
        } else {
            int userIdFromDatabase = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
            List<DeviceClientDetails> deviceClientDetailsesForDatabase = Constants.SBF77DeviceConfiguration.getUsersOnDevices();
            if (Constants.IS_GUEST) {
                long maxUUID = 101L;
                if (userIdFromDatabase == 0) {
                    List<DeviceClientDetails> list = deviceClientDetailsesForDatabase;
                    for (DeviceClientDetails temp : list) {
                        if (temp.getUuid() >= maxUUID
                                && temp.getUuid() < 999L)
                            maxUUID = temp.getUuid() + 1;
                    }
                } else {
                    maxUUID = userIdFromDatabase;
                    List<DeviceClientDetails> deviceClientDetailses = deviceClientDetailsesForDatabase;
                    for (DeviceClientDetails temp : deviceClientDetailses) {
                        if (temp.getUuid() == maxUUID)
                            maxUUID += 1;
                    }
                }
                // Guests get a UUID from 101 up to below 999, as in the other paths.
                this.uuidReceivedFromServer = String.valueOf(maxUUID);
                createSBF77ScaleUser();
            } else {
                if (haveInternet()) {
                    /**
                     * Execute background thread to perform Sync process
                     */
                    if (userIdFromDatabase == 0) {
                        isOfflineUser = false;
                        // As in the SBF76 path, the server chain ends in createSBF77ScaleUser when
                        // a numeric UUID comes back.
                        new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        this.uuidReceivedFromServer = String.valueOf(userIdFromDatabase);
                        createSBF77ScaleUser();
                    }
                } else {
                    // Offline UUIDs again come from 1001 up to below 9999, and the user is marked
                    // offline.
                    long maxUUID = 1001L;
                    if (userIdFromDatabase == 0) {
                        List<DeviceClientDetails> list = deviceClientDetailsesForDatabase;
                        for (DeviceClientDetails temp : list) {
                            if (temp.getUuid() >= maxUUID
                                    && temp.getUuid() < 9999L)
                                maxUUID = temp.getUuid() + 1;
                        }
                    } else {
                        maxUUID = userIdFromDatabase;
                        List<DeviceClientDetails> list = Constants.SBF77DeviceConfiguration
                                .getUsersOnDevices();
                        for (DeviceClientDetails temp : list) {
                            if (temp.getUuid() == maxUUID)
                                maxUUID += 1;
                        }
                    }
                    isOfflineUser = true;
                    this.uuidReceivedFromServer = String.valueOf(maxUUID);
                    createSBF77ScaleUser();
                }
            }
        }
    }

    /**
     * This method will insert (create new device client relationship) or update device client relationship
     */
    private void insertDeviceClientRelationShip() {

        // Fills the shared SBF76 config with device id, trust flag, owning user and MAC before
        // looking up the stored row.
        Constants.SBF76DeviceConfiguration.setDeviceId(Enumeration.HealthForYouDeviceId.SBF76.getValue());
        Constants.SBF76DeviceConfiguration.setTrusted(true);
        Constants.SBF76DeviceConfiguration.setUserId(Constants.USER_ID);
        Constants.SBF76DeviceConfiguration.setUdid(SBF76MACAddress);

        // The row is looked up by app user and MAC address; a returned id of 0 means no row exists
        // yet.
        DeviceClientRelationship dcrSBF76 = deviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID, Constants.SBF76DeviceConfiguration.getUdid());

        if (dcrSBF76.getId() == 0) {
            deviceDataHelper.insertIntoDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
        } else {
            Constants.SBF76DeviceConfiguration.setId(dcrSBF76.getId());
            // The stored row's id and source are kept so the update changes that row and preserves
            // where it came from.
            Constants.SBF76DeviceConfiguration.setSource(dcrSBF76.getSource());
            deviceDataHelper.updateDeviceClientRelationship(Constants.SBF76DeviceConfiguration);
        }
        // Re-read after insert or update so the shared config carries the database id that the
        // details row needs.
        Constants.SBF76DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID, Constants.SBF76DeviceConfiguration.getUdid());
    }

    /**
     * This method will insert (create new device client relationship) or update device client relationship
     */
    private void insertDeviceClientRelationShipSBF77() {

        // SBF77 twin of the method above, keyed by the SBF77 MAC address.
        Constants.SBF77DeviceConfiguration.setDeviceId(Enumeration.HealthForYouDeviceId.SBF77.getValue());
        Constants.SBF77DeviceConfiguration.setTrusted(true);
        Constants.SBF77DeviceConfiguration.setUserId(Constants.USER_ID);
        Constants.SBF77DeviceConfiguration.setUdid(SBF77MACAddress);

        DeviceClientRelationship dcrSBF77 = deviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID, Constants.SBF77DeviceConfiguration.getUdid());

        if (dcrSBF77.getId() == 0) {
            deviceDataHelper.insertIntoDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
        } else {
            Constants.SBF77DeviceConfiguration.setId(dcrSBF77.getId());
            Constants.SBF77DeviceConfiguration.setSource(dcrSBF77.getSource());
            deviceDataHelper.updateDeviceClientRelationship(Constants.SBF77DeviceConfiguration);
        }
        // Re-read so Constants.SBF77DeviceConfiguration holds the stored id used by
        // insertIntoDeviceClientDetailsSBF77.
        Constants.SBF77DeviceConfiguration = deviceDataHelper.getDeviceClientRelationshipOnUserId(Constants.USER_ID, Constants.SBF77DeviceConfiguration.getUdid());
    }

    /**
     * This will save the SBF76 user in database while creation of user
     *
     * @param deviceClientDetails Hold DeviceClientDetails
     */
    private void insertIntoDeviceClientDetails(DeviceClientDetails deviceClientDetails) {
        // Overwrites the passed details with the profile, the form values and the chosen UUID,
        // then upserts the single details row for this scale's relationship.
        deviceClientDetails.setDob(Constants.DOB);
        // A relationship id above 0 on the shared config wins; otherwise the id that onCreate put
        // on currentUser is used.
        deviceClientDetails.setDeviceClientRelationshipId(
                Constants.SBF76DeviceConfiguration.getId() > 0
                ? Constants.SBF76DeviceConfiguration.getId()
                : currentUser.getDeviceClientRelationshipId());

        deviceClientDetails.setDeviceClientRelationshipSource(Constants.SBF76DeviceConfiguration.getSource());
        deviceClientDetails.setHeight(Constants.HeightCM);
        deviceClientDetails.setGender(Constants.Gender);
        deviceClientDetails.setInitial(etInitials.getText().toString());
        // An empty uuidReceivedFromServer keeps the object's own UUID; otherwise the string is
        // parsed, so "1002" gives 1002, and a non-numeric string would throw out of this method.
        deviceClientDetails.setUuid(TextUtils.isEmpty(this.uuidReceivedFromServer) ? deviceClientDetails.getUuid() : Long.parseLong(this.uuidReceivedFromServer));
        deviceClientDetails.setActivityLevel(this.activityLevel);
        deviceClientDetails.setOfflineUser(this.isOfflineUser);
        // Each save sets the change counter to 1; writeUserData reads it from the current user as
        // DatabaseChangeIncrement.
        deviceClientDetails.setDatabaseChangeIncrement(1);
        log.debug(TAG + " ScleUserActivity : insertIntoDeviceClientDetails");

        // At most one details row per relationship: an existing one keeps its id and source and is
        // updated, otherwise a new row is inserted.
        DeviceClientDetails dcd = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());

        if (dcd != null && dcd.getId() > 0) {
            deviceClientDetails.setSource(dcd.getSource());
            deviceClientDetails.setId(dcd.getId());
            deviceDataHelper.updateDeviceClientDetails(deviceClientDetails);
        } else {
            deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
        }

        // Reloads the saved row so the shared current user matches the database.
        Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
    }

    /**
     * This will save the SBF77 user in database while creation of user
     *
     * @param deviceClientDetails Hold DeviceClientDetails
     */
    private void insertIntoDeviceClientDetailsSBF77(DeviceClientDetails deviceClientDetails) {
        // SBF77 twin of insertIntoDeviceClientDetails, using the SBF77 config for the relationship
        // id and source.
        deviceClientDetails.setDob(Constants.DOB);
        deviceClientDetails.setDeviceClientRelationshipId(
                Constants.SBF77DeviceConfiguration.getId() > 0
                        ? Constants.SBF77DeviceConfiguration.getId()
                        : currentUser.getDeviceClientRelationshipId());

        deviceClientDetails.setDeviceClientRelationshipSource(Constants.SBF77DeviceConfiguration.getSource());
        deviceClientDetails.setHeight(Constants.HeightCM);
        deviceClientDetails.setGender(Constants.Gender);
        deviceClientDetails.setInitial(etInitials.getText().toString());
        deviceClientDetails.setUuid(TextUtils.isEmpty(this.uuidReceivedFromServer) ? deviceClientDetails.getUuid() : Long.parseLong(this.uuidReceivedFromServer));
        deviceClientDetails.setActivityLevel(this.activityLevel);
        deviceClientDetails.setOfflineUser(this.isOfflineUser);
        deviceClientDetails.setDatabaseChangeIncrement(1);
        log.debug(TAG + " ScleUserActivity : insertIntoDeviceClientDetails");

        DeviceClientDetails dcd = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());

        if (dcd != null && dcd.getId() > 0) {
            deviceClientDetails.setSource(dcd.getSource());
            deviceClientDetails.setId(dcd.getId());
            deviceDataHelper.updateDeviceClientDetails(deviceClientDetails);
        } else {
            deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
        }

        // Refreshes the shared SBF77 user from the saved row.
        Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
    }

    /**
     * Shows a cancelable alert with the given text and an OK button that only dismisses it.
     */
    private void showAlertMessage(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
        alertDialog.setCancelable(true);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(com.obbetia.connect.healthmanager.core.R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        // Showing can throw if the window is no longer valid, for example after the screen is
        // gone, so the error is logged instead of crashing.
        try{
            AlertDialog ad = alertDialog.create();
            ad.show();
        }
        catch (Exception e)
        {
            log.error( TAG + " showAlertMessage ",e);
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void onClick(View view) {

        // The five level buttons store levels 1 to 5 and repaint; Next resets isFirstResponse and
        // picks the SBF76, SBF77 or BleApi handler by scale name. Other views, including the
        // clickable first level label, fall to default and do nothing.
        switch (view.getId()) {
            case R.id.btnLevelNotActive:
                this.activityLevel = 1;
                handleActivityLevel(this.activityLevel);
                break;
            case R.id.btnLevelLessActive:
                this.activityLevel = 2;
                handleActivityLevel(this.activityLevel);
                break;
            case R.id.btnLevelActive:
                this.activityLevel = 3;
                handleActivityLevel(this.activityLevel);
                break;
            case R.id.btnLevelMoreActive:
                this.activityLevel = 4;
                handleActivityLevel(this.activityLevel);
                break;
            case R.id.btnLevelVeryActive:
                this.activityLevel = 5;
                handleActivityLevel(this.activityLevel);
                break;
            case R.id.btnActivityLevelNext:
                // Reset on every Next press so the first create answer for this attempt is
                // handled.
                isFirstResponse = true;
                if(isDeviceSBF76()) {
                    onNextMenuClickedSBF76();
                }
                else if("SBF77".equalsIgnoreCase(currentScaleName))
                {
                    onNextMenuClickedSBF77();
                }
                else {
                    onNextMenuClicked();
                }
                break;
            default:
                break;
        }
    }

    /**
     * this Handle Activity Level and Change UI.
     *
     * @param index
     */
    private void handleActivityLevel(int index) {
        // Stores the level and repaints only when it differs from the last painted one: tapping
        // level 3 twice repaints once. An index outside 1 to 5, such as 0, leaves every label
        // hidden and no button highlighted.
        this.activityLevel = index;
        if (prevActivityLevel == -1 || prevActivityLevel != index) {
            prevActivityLevel = index;
            // Every label is hidden and every button reset first, so exactly one level at most
            // shows as selected.
            setDefaultView();

            switch (index) {
                case 1:
                    tvLevelnotActive.setVisibility(View.VISIBLE);
                    btnLevelnotActive
                            .setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                    btnLevelnotActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                    break;
                case 2:

                    tvLevelLessActive.setVisibility(View.VISIBLE);
                    btnLevelLessActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                    btnLevelLessActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                    break;
                case 3:

                    tvLevelActive.setVisibility(View.VISIBLE);
                    btnLevelActive
                            .setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                    btnLevelActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));
                    break;
                case 4:

                    tvLevelMoreActive.setVisibility(View.VISIBLE);
                    btnLevelMoreActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                    btnLevelMoreActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));

                    break;
                case 5:

                    tvLevelVeryActive.setVisibility(View.VISIBLE);
                    btnLevelVeryActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenActive));
                    btnLevelVeryActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenActive));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * This will Set All to Default Views.
     */

    private void setDefaultView() {

        // Puts all five levels back to their unselected look; handleActivityLevel then highlights
        // the chosen one.
        tvLevelnotActive.setVisibility(View.GONE);
        tvLevelLessActive.setVisibility(View.GONE);
        tvLevelActive.setVisibility(View.GONE);
        tvLevelMoreActive.setVisibility(View.GONE);
        tvLevelVeryActive.setVisibility(View.GONE);

        btnLevelnotActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
        btnLevelActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
        btnLevelLessActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
        btnLevelMoreActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));
        btnLevelVeryActive.setBackgroundColor(getResources().getColor(R.color.scaleButton_bg_screenNotActive));

        btnLevelnotActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
        btnLevelActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
        btnLevelLessActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
        btnLevelMoreActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));
        btnLevelVeryActive.setTextColor(getResources().getColor(R.color.scaleButton_text_screenNotActive));

    }

    /**
     * @inheritDoc
     */
    @Override
    public void finish() {
        super.finish();
        // Every finish of this screen, including those from receivers and callbacks, sets
        // IS_NEW_TASK for the next screen.
        Constants.IS_NEW_TASK = true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends unit, language, time format and default thresholds to the SBF76 or SBF77 service in
     * reply to a scale-setting broadcast; the intent is built off the main thread and started in
     * onPostExecute.
     */
    private class WriteDeviceUnit extends AsyncTask<Void, Void, Void> {
        Intent writeUnit = null;

        @Override
        protected Void doInBackground(Void... params) {
            // Only SBF76 and SBF77 get an intent; for any other scale name writeUnit stays null
            // and no extras are set.
            if (currentScaleName.equalsIgnoreCase("SBF76")) {
                writeUnit = new Intent(getApplicationContext(), SBF76ScaleService.class);
            } else if ("SBF77".equalsIgnoreCase(currentScaleName)) {
                writeUnit = new Intent(getApplicationContext(), SBF77ScaleService.class);
            }
            if (null != writeUnit) {
                writeUnit.putExtra("WriteUnit", true);
                writeUnit.putExtra("Language", Constants.LANGUAGE);
                writeUnit.putExtra("TimeFormat", Constants.TIME_FORMAT);
                // The unit is 0 when the app is set to metric and 1 otherwise, and the same value
                // is stored on the config in onPostExecute.
                writeUnit.putExtra("Unit", Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1);
                // The weight threshold is sent as 30 in every case, while the body-fat value comes
                // from the threshold decoded from the scale.
                writeUnit.putExtra("weightThreshold", 30);
                Double body = new Double("" + bodyFatThreshold);
                // Truncated to whole percent, then scaled to tenths: 22.5 gives 220. Sent as a
                // double, the type the service reads.
                writeUnit.putExtra("bodyFatThreshold", (double) (body.intValue() * 10));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread: records the unit on the SBF77 config, or the SBF76 config for
            // any other scale name, then starts the service.
            if ("SBF77".equalsIgnoreCase(currentScaleName))
                Constants.SBF77DeviceConfiguration.setDeviceUnit(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1);
            else
                Constants.SBF76DeviceConfiguration.setDeviceUnit(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? 0 : 1);
            startService(writeUnit);
        }
    }

    /******************** END SBF76 REALATED MATTER *************************/

    /**
     * AsyncTask that checks whether the application version matches the
     * synchronization version on the server
     */

    private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {


        /**
         * Shows the progress dialog only when none exists, and not while the screen is finishing
         * or destroyed or while the searching dialog is visible.
         */
        @Override
        protected void onPreExecute() {

            if (progressDialog == null) {
                progressDialog = GIFHorizontalProgressDialog.getInstance();
                if (progressDialog != null && !progressDialog.isVisible()) {

                    if(isFinishing())
                        return;
                    if (isDestroyed()) {
                        return;
                    }


                    progressDialog.setMessage(getResources().getString(
                            com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);

                    if (searchingForScaleDialog == null
                            || !searchingForScaleDialog.isVisible())
                        progressDialog.show(getFragmentManager(), TAG);
                }
            }
        }

        /**
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        protected Integer doInBackground(Void... params) {
            try {

                // The service returns plain text: a body containing "Message" counts as a server
                // error, otherwise the text is read as a boolean.
                String response = CheckSyncVersionService.callWebErvice();

                if (response.contains("\"Message\"")) {
                    return 9;
                }
                // Boolean.valueOf ignores case, so "true" or "TRUE" gives 7; any other text gives
                // 8; a null response makes contains throw, which the catch turns into 9.
                if (Boolean.valueOf(response)) {
                    return 7;
                } else if (!Boolean.valueOf(response)){
                    return 8;
                }

            } catch (Exception ex) {
                Log.e(TAG, "CheckSyncVersion", ex);
                log.error("CheckSyncVersion - ", ex);
            }
            return 9;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Integer result) {
            // 8 means the versions do not match and stops with an alert; 7 continues to
            // GetMaxUuidTask, keeping the dialog up; 9 shows a request-failed alert.
            if (result == 8) {
                hideProgressDialog();
                showAlertMessage(getResources().getString(
                        com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));


            } else if (result == 7) {


                // A previous UUID request is cancelled before the new one starts, so only one
                // result reaches createUser.
                TabbedActivity.destroyAsyncTask(getMaxUuidTask);
                getMaxUuidTask = new GetMaxUuidTask();
                getMaxUuidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            } else if (result == 9) {
                hideProgressDialog();
                showAlertMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            }
        }
    }

    /**
     * AsyncTask that calls a service to get the max UUID for the user
     */

    private class GetMaxUuidTask extends AsyncTask<Long, Void, Integer> {

        /**
         * @see android.os.AsyncTask#doInBackground(Object[])
         */
        @Override
        protected Integer doInBackground(Long... params) {
            // The UUID string is cleared first; onPostExecute treats it still being empty as
            // failure, whatever status code this method returns.
            try {
                uuidReceivedFromServer = "";
                // The stored access token for this app user is sent in the request; the server
                // answers with a user status and possibly a new token.
                currentAccessToken = securePreferences.getString("AccessToken_" + Constants.USER_ID);

                /**
                 * Call GetAccessToken service and checks if the user is
                 * valid if valid
                 */
                String response = GetAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(true, currentAccessToken));

                // A response that fails to parse, or has no status, throws into the catch block
                // and ends with -1 and an empty UUID.
                AccessToken accessToken = new Gson().fromJson(response, AccessToken.class);

                /**
                 * Checks if the user status is valid or not
                 */
                if (accessToken.getUserStatus().equals("Valid")) {

                    // When the server issued a different token, it replaces the stored one and is
                    // used for the calls that follow.
                    if (!currentAccessToken.equals(accessToken.getAccessToken())) {
                        /**
                         * This method will store the newly generated access
                         * token into shared preferences
                         */

                        securePreferences.putString("AccessToken_" + Constants.USER_ID, accessToken.getAccessToken());
                        currentAccessToken = accessToken.getAccessToken();
                    }

                    // The sync interval from the same response is stored per user.
                    securePreferences.putInt("SyncIntervalTime_" + Constants.USER_ID, accessToken.getSyncIntervalTime());

                    // The server is asked about the scale being set up, named by its UDID (MAC).
                    String jsonData = GetMaxUUIDfromUserDevicesService
                            .callWebErvice(isDeviceSBF76() ? SBF76MACAddress : "SBF77".equalsIgnoreCase(currentScaleName) ? SBF77MACAddress
                                    : Constants.BF800DeviceConfiguration.getUdid(), currentAccessToken);
                    log.debug(TAG + " Response For uuid: " + jsonData);
                    // The raw response body is kept as the UUID string; onPostExecute checks that
                    // it parses as a number.
                    uuidReceivedFromServer = jsonData;

                    /**
                     * Expire the access token after use
                     */
                    ExpireAccessTokenService.callWebErvice(Utilities.getAccessTokenJsonData(false, currentAccessToken));


                } else if (accessToken.getUserStatus().equals("Deleted")) {
                    // Statuses other than Valid return codes 3 to 6, leaving the UUID empty, so
                    // each ends in the same request-failed alert.
                    return 4;
                } else if (accessToken.getUserStatus().equals("InValid")) {
                    return 3;
                } else if (accessToken.getUserStatus().equals("Locked")) {
                    return 5;
                } else {
                    return 6;
                }
            } catch (Exception ex) {
                log.error("Error while getting maxuuid for scale user", ex);
            }
            return -1;
        }

        /**
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Integer result) {

            // The dialog is closed first, whatever the outcome.
            hideProgressDialog();

            if (uuidReceivedFromServer.equals("")) {
                showAlertMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
            } else {
                try {
                    // Parsing checks that the server sent a number: "1234" gives 1234, while text
                    // such as an error message throws and shows the request-failed alert.
                    long userUuid = Long.parseLong(uuidReceivedFromServer);
                    if(isDeviceSBF76()){
                        // The SBF76 and SBF77 paths do not use the parsed value directly; their
                        // details row later reads uuidReceivedFromServer, which already holds the
                        // UUID.
                        createSBF76ScaleUser();
                    }
                    else if ("SBF77".equalsIgnoreCase(currentScaleName)) {
                        createSBF77ScaleUser();
                    }
                    else {
                        // The BleApi path sends the parsed UUID straight to the scale.
                        createUser(userUuid);
                    }
                } catch (Exception ex) {
                    log.error(TAG, "Error while parsing uuid " + ex.getMessage());
                    showAlertMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
                }
            }
        }
    }
}
