package com.cydezo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.navigation.ClientInformationFragment;
import com.cydezo.healthcoach.navigation.ContactFragmentHFY;
import com.cydezo.healthcoach.navigation.DisclaimerFragment;
import com.cydezo.healthcoach.navigation.ExportFragment;
import com.cydezo.healthcoach.navigation.FAQFragment;
import com.cydezo.healthcoach.navigation.ImprintFragment;
import com.cydezo.healthcoach.navigation.MyDevicesCategoryFragment;
import com.cydezo.healthcoach.navigation.PrivacyPolicyFragment;
import com.cydezo.healthcoach.navigation.ProfileFragment;
import com.cydezo.healthcoach.navigation.RateTheAppFragment;
import com.cydezo.healthcoach.navigation.TermsOfUseFragment;
import com.cydezo.healthcoach.overview.OverviewScreenNew;
import com.cydezo.healthcoach.settings.AddedDevicesFragment;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.settings.SettingsListViewFragment;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.HFYSecurePreferences;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.dalnenor.bleapi.ScannerServiceSAS89;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The main screen. Every page is a fragment in R.id.container under the shared toolbar; the
 * overview is the home page, and the drawer opens the pages nothing else opens. It runs the
 * automatic synchronization timer of the active user, hands activity and permission results to the
 * page that asked for them, asks for the data privacy consent and logs users out.
 */
public class TabbedActivity extends BaseFragmentActivity {

    public static final String TAG = TabbedActivity.class.getSimpleName();
    /**
     * Tracker id of the rate page. It follows the last id of the overview chain, and the ids of
     * MyDevicesFragment and MyDevicesCategoryFragment follow it.
     */
    public static final int TAG_ID_RATTING = SettingsInfoScreen.TAG_ID_WATER + 1;

    /**
     * Set by the screens that return here (device set-up, registration); it is read and cleared
     * when this screen starts or comes back, and then skips the start-up consent check and shows
     * the overview.
     */
    public static boolean isFromOtherActivity = false;
    /**
     * Set by DataPrivacyActivity after it switched to another user; the next resume reloads that
     * user's sync settings and starts a synchronization.
     */
    public static boolean checkAndStartSyncViaGDPR = false;
    /**
     * The automatic synchronization timer of the active user.
     */
    public static Timer timer2 = null;

    public enum DeleteUserForGDPREmail {
        /**
         * 1: another user was made active and the app stays here, 2: no user is left and the app
         * goes to the welcome screen, 0: nothing was deleted.
         */
        DELETE_THAN_TABBED(1), DELETE_THAN_WELCOME(2), DELETE_THAN_NONE(0);
        int whereUserWillRedirectAfterDelete;

        DeleteUserForGDPREmail(int whereUserWillRedirectAfterDelete) {
            this.whereUserWillRedirectAfterDelete = whereUserWillRedirectAfterDelete;
        }

        public int getWhereUserWillRedirectAfterDelete() {
            return whereUserWillRedirectAfterDelete;
        }
    }

    /**
     * Told when an activity sensor watch reports that it is connected.
     */
    public interface DeviceConnected {
        void onDeviceConnectionFound();
    }

    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    /**
     * The page that receives the next activity or permission result delivered to this screen.
     */
    public Fragment frgForActivityForResult;

    private static final int REQUEST_CODE_PERMISSION = 2;
    private static final int REQUEST_CODE_SYNC_SETTINGS = 1011;
    private static final int REQUEST_CODE_DATA_PRIVACY = WelcomeScreenNew.DATA_PRIVACY_REQUEST;
    private static final int DEFAULT_SYNC_INTERVAL_SECONDS = 30;
    private static final String[] WATCH_CONNECTION_STATUS_ACTIONS = {
            "com.dalnenor.bleapi.ScannerService.sas80_connection_status",
            "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_connection_status",
            "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_connection_status",
            "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_connection_status"};
    /**
     * The watch services' answers to a data request: the days' steps ("steps", JSON of the
     * ASMeasurement list) and the sleep per night ("sleepMasterData", JSON of date to slot values).
     */
    private static final String[] WATCH_DATA_ACTIONS = {
            "com.dalnenor.bleapi.ScannerService.sas80_getTotalActivityData", "com.dalnenor.bleapi.ScannerService.sas80_getDetailSleep",
            "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_getTotalActivityData", "com.dalnenor.bleapi.ScannerServiceSAS82.sas82_getDetailSleep",
            "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_getTotalActivityData", "com.dalnenor.bleapi.ScannerServiceSAS87.sas87_getDetailSleep",
            "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_getTotalActivityData", "com.dalnenor.bleapi.ScannerServiceSAS88.sas88_getDetailSleep",
            ScannerServiceSAS89.SAS89_REQUEST_FOR_GET_TOTAL_ACTIVITY_DATA, ScannerServiceSAS89.SAS89_REQUEST_FOR_GET_DETAIL_SLEEP};
    private static volatile boolean isTimerSyncRunning = false;

    private final Logger log = LoggerFactory.getLogger(TabbedActivity.class);
    private OverviewScreenNew overviewScreenNew = null;
    private NavigationView navigationView = null;
    private DeviceConnected deviceConnected = null;
    private UserDataHelper userDataHelper = null;
    private Context syncDialogContext = null;
    private EditText edPassword = null;
    private boolean isDataPrivacyOpen = false;
    private boolean isReceiverRegistered = false;
    private boolean isShowOverviewPending = false;
    private int syncIntervalSeconds = DEFAULT_SYNC_INTERVAL_SECONDS;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One main screen at a time: an older one still open is closed.
        if (ApplicationMgmt.tabbedActivity != null && ApplicationMgmt.tabbedActivity != this) {
            ApplicationMgmt.closeTabbedActivity();
        }
        ApplicationMgmt.tabbedActivity = this;
        setContentView(R.layout.activity_tabbed);
        frgStack = new Stack<>();
        userDataHelper = new UserDataHelper();

        // The pages show their titles in toolbar_title, so the action bar title stays empty, also
        // when a page installs the toolbar again.
        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The pages set their own navigation icons and clicks (the overview opens the drawer), so
        // the toggle only follows the drawer.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.tabbed_drawer_open, R.string.tabbed_drawer_close);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
                openDrawerPage(item.getItemId());
                return false;
            }
        });

        boolean isStartedFromOtherActivity = isFromOtherActivity;
        isFromOtherActivity = false;
        Constants.defaultOverviewScreen = 0;
        Log.d(TAG, "onCreate From:" + getIntent().getIntExtra("From", 0) + " fromOtherActivity:" + isStartedFromOtherActivity);
        log.info(TAG + " onCreate From:" + getIntent().getIntExtra("From", 0) + " fromOtherActivity:" + isStartedFromOtherActivity);

        if (savedInstanceState != null) {
            // Restored after a configuration change: the pages above the overview are dropped.
            getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            Fragment restored = getSupportFragmentManager().findFragmentById(R.id.container);
            if (restored instanceof OverviewScreenNew) {
                overviewScreenNew = (OverviewScreenNew) restored;
                frgStack.push(overviewScreenNew);
            }
        }
        if (overviewScreenNew == null) {
            overviewScreenNew = new OverviewScreenNew();
            // Not on the back stack: back on the overview leaves the app (popFrg).
            pushFrg(overviewScreenNew, false);
        }

        loadUserSyncSettings();
        startSyncTimer(false);

        if (getIntent().hasExtra(DataPrivacyActivity.INTENT_KEY_TAG_DELETE_API_RESPONSE)) {
            handleDataPrivacyIntent(getIntent());
        } else if (!isStartedFromOtherActivity) {
            checkGDPR();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        boolean isStartedFromOtherActivity = isFromOtherActivity;
        isFromOtherActivity = false;
        if (isStartedFromOtherActivity || Constants.defaultOverviewScreen == 1) {
            Constants.defaultOverviewScreen = 0;
            // The overview opens the category asked for through the Constants.isGoto... flags.
            showOverview();
        }
        // The answer of a consent opened from here comes through onActivityResult.
        intent.removeExtra(DataPrivacyActivity.INTENT_KEY_TAG_DELETE_API_RESPONSE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerDeviceConnectionReceiver();
        if (checkAndStartSyncViaGDPR) {
            checkAndStartSyncViaGDPR = false;
            // DataPrivacyActivity already made the next user active.
            OverviewScreenNew.isRequireToRefresh = true;
            showOverview();
            loadUserSyncSettings();
            startSyncTimer(true);
            checkGDPR();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (isShowOverviewPending) {
            showOverview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterDeviceConnectionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A newer main screen keeps its timer running.
        if (ApplicationMgmt.tabbedActivity == null || ApplicationMgmt.tabbedActivity == this) {
            stopSyncTimer();
            ApplicationMgmt.tabbedActivity = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // A page may keep the user (ProfileFragment with invalid names).
        Fragment currentPage = getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentPage instanceof BaseFragment && !((BaseFragment) currentPage).onBackPressed()) {
            return;
        }
        popFrg();
    }

    private void openDrawerPage(int itemId) {
        switch (itemId) {
            case R.id.nav_profile:
                pushFrg(new ProfileFragment());
                break;
            case R.id.nav_added_devices:
                pushFrg(new AddedDevicesFragment());
                break;
            case R.id.nav_add_device:
                pushFrg(new MyDevicesCategoryFragment());
                break;
            case R.id.nav_export:
                pushFrg(new ExportFragment());
                break;
            case R.id.nav_settings:
                pushFrg(new SettingsListViewFragment());
                break;
            case R.id.nav_client_information:
                pushFrg(new ClientInformationFragment());
                break;
            case R.id.nav_data_privacy:
                // Consent withdrawal: without the TAG extra, back there is a plain back.
                Intent dataPrivacyIntent = new Intent(this, DataPrivacyActivity.class);
                dataPrivacyIntent.putExtra("FromDrawer", 1);
                startActivity(dataPrivacyIntent);
                break;
            case R.id.nav_contact:
                pushFrg(new ContactFragmentHFY());
                break;
            case R.id.nav_faq:
                pushFrg(new FAQFragment());
                break;
            case R.id.nav_rate:
                ApplicationMgmt.setTrackerScreenName(TAG_ID_RATTING);
                pushFrg(new RateTheAppFragment());
                break;
            case R.id.nav_imprint:
                pushFrg(new ImprintFragment());
                break;
            case R.id.nav_terms:
                pushFrg(new TermsOfUseFragment());
                break;
            case R.id.nav_privacy:
                pushFrg(new PrivacyPolicyFragment());
                break;
            case R.id.nav_disclaimer:
                pushFrg(new DisclaimerFragment());
                break;
            default:
                break;
        }
    }

    /**
     * Drops every page above the overview. While the fragment state is saved this waits for the
     * next resume.
     */
    private void showOverview() {
        if (isActivityNotRunning()) {
            return;
        }
        if (getSupportFragmentManager().isStateSaved()) {
            isShowOverviewPending = true;
            return;
        }
        isShowOverviewPending = false;
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        frgStack.clear();
        if (overviewScreenNew != null) {
            frgStack.push(overviewScreenNew);
        }
    }

    /**
     * A category page forwards the data update it received; the overview, not resumed while the
     * page is shown, updates its cards from it.
     */
    public void updateOverViewForDataUpdate(final OverviewDataUpdateEvent event) {
        if (event == null || overviewScreenNew == null || overviewScreenNew.isResumed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (overviewScreenNew.getActivity() != null) {
                        overviewScreenNew.onOverviewDataUpdate(event);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "updateOverViewForDataUpdate", e);
                    log.error(TAG + " updateOverViewForDataUpdate - error:" + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Returns true when the permission is granted; otherwise asks for it with request code 2 for
     * the page, which gets the answer in its onRequestPermissionsResult.
     */
    public boolean checkAndAskPermission(String permission, Fragment fragment) {
        return checkAndAskPermission(new String[]{permission}, fragment, REQUEST_CODE_PERMISSION);
    }

    public boolean checkAndAskPermission(String permission, Fragment fragment, int requestCode) {
        return checkAndAskPermission(new String[]{permission}, fragment, requestCode);
    }

    public boolean checkAndAskPermission(String[] permissions, Fragment fragment, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            }
        }
        if (isAllGranted) {
            return true;
        }
        frgForActivityForResult = fragment;
        requestPermissions(permissions, requestCode);
        return false;
    }

    /**
     * Starts the intent for the page; the result goes to its onActivityResult.
     */
    public void checkAskActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        frgForActivityForResult = fragment;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = frgForActivityForResult;
        frgForActivityForResult = null;
        // A page that asked through the activity itself (not through checkAndAskPermission) is the page shown.
        if ((fragment == null || !fragment.isAdded()) && (requestCode & 0xffff0000) == 0) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (fragment != null && fragment.isAdded()) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DATA_PRIVACY) {
            if (isDataPrivacyOpen) {
                onDataPrivacyResult(resultCode, data != null ? data.getStringExtra(DataPrivacyActivity.INTENT_KEY_TAG_DELETE_API_RESPONSE) : null);
            }
            return;
        }
        if (requestCode == REQUEST_CODE_SYNC_SETTINGS) {
            // SettingsListViewFragment stopped the timer before opening the sync settings.
            loadUserSyncSettings();
            startSyncTimer(false);
            return;
        }
        // A request a page started itself carries its index in the upper 16 bits and is
        // FragmentActivity's to deliver.
        if ((requestCode & 0xffff0000) != 0) {
            return;
        }
        // Started through this screen: for the page that asked, else for the page shown.
        Fragment fragment = frgForActivityForResult;
        frgForActivityForResult = null;
        if (fragment == null || !fragment.isAdded()) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        }
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setDeviceConnectionFrom(DeviceConnected deviceConnected) {
        this.deviceConnected = deviceConnected;
    }

    private final BroadcastReceiver deviceConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a status telling that the watch is connected counts.
            if (intent != null && intent.getBooleanExtra("Connection_Status", false) && deviceConnected != null) {
                deviceConnected.onDeviceConnectionFound();
            }
        }
    };

    /**
     * The watch's days go where the older sensor's go (ActivitySensorDataHelper, for the active
     * user); its nights to BleApi's sleep callback, which stores them and refreshes the pages.
     */
    private final BroadcastReceiver watchDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().endsWith("_getTotalActivityData")) {
                ArrayList<ASMeasurement> days = new Gson().fromJson(intent.getStringExtra("steps"), new TypeToken<ArrayList<ASMeasurement>>() {}.getType());
                for (ASMeasurement day : days) {
                    day.setUserId(Constants.USER_ID);
                    for (ASMeasurementDetail detail : day.getASMeasurementDetails()) {
                        detail.setUserId(Constants.USER_ID);
                    }
                }
                ActivitySensorDataHelper activitySensorDataHelper = new ActivitySensorDataHelper(context);
                activitySensorDataHelper.insertAW85ASMeasurementList(days);
                activitySensorDataHelper.reCalculateAverages(Constants.USER_ID);
            } else {
                Map<String, Map<String, Integer>> nights = new Gson().fromJson(intent.getStringExtra("sleepMasterData"), new TypeToken<Map<String, Map<String, Integer>>>() {}.getType());
                try {
                    BleApi.getInstance(getApplicationContext()).didGetSleepMeasurements(nights);
                } catch (BleNotEnableException | BleNotSupportedException e) {
                    log.error(TAG + " watch sleep not stored: " + e.getMessage());
                }
                // The nights are the last answer of a transfer: the screens' background transfer of
                // that watch has ended (the watch service only ends its own SAS89 flags).
                if (intent.getAction().contains(".sas80_")) {
                    Constants.isBackgroundDataTrasnferSAS80 = false;
                } else if (intent.getAction().contains(".sas82_")) {
                    Constants.isBackgroundDataTrasnferSAS82 = false;
                } else if (intent.getAction().contains(".sas87_")) {
                    Constants.isBackgroundDataTrasnferSAS87 = false;
                } else if (intent.getAction().contains(".sas88_")) {
                    Constants.isBackgroundDataTrasnferSAS88 = false;
                }
            }
        }
    };

    private void registerDeviceConnectionReceiver() {
        if (!isReceiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            for (String action : WATCH_CONNECTION_STATUS_ACTIONS) {
                intentFilter.addAction(action);
            }
            IntentFilter dataFilter = new IntentFilter();
            for (String action : WATCH_DATA_ACTIONS) {
                dataFilter.addAction(action);
            }
            // RECEIVER_NOT_EXPORTED exists from API 33; the watch services are in this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(deviceConnectionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                registerReceiver(watchDataReceiver, dataFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before API 33 only senders holding the app's signature permission reach them.
                String permission = getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
                registerReceiver(deviceConnectionReceiver, intentFilter, permission, null);
                registerReceiver(watchDataReceiver, dataFilter, permission, null);
            }
            isReceiverRegistered = true;
        }
    }

    private void unregisterDeviceConnectionReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(deviceConnectionReceiver);
            unregisterReceiver(watchDataReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Cancels each task given that has not finished yet.
     */
    public static void destroyAsyncTask(AsyncTask<?, ?, ?>... asyncTasks) {
        if (asyncTasks == null) {
            return;
        }
        for (AsyncTask<?, ?, ?> asyncTask : asyncTasks) {
            if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                asyncTask.cancel(true);
            }
        }
    }

    // ------------------------------------------------------------------ data privacy consent

    /**
     * Opens the data privacy consent for the active user when that user has not accepted it.
     */
    public void checkGDPR() {
        if (Constants.USER_ID == 0 || isDataPrivacyOpen || isActivityNotRunning()) {
            return;
        }
        UserDetails userDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        if (userDetails.getUserId() == Constants.USER_ID && userDetails.getIsGDPRAccepted() != 1) {
            Intent intent = new Intent(this, DataPrivacyActivity.class);
            intent.putExtra(DataPrivacyActivity.INTENT_KEY_TAG_NAME, TAG);
            isDataPrivacyOpen = true;
            startActivityForResult(intent, REQUEST_CODE_DATA_PRIVACY);
        }
    }

    /**
     * DataPrivacyActivity also starts this screen with the intent of its cancel result; a new
     * screen takes the answer from it.
     */
    private void handleDataPrivacyIntent(Intent intent) {
        String deleteApiResponse = intent.getStringExtra(DataPrivacyActivity.INTENT_KEY_TAG_DELETE_API_RESPONSE);
        intent.removeExtra(DataPrivacyActivity.INTENT_KEY_TAG_DELETE_API_RESPONSE);
        onDataPrivacyResult(WelcomeScreenNew.DATA_PRIVACY_RESULT_CANCEL, deleteApiResponse);
    }

    private void onDataPrivacyResult(int resultCode, String deleteApiResponse) {
        isDataPrivacyOpen = false;
        if (resultCode == WelcomeScreenNew.DATA_PRIVACY_RESULT_ACCEPT) {
            saveGDPRAcceptance();
        } else if (deleteApiResponse != null && !DataPrivacyActivity.DATA_PRIVACY_CANCEL_CLICK.equals(deleteApiResponse)) {
            if (isDeleteApiResponseSuccess(deleteApiResponse)) {
                logoutUser(true, deleteApiResponse, Constants.USER_ID, this, true);
            } else {
                // The account could not be removed: the consent is asked again after the message.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.Alert_Header);
                builder.setMessage(getString(R.string.ServerRequest_Msg_Failed));
                builder.setCancelable(false);
                builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkGDPR();
                    }
                });
                show(TAG + "_onDataPrivacyResult", builder.create());
            }
        } else {
            // Neither accepted nor deleted: the consent is asked again.
            checkGDPR();
        }
    }

    /**
     * "true" is a guest deleted on the device; a server reply counts when its Status is "0".
     */
    private boolean isDeleteApiResponseSuccess(String deleteApiResponse) {
        if (deleteApiResponse == null || deleteApiResponse.length() == 0) {
            return false;
        }
        if ("true".equalsIgnoreCase(deleteApiResponse)) {
            return true;
        }
        try {
            return new JSONObject(deleteApiResponse).getString("Status").equalsIgnoreCase("0");
        } catch (Exception e) {
            log.error(TAG + " isDeleteApiResponseSuccess response:" + deleteApiResponse + " - error:" + e.getMessage());
            return false;
        }
    }

    /**
     * Stores the consent on the user row and queues the row for synchronization.
     */
    private void saveGDPRAcceptance() {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("IsGDPRAccepted", 1);
            values.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(new Date()));
            values.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
            db.update("User", values, "UserId=?", new String[]{String.valueOf(Constants.USER_ID)});
        } catch (Exception e) {
            Log.e(TAG, "saveGDPRAcceptance", e);
            log.error(TAG + " saveGDPRAcceptance - error:" + e.getMessage(), e);
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        manageHistory();
    }

    // ------------------------------------------------------------------ logout

    /**
     * Logs out userId. When another registered user is stored, userId is deleted from the device
     * and that user becomes active (DELETE_THAN_TABBED); otherwise userId is deleted (after a
     * data privacy delete) or only made inactive, and no user is left (DELETE_THAN_WELCOME).
     * After a data privacy delete the delete reply must be a success, else nothing happens
     * (DELETE_THAN_NONE). With isRedirectRequired this screen also moves on: to the welcome
     * screen, or to the overview of the next user.
     */
    public DeleteUserForGDPREmail logoutUser(boolean isDeletedForGDPR, String deleteApiResponse, int userId, TabbedActivity activity, boolean isRedirectRequired) {
        if (activity == null) {
            return DeleteUserForGDPREmail.DELETE_THAN_NONE;
        }
        if (isDeletedForGDPR && !isDeleteApiResponseSuccess(deleteApiResponse)) {
            return DeleteUserForGDPREmail.DELETE_THAN_NONE;
        }
        log.info(TAG + " logoutUser userId:" + userId + " gdpr:" + isDeletedForGDPR);

        // The timer syncs the user who leaves.
        stopSyncTimer();

        SharedPreferences connectionPreferences = activity.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        connectionPreferences.edit().remove("needToShowCallTextPermissionForUser_" + userId)
                .remove("needToShowLocationPermissionForUser_" + userId).apply();
        HFYSecurePreferences securePreferences = new HFYSecurePreferences(activity, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
        securePreferences.removeValue("AccessToken_" + userId);
        securePreferences.removeValue("SyncIntervalTime_" + userId);

        DeleteUserForGDPREmail result;
        int nextUserId = getNextRegisteredUserId(userId);
        if (nextUserId != 0) {
            userDataHelper.deleteUser(userId, activity);
            clearConstantForCurrentUser(activity);
            Constants.USER_ID = nextUserId;
            userDataHelper.updateNextUser(true);
            setConstantFromUserDetails(userDataHelper.getCurrentUserDetails(nextUserId));
            OverviewScreenNew.isRequireToRefresh = true;
            result = DeleteUserForGDPREmail.DELETE_THAN_TABBED;
        } else {
            if (isDeletedForGDPR) {
                userDataHelper.deleteUser(userId, activity);
            } else {
                setUserNotLastActive(userId);
            }
            clearConstantForCurrentUser(activity);
            result = DeleteUserForGDPREmail.DELETE_THAN_WELCOME;
        }

        if (result == DeleteUserForGDPREmail.DELETE_THAN_TABBED) {
            loadUserSyncSettings();
            startSyncTimer(false);
        }
        if (isRedirectRequired) {
            if (result == DeleteUserForGDPREmail.DELETE_THAN_WELCOME) {
                Intent welcomeScreenIntent = new Intent(activity, WelcomeScreenNew.class);
                welcomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                welcomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                welcomeScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(welcomeScreenIntent);
                ApplicationMgmt.closeTabbedActivity();
            } else {
                showOverview();
                checkGDPR();
            }
        }
        return result;
    }

    /**
     * Returns a registered, not deleted user other than userId, or 0.
     */
    private int getNextRegisteredUserId(int userId) {
        int nextUserId = 0;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("Select UserId from User where IsGuestUser=0 AND IsDeleted !=1 AND UserId<>?", new String[]{String.valueOf(userId)});
            if (cursor != null && cursor.moveToFirst()) {
                nextUserId = cursor.getInt(cursor.getColumnIndex("UserId"));
            }
        } catch (Exception e) {
            log.error(TAG + " getNextRegisteredUserId - error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return nextUserId;
    }

    private void setUserNotLastActive(int userId) {
        SQLiteDatabase db = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            ContentValues values = new ContentValues();
            values.put("IsLastActive", false);
            db.update("User", values, "UserId=?", new String[]{String.valueOf(userId)});
        } catch (Exception e) {
            log.error(TAG + " setUserNotLastActive - error:" + e.getMessage(), e);
        } finally {
            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    private void setConstantFromUserDetails(UserDetails userDetails) {
        Constants.DOB = userDetails.getDOB();
        Constants.FIRST_NAME = userDetails.getFirstName();
        Constants.LAST_NAME = userDetails.getLastName();
        Constants.Gender = userDetails.getGender();
        Constants.HeightCM = userDetails.getHeightCm();
        Constants.HeightFeet = userDetails.getHeightFeet();
        Constants.HeightInch = userDetails.getHeightInch();
        Constants.EMAIL_ID = userDetails.getEmail();
        Constants.encryptedPassword = userDetails.getEncryptedPassword();
        Constants.APP_DEVICE_ID = userDetails.getDeviceId();
        Constants.isPersonalisedNewsletter = userDetails.getPersonalisedNewsletter();
        Constants.isInformationNewsLetter = userDetails.getInformationNewsLetter();
        Constants.IS_GUEST = userDetails.getIsGuestUser();
        Constants.FINAL_IDENTIFIER = userDetails.getFinalIdentifier() == null ? "" : userDetails.getFinalIdentifier();
    }

    // ------------------------------------------------------------------ synchronization

    /**
     * Reads the active user's UserSyncSettings row; without a row the defaults of the sync
     * settings screen apply (automatic, Wi-Fi only, 30 seconds). Automatic sync runs only for a
     * registered user.
     */
    private void loadUserSyncSettings() {
        boolean isAutoSync = true;
        boolean isWifiSelected = true;
        boolean isMobileDataSelected = false;
        int intervalSeconds = DEFAULT_SYNC_INTERVAL_SECONDS;
        if (Constants.USER_ID != 0) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = DatabaseManager.getInstance().openDatabase();
                cursor = db.rawQuery("SELECT IsAutoSync, Wireless, MobileDataConnection, SyncTimeInterval FROM UserSyncSettings WHERE UserId=?",
                        new String[]{String.valueOf(Constants.USER_ID)});
                if (cursor != null && cursor.moveToFirst()) {
                    isAutoSync = cursor.getInt(cursor.getColumnIndex("IsAutoSync")) > 0;
                    isWifiSelected = cursor.getInt(cursor.getColumnIndex("Wireless")) > 0;
                    isMobileDataSelected = cursor.getInt(cursor.getColumnIndex("MobileDataConnection")) > 0;
                    intervalSeconds = cursor.getInt(cursor.getColumnIndex("SyncTimeInterval"));
                }
            } catch (Exception e) {
                log.error(TAG + " loadUserSyncSettings - error:" + e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (db != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }
        }
        // The sync settings screen stores 10 seconds or more.
        if (intervalSeconds < 10) {
            intervalSeconds = DEFAULT_SYNC_INTERVAL_SECONDS;
        }
        syncIntervalSeconds = intervalSeconds;
        Constants.isAutomaticSyncStart = isAutoSync;
        Constants.isAutomaticSyncWifiSelected = isWifiSelected;
        Constants.isAutomaticSyncMobileDataSelected = isMobileDataSelected;
        Constants.BACKGROUND_SYNC = isAutoSync && Constants.USER_ID != 0 && !Constants.IS_GUEST;
    }

    /**
     * Starts the automatic synchronization of the active user, every syncIntervalSeconds; with
     * isSyncNow the first one runs at once.
     */
    private void startSyncTimer(boolean isSyncNow) {
        stopSyncTimer();
        if (!Constants.BACKGROUND_SYNC) {
            return;
        }
        long period = syncIntervalSeconds * 1000L;
        timer2 = new Timer(TAG + "SyncTimer", true);
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                runTimerSynchronization();
            }
        }, isSyncNow ? 0 : period, period);
    }

    public void stopSyncTimer() {
        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }
    }

    private boolean isSyncConnectionAllowed() {
        return (Constants.isAutomaticSyncWifiSelected
                && com.obbetia.connect.healthmanager.core.util.Utilities.haveWifi(this))
                || (Constants.isAutomaticSyncMobileDataSelected
                && com.obbetia.connect.healthmanager.core.util.Utilities.haveMobileDataConnection(this));
    }

    /**
     * Runs on the timer's thread: a full synchronization (upload, then download) after the sync
     * version check, unless another synchronization is running.
     */
    private void runTimerSynchronization() {
        if (Constants.IS_MANUAL_SYNC_RUNNING || isTimerSyncRunning || Constants.USER_ID == 0 || Constants.IS_GUEST || !isSyncConnectionAllowed()) {
            return;
        }
        isTimerSyncRunning = true;
        int result;
        try {
            String checkSyncVersion = CheckSyncVersionService.callWebErvice();
            if (checkSyncVersion.contains("\"Message\"")) {
                result = -1;
            } else if (Boolean.valueOf(checkSyncVersion)) {
                result = new Synchronization(getApplicationContext()).startSynchronization();
            } else {
                result = Synchronization.SYNC_VERSION_NOT_MATCHED;
            }
        } catch (Exception e) {
            Log.e(TAG, "runTimerSynchronization", e);
            log.error(TAG + " runTimerSynchronization - error:" + e.getMessage(), e);
            result = Synchronization.OTHER_ERROR;
        } finally {
            isTimerSyncRunning = false;
        }
        final int syncResult = result;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSynchronizationResult(TabbedActivity.this, syncResult);
            }
        });
    }

    /**
     * Uploads the pending records at once when automatic sync is on and a connection the user
     * allowed is up; a running timer synchronization uploads them anyway.
     */
    public void callSyncUploadRequest(Context context) {
        if (Constants.BACKGROUND_SYNC && !isTimerSyncRunning && isSyncConnectionAllowed()) {
            new SynchronizationUploadTask().execute(context);
        }
    }

    private class SynchronizationUploadTask extends AsyncTask<Context, Void, Integer> {

        private Context dialogContext = null;

        @Override
        protected void onPreExecute() {
            Constants.IS_MANUAL_SYNC_RUNNING = true;
        }

        @Override
        protected Integer doInBackground(Context... params) {
            dialogContext = params[0];
            try {
                String checkSyncVersion = CheckSyncVersionService.callWebErvice();
                if (checkSyncVersion.contains("\"Message\"")) {
                    return -1;
                }
                if (Boolean.valueOf(checkSyncVersion)) {
                    return new Synchronization(getApplicationContext()).uploadSynchronizationRequest();
                }
                return Synchronization.SYNC_VERSION_NOT_MATCHED;
            } catch (Exception e) {
                Log.e(TAG, "SynchronizationUploadTask", e);
                log.error(TAG + " SynchronizationUploadTask - error:" + e.getMessage(), e);
                return Synchronization.OTHER_ERROR;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            Constants.IS_MANUAL_SYNC_RUNNING = false;
            onSynchronizationResult(dialogContext != null ? dialogContext : TabbedActivity.this, result);
        }
    }

    /**
     * Tells the user about a version mismatch and about an account the server deleted, no longer
     * accepts the password of, or blocked; the timer stops until that is settled.
     */
    private void onSynchronizationResult(Context dialogContext, int result) {
        if (isActivityNotRunning()) {
            return;
        }
        syncDialogContext = dialogContext;
        if (result == Synchronization.SYNC_VERSION_NOT_MATCHED) {
            stopSyncTimer();
            showSyncError(getString(R.string.Synchronization_Version_NotMatched));
        } else if (result == Synchronization.DELETED_USER) {
            stopSyncTimer();
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
            builder.setTitle(R.string.Alert_Header);
            builder.setMessage(getString(R.string.Deleted_Profile_Web));
            builder.setPositiveButton(R.string.Alert_btn_KeepProfile, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The profile stays on the device as a guest.
                    Constants.IS_GUEST = true;
                    makeGuestuser();
                    loadUserSyncSettings();
                }
            });
            builder.setNegativeButton(R.string.Alert_btn_DeleteProfile, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteUser();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } else if (result == Synchronization.INVALID_USER) {
            stopSyncTimer();
            final Dialog dialog = new Dialog(dialogContext);
            dialog.setContentView(R.layout.dialog_current_password);
            dialog.setTitle(getString(R.string.app_name));
            edPassword = (EditText) dialog.findViewById(R.id.edPassword);
            Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
            Button buttonCancel = (Button) dialog.findViewById(R.id.buttonCancel);
            buttonSet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (edPassword.getText().toString().trim().length() > 0) {
                        dialog.dismiss();
                        if (haveInternet()) {
                            new SyncCheckUserTask().execute(edPassword.getText().toString());
                        } else {
                            showSyncError(getString(R.string.ServerRequest_Msg_Failed));
                        }
                    }
                }
            });
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    updateActiveUser();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } else if (result == Synchronization.USER_LOKED) {
            stopSyncTimer();
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
            builder.setTitle(R.string.Alert_Header);
            builder.setMessage(getString(R.string.Account_Blocked));
            builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    updateActiveUser();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    private void showSyncError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(syncDialogContext != null ? syncDialogContext : this);
        builder.setTitle(R.string.Alert_Header);
        builder.setMessage(message);
        builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Checks the password typed after the server no longer accepted the stored one, then restarts
     * the sync timer that the refusal stopped.
     */
    private class SyncCheckUserTask extends CheckUserTask {

        @Override
        protected void onPostExecute(GetValidateUserDetails result) {
            super.onPostExecute(result);
            if (result != null && result.getEncryptedPassword() != null) {
                startSyncTimer(false);
            }
        }
    }
}
