/*
 * Builds the home overview: a reorderable RecyclerView with one card per category (Scale,
 * BloodPressure, Activity, Sleep, PulseOximeter, Temperature, Water), each showing the latest
 * stored reading or a placeholder. initializeLists reads the saved card configuration JSON, splits
 * it into the static visible and hidden lists, and loads each category's latest reading into
 * fields. The adapter's set and default methods render those fields through static holder
 * references. Drag, hide and unhide actions renumber indices, save the merged list through
 * commonDataHelper and rebuild via refreshView. BleApi bus events trigger refreshes or a scale
 * reconnect, and the static lists, adapter and dialog are shared with the nested dialog class.
 */
package com.cydezo.healthcoach.overview;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.helper.SimpleItemTouchHelperCallback;
import com.cydezo.healthcoach.navigation.ProfileFragment;
import com.cydezo.healthcoach.widget.cs_swipable.SwipeMenuRecyclerView;
import com.cydezo.util.BleApi;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import android.graphics.Bitmap;
import android.os.Handler;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.util.HFYAppCompatActivity;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import com.dalnenor.bleapi.events.ActivitySensorDataTransfered;
import com.dalnenor.bleapi.events.AnotherScaleFound;
import com.dalnenor.bleapi.events.GetLiveWeight;
import com.dalnenor.bleapi.events.MeasurementCompleted;
import com.dalnenor.bleapi.events.MeasurementInsert;
import com.dalnenor.bleapi.events.MeasurementReceived;
import com.squareup.otto.Subscribe;
import android.widget.RelativeLayout;
import com.google.android.material.navigation.NavigationView;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;
import com.cydezo.healthcoach.widget.cs_swipable.SwipeHorizontalMenuLayout;
import android.os.Looper;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import android.text.TextUtils;
import com.cydezo.healthcoach.helper.ItemTouchHelperViewHolder;
import java.util.TimeZone;
import android.app.Activity;
import android.app.Dialog;
import android.widget.ScrollView;
import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;

/**
 * Toolbar, drawer and navigation code cast getActivity() to TabbedActivity and to
 * HFYAppCompatActivity, so the hosting activity must be both. Most state that the nested static
 * classes touch is held in static fields, so it outlives any one instance and is shared by every
 * instance of this fragment.
 */
public class OverviewScreenNew extends Fragment {
    /**
     * Logger.
     */
    private final Logger log = LoggerFactory.getLogger(OverviewScreenNew.class);
    public static final String DEVICE_PREFERENCE = "DevicePreference";
    /**
     * Log tag.
     */
    private static final String TAG = "OverviewScreenNew";
    Context context;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Screen id given to ApplicationMgmt.setTrackerScreenName each time the view is created. It is
     * defined as one more than ProfilePhotoFragment.TAG_ID.
     */
    public static final int TAG_ID = ProfilePhotoFragment.TAG_ID + 1;
    /**
     * Static so that the static nested dialog can reach the same adapter as the fragment.
     * onCreateView replaces it with a new adapter each time the view is built, and any earlier
     * adapter is dropped.
     */
    private static DataListAdapter adapter;
    private String pulseTime;
    /*Dailog for Category*/
    public static DialogFragment dialogaddcatagory;
    /**
     * Used only by setMydeviceFregmentDailog to commit the removal of an earlier fragment tagged
     * dialog.
     */
    private static FragmentTransaction fragmentTransaction;

    /**
     * Inflated only while null, so later onCreateView calls on the same instance return the same
     * root view and the same child views that displaybottomview looks up.
     */
    private View overviewScreen = null;


    private Typeface rRobotoTypeFace;
    /**
     * Child screens opened from the cards. onCreateView creates one of each, and the start*Screen
     * methods replace a field with a fresh instance before pushing it, so the isXScreenVisible
     * checks always look at the newest instance.
     */
    private WeightFragmentNew weightFragmentNew;
    private BloodPressureFragmentNew bloodPressureFragmentNew;
    private ActivityFragmentNew activityFragmentNew;
    private SleepFragmentNew sleepFragmentNew;
    private PulseFragmentNew pulseFragmentNew;
    private TemperatureFragmentNew temperatureFragmentNew;
    private WaterFragmentNew waterFragmentNew;
    private ProfileFragment profileFragment;

    TextView lbl_add_device, lbl_catagory;
    /**
     * Static, and set on every onCreateView. The ItemTouchHelper is attached to it for drag
     * reordering.
     */
    private static SwipeMenuRecyclerView recyclerView;



    /**
     * Visible cards in display order. Static and cleared by initializeLists, so every instance and
     * the dialog class see the same list. The adapter keeps its own list, but that list holds the
     * same DeviceClassHFY objects, so index changes made through one are seen through the other.
     */
    private static ArrayList<DeviceClassHFY> filteredListData = new ArrayList<DeviceClassHFY>();

    /**
     * The add card at the bottom of the overview. It is static so that the dialog's addcatagory
     * can hide it.
     */
    public static CardView cvAddDeviceView;
    private LinearLayout linearLayout_overview;
    UserDataHelper userDataHelper;



    /**
     * Drives drag reordering. The adapter's drag listener calls startDrag on it, so it must be set
     * before any long press. onCreateView sets it right after it creates the adapter, before any
     * card can be touched.
     */
    private static ItemTouchHelper mItemTouchHelper = null;

    /**
     * The callback the adapter uses to ask the fragment to begin dragging a given holder. A long
     * press on any card calls it.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private final String WEIGHT = "weight";
    /**
     * Card name that initializeLists drops when that card is marked visible. Names are compared
     * with it without regard to case.
     */
    private final String NONE = "none";
    private final String BLOODPRESSURE = "bloodpressure";
    private final String ACTIVITY = "activity";
    private final String SLEEP = "sleep";
    private final String PULSE = "pulse";
    private final String TEMPRETURE = "temperature";
    private final String WATER = "water";
    private final int DRAG_VIBRATE_DURATION = 50;

    /**
     * The holder last bound for each card type. The adapter's set and default methods write
     * through these fields rather than through a parameter, so each field must point at the holder
     * being bound. onBindViewHolder assigns it before it calls them.
     */
    private static DataListAdapter.WeightViewHolder weightViewHolder = null;
    private static DataListAdapter.BloodpressureViewHolder bloodpressureViewHolder = null;
    private static DataListAdapter.ActivityViewHolder activityViewHolder = null;
    private static DataListAdapter.SleepViewHolder sleepViewHolder = null;
    private static DataListAdapter.PulseViewHolder pulseViewHolder = null;
    private static DataListAdapter.TempretureViewHolder tempretureViewHolder = null;
    private static DataListAdapter.WaterViewHolder waterViewHolder = null;


    private ArrayList<DeviceClassHFY> listData = new ArrayList<DeviceClassHFY>();
    private ArrayList<String> deviceClassNamesWhoHasData = new ArrayList<String>();

    /**
     * Per-category data helpers, created in onCreateView. initializeLists and the getters read the
     * latest stored readings through them, so they must exist before initializeLists first runs.
     */
    private GewichtDataHelper gewichtDataHelper = null;
    private BlutDruckDataHelper blutDruckDataHelper = null;
    private ActivitySensorDataHelper activitySensorDataHelper = null;
    private SleepDataHelper sleepDataHelper = null;
    private PulseDataHelper pulseDataHelper = null;
    private TemperatureDataHelper tempretureDataHelper = null;
    private WaterDataHelper waterDataHelper = null;


    //Activity GetParameter
    private ASMeasurement asMeasurement = null;

    //Sleep parameter for GetMeasurement
    private SleepMeasurements sleepMeasurements = null;

    //Pulse parameter for GetMeasurement
    private POMeasurements poMeasurements = null;

    //Tempreture parameter for GetMeasurement
    private TemperatureMeasurements tmMeasurements = null;

    //Water parameter for GetMeasurement
    private WaterMeasurements wmMeasurements = null;


    /**
     * Activity number formats built by initDecimalFormatForActivity with pattern #,##0: whole
     * numbers with grouping in the default locale, so 12345 steps shows as 12,345 under an English
     * locale. getTotalSteps formats with the new instance.
     */
    private  DecimalFormatSymbols newSymbolsActivity = null;
    private  DecimalFormat newDecimalFormatActivity = null;
    private  DecimalFormatSymbols oldSymbolsActivity = null;
    private  DecimalFormat oldDecimalFormatActivity = null;
    /**
     * Weight formats with pattern #,##0.0 and HALF_UP rounding, so 72.25 shows as 72.3 under an
     * English locale. The WaterViewHolder constructor uses the new instance for its starting 0.0
     * label.
     */
    private  DecimalFormatSymbols newSymbolsWeight = null;
    private  DecimalFormat newDecimalFormatWeight = null;
    private  DecimalFormatSymbols oldSymbolsWeight = null;
    private  DecimalFormat oldDecimalFormatWeight = null;
    /**
     * Regular and bold Roboto faces loaded in onCreateView. The view holder constructors apply
     * them, and RecyclerView only builds holders during layout, after onCreateView has set both.
     */
    private Typeface mDigitalTypeFace = null;

    /**
     * Stays null when the device lacks Bluetooth LE or BleApi.getInstance threw one of its two
     * exceptions. onResume tries getInstance again while it is still null.
     */
    private BleApi mBleApi = null;
    /**
     * Set to true on every resume and by the received and completed measurement events. The first
     * live-weight event afterwards clears it.
     */
    private boolean isFirstTimeLiveWeight = true;
    /**
     * The scale chosen by connectToNearestScale. It is kept across events, so each new scan result
     * is compared with the last choice rather than starting over.
     */
    private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();
    /**
     * One flag per card type. onCreateView resets all seven to false, and onBindViewHolder sets a
     * flag to true when it binds that card as visible.
     */
    private HashMap<String,Boolean> chkHashMap = new HashMap<String, Boolean>();
    /**
     * Display strings computed by initializeLists from the helpers. The adapter's set*Details
     * methods show them and treat null or empty as no data.
     */
    private String weightDate = null;
    private String weightTime = null;
    private String bloodDate = null;
    private String bloodTime = null;
    private String activityDate = null;
    private String sleepDate = null;
    private String pulseDate = null;
    private String tempretureDate = null;
    private String tempretureTime = null;
    private String waterDate = null;
    private Vibrator mVibrator = null;
    /**
     * Cards the user hid, kept in index order once sorted. While the adapter lists this
     * collection, a card's adapter position is its position here, which hideDataStoreFilterData
     * relies on.
     */
    public static  ArrayList<DeviceClassHFY> hiddenCategories = new ArrayList<DeviceClassHFY>();
    /**
     * Set to true by the dialog's addcatagory when the list shows the hidden cards.
     * hideDataStoreFilterData sets it back to false.
     */
    public static boolean isDeviceCetegorieListOpen = false;
    /**
     * Working list rebuilt by each change method: visible cards then hidden cards, sorted by index
     * and saved as JSON through commonDataHelper.updateDeviceClassConfigration.
     */
    public static  ArrayList<DeviceClassHFY> mergedDeviceClassList  = new ArrayList<DeviceClassHFY>();
    private double getusertemp =  0;
    private ImageView image_add_device;
    /**
     * Static. Created in onCreateView and used to read the profile picture and to read and write
     * the saved card configuration.
     */
    public static CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Set elsewhere to ask the next onResume to redraw the toolbar and rebuild the lists. onResume
     * clears it after acting on it.
     */
    public static boolean isRequireToRefresh = false;

    public OverviewScreenNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        // Reports this screen's TAG_ID to ApplicationMgmt every time the view is created,
        // including when the root view is reused.
        ApplicationMgmt.setTrackerScreenName(OverviewScreenNew.TAG_ID);

        // The root is inflated only the first time. Later calls on the same instance keep the old
        // root, so its child views and listeners carry over.
        if (overviewScreen == null) {
            overviewScreen = inflater.inflate(
                    R.layout.fragment_overview_screen_new, container, false);
        }

        // userDataHelper and commonDataHelper must exist before displayToolbar runs, because it
        // reads the user's name and profile picture through them.
        userDataHelper = new UserDataHelper();
        // Locks the host activity to portrait while this overview is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Both helpers are created in one try block. A failure in either constructor is logged and
        // setup carries on with the rest of onCreateView.
        try {
            commonDataHelper = new CommonDataHelper(getActivity());
            settingsDataHelper = new SettingsDataHelper(getActivity());
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, "getDeviceClasses : " + e.getMessage());
        }
        context = getActivity();

        // Vibrator instantiation
        mVibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        displayToolbar();

        // Caches the activity sensor settings of the current USER_ID in a shared Constants field
        // for use by other screens.
        Constants.currentUserActivitySensorSettings = settingsDataHelper
                .getActivitySensorSettingsForUser(Constants.USER_ID);

        // BLE Adapted code
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // BleApi is fetched only when the device reports FEATURE_BLUETOOTH_LE. A disabled or
            // unsupported adapter is logged and leaves mBleApi as it was, and onResume tries again
            // later.
            try {
                mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                mBleApi.updateTrustedList();
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported." + e.getMessage());
                e.printStackTrace();
            }
        }


        // Both format pairs are built before the adapter exists, because the view holder
        // constructors and the detail setters format numbers with newDecimalFormatWeight and
        // newDecimalFormatActivity.
        initDecimalFormatForWeight(true);
        initDecimalFormatForActivity(true);
        // One instance per child screen, so the isXScreenVisible checks and onActivityResult have
        // a non-null target from the start.
        weightFragmentNew = new WeightFragmentNew();

        bloodPressureFragmentNew = new BloodPressureFragmentNew();

        sleepFragmentNew = new SleepFragmentNew();

        pulseFragmentNew = new PulseFragmentNew();

        waterFragmentNew = new WaterFragmentNew();

        profileFragment = new ProfileFragment();

        activityFragmentNew = new ActivityFragmentNew();
        temperatureFragmentNew = new TemperatureFragmentNew();

        // Creating the data helper instances
        gewichtDataHelper = new GewichtDataHelper(getActivity());
        blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
        activitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
        sleepDataHelper = new SleepDataHelper(getActivity());
        pulseDataHelper = new PulseDataHelper(getActivity());
        tempretureDataHelper = new TemperatureDataHelper(getActivity());
        waterDataHelper = new WaterDataHelper(getActivity());

        // Needs the data helpers, commonDataHelper and overviewScreen (for the add card), so it
        // runs after all of them. It fills the static lists that the adapter copies next.
        initializeLists();

        // The layout's list view, in which the swipe-enabled card layouts are shown.
        recyclerView = (SwipeMenuRecyclerView) overviewScreen.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The adapter copies filteredListData when it is built. The drag listener refers to
        // mItemTouchHelper, which is assigned a few lines below; that is enough because the
        // listener only runs on a later long press.
        adapter = new DataListAdapter(getActivity(), filteredListData, new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                mItemTouchHelper.startDrag(viewHolder);
            }
        });

        recyclerView.setAdapter(adapter);


        // The adapter is passed as the ItemTouchHelperAdapter whose onItemMove and onItemDismiss
        // are implemented further down.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        /**
         * Get Digital Font and others type for more readable char
         */
        mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        // Bold face for the card titles; the regular face above is used for the numeric values.
        rRobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");


        // All seven card flags start false on every view creation. onBindViewHolder turns a flag
        // on when it binds that card as visible.
        chkHashMap.put("weight", false);
        chkHashMap.put("bloodpressure", false);
        chkHashMap.put("activity", false);
        chkHashMap.put("sleep", false);
        chkHashMap.put("pulse", false);
        chkHashMap.put("temperature", false);
        chkHashMap.put("water", false);
        return overviewScreen;

    }

    /**
     * Shows the toolbar with the app name, the user's picture or initials and the drawer menu
     * icon, and paints the action bar and status bar in one fixed overview color. Expects
     * userDataHelper and commonDataHelper to be set.
     */
    public void displayToolbar() {

        // A missing toolbar view in the host layout throws at the next line, so the host layout
        // must contain this id.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        ImageView setting = (ImageView) toolbar.findViewById(R.id.ivInfo);
        setting.setVisibility(View.GONE);

        TextView tv= (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv.setText(getResources().getString(com.dalnenor.bleapi.R.string.app_name));
        tv.setAllCaps(false);
        tv.setGravity(Gravity.LEFT);
        tv.setTextColor(Color.WHITE);
        TextView initials = (TextView) toolbar.findViewById(R.id.initials);

        UserDetails userDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String profilepic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);

        // A non-empty stored picture string is decoded with Utilities.StringToBitMap and shown
        // instead of the initials. Constants.IS_PROFILE_PHOTO_UPLOAD records which of the two was
        // shown.
        if (profilepic != null && !profilepic.equals("")) {
            ibProfile.setImageBitmap(Utilities.StringToBitMap(profilepic));
            ibProfile.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
            Constants.IS_PROFILE_PHOTO_UPLOAD = true;
        } else {
            Constants.IS_PROFILE_PHOTO_UPLOAD = false;
            ibProfile.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            // Initials need both names non-empty. The first letters are upper-cased and joined, so
            // a first name starting with a and a last name starting with b give AB. Otherwise the
            // view keeps whatever text it had.
            if (userDetails.getFirstName() != null && userDetails.getLastName() != null && !userDetails.getLastName().equals("") &&!userDetails.getFirstName().equals("")) {
                initials.setVisibility(View.VISIBLE);
                initials.setText(userDetails.getFirstName().substring(0, 1).toUpperCase() + userDetails.getLastName().substring(0, 1).toUpperCase());
            }
        }

        // The title face is loaded from assets on every call. The null check comes after the
        // toolbar has already been used.
        Typeface titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            tv.setTypeface(titleFont);
        }


        // The navigation icon opens the host's left drawer. displayToolbarHideanCatagory replaces
        // this listener with a back action.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TabbedActivity)getActivity()).mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        ((TabbedActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.overview_bp_who_grade_moderate_hypertension)));
        ((TabbedActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_bar);
        // Status bar coloring needs API 21 or later. On older devices only the action bar color
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.overview_bp_who_grade_moderate_hypertension));
        }

    }

    /**
     * Resyncs the host's drawer toggle when this screen stops, so the toggle icon matches the
     * drawer's state.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((TabbedActivity)getActivity()).mDrawerToggle.syncState();

    }




    /**
     * Initialized the New/OLD decimal format instances
     * @param isInitAll Initialize all OR Old instances only
     */
    private void initDecimalFormatForActivity(boolean isInitAll){
        // With true, both pairs get fresh instances for the default locale. With false, the
        // current new pair becomes the old pair and a fresh new pair is built, picking up a
        // changed default locale. onOverviewDataUpdate uses false after a settings change.
        if(isInitAll){
            newSymbolsActivity = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormatActivity = new DecimalFormat("#,##0");
            newDecimalFormatActivity.setDecimalFormatSymbols(newSymbolsActivity);

            oldSymbolsActivity = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormatActivity = new DecimalFormat("#,##0");
            oldDecimalFormatActivity.setDecimalFormatSymbols(oldSymbolsActivity);
        }
        else
        {
            oldSymbolsActivity = newSymbolsActivity;
            oldDecimalFormatActivity = newDecimalFormatActivity;

            newSymbolsActivity = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormatActivity = new DecimalFormat("#,##0");
            newDecimalFormatActivity.setDecimalFormatSymbols(newSymbolsActivity);
        }
    }


    /**
     * Same rotation as initDecimalFormatForActivity, for the weight pattern #,##0.0 with HALF_UP
     * rounding. In this class only onCreateView calls it, with true.
     */
    private void initDecimalFormatForWeight(boolean isInitAll){
        if(isInitAll){

            newSymbolsWeight = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormatWeight = new DecimalFormat("#,##0.0");
            newDecimalFormatWeight.setDecimalFormatSymbols(newSymbolsWeight);
            newDecimalFormatWeight.setRoundingMode(RoundingMode.HALF_UP);

            oldSymbolsWeight = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormatWeight = new DecimalFormat("#,##0.0");
            oldDecimalFormatWeight.setDecimalFormatSymbols(oldSymbolsWeight);
            oldDecimalFormatWeight.setRoundingMode(RoundingMode.HALF_UP);
        }
        else
        {
            oldSymbolsWeight = newSymbolsWeight;
            oldDecimalFormatWeight = newDecimalFormatWeight;

            newSymbolsWeight = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormatWeight = new DecimalFormat("#,##0.0");
            newDecimalFormatWeight.setDecimalFormatSymbols(newSymbolsWeight);
            newDecimalFormatWeight.setRoundingMode(RoundingMode.HALF_UP);
        }

    }






    /**
     * Rebuilds all list and reading state from storage. It clears the four lists, loads each
     * category's latest reading and display strings, parses the saved configuration into
     * filteredListData and hiddenCategories, sorts both by index and colors the bars after the
     * first visible card. Called from onCreateView, refreshView and the adapter's savePreferences.
     */
    private void initializeLists(){
        // Clearing the static lists first means a failed parse below leaves them with only the
        // entries read before the failure.
        filteredListData.clear();
        hiddenCategories.clear();
        mergedDeviceClassList.clear();
        listData.clear();
        
        // Get all measurement for all another modules
        weightDate = getWeightMeasurementDateTime();
        // Each date and time getter queries its helper again, so a date and its time come from
        // separate reads of the same helper.
        weightTime = getWeightMeasurementTime();
        bloodDate = getBloodPressureMeasurementDateTime();
        bloodTime = getBloodPressureMeasurementTime();
        // The set*LastMeasurement calls must run before the getters that read the fields they
        // fill: the activity date reads asMeasurement and the sleep date reads sleepMeasurements.
        setActivitySensorLastMeasurement();
        activityDate = getActivityMeasurementDate();
        setSleepLastMeasurement();
        setPulseLastMeasurement();
        setTempretureLastMeasurement();
        setWaterLastMeasurement();
        sleepDate = getSleepMeasurementDate();
        pulseDate = getPulseMeasurementDateTime();
        pulseTime = getPulseMeasurementTime();
        tempretureTime = getTempretureMeasurementTime();
        tempretureDate = getTempretureMeasurementDate();
        waterDate = getWaterMeasurtementDateTime();

        // The helper returns strings, and the first one is itself the text of a JSON array.
        // Converting the list through Gson and JSONArray pulls out that string, which is then
        // parsed as the array of card objects the change methods save.
        ArrayList<String> deviceClassNames = commonDataHelper.getUserDeviceConfigurations();
        String jsonstring = new Gson().toJson(deviceClassNames);
        try {
            JSONArray jsontopics = new JSONArray(jsonstring);
            if (jsontopics.length() > 0) {
                // Only the first configuration string is used; any further strings the helper
                // returns are ignored.
                String configurationString = (String) jsontopics.get(0);
                jsontopics = new JSONArray(configurationString);
                String index = "",name = "",showDevice = "";
                // Each entry needs index, name and showDevice. getString also accepts the number
                // and boolean that Gson wrote, so an index of 3 reads as 3 and true reads as true.
                // A missing key or a non-numeric index throws, and the catch keeps the cards
                // parsed so far.
                for(int i = 0; i < jsontopics.length(); i++){
                    DeviceClassHFY deviceClass = new DeviceClassHFY();
                    JSONObject jb = jsontopics.getJSONObject(i);
                     index = jb.getString("index");
                     name = jb.getString("name");
                     showDevice = jb.getString("showDevice");
                    Log.d("index","??index"+index +"name"+name +"showDevice"+showDevice);
                    deviceClass.setName(name);
                    deviceClass.setIndex(Integer.parseInt(index));
                    Log.d("index","??deviceClass"+deviceClass);
                    // A visible entry named none is dropped entirely. Every hidden entry,
                    // including one named none, goes to hiddenCategories.
                    if(showDevice.equalsIgnoreCase("true")){
                        if(!name.equalsIgnoreCase(NONE)){
                            deviceClass.setShowDevice(true);
                            filteredListData.add(deviceClass);
                        }
                    }
                    else {
                        deviceClass.setShowDevice(false);
                        hiddenCategories.add(deviceClass);
                    }
                }
            } else {
                log.debug(TAG + "-deviceClassNames USER_ID: " + Constants.USER_ID + ", jsonstring: " + jsonstring);
            }
        } catch (Exception e) {
            log.error(TAG + "-deviceClassNames USER_ID: " + Constants.USER_ID + ", jsonstring: " + jsonstring + ", error:" + Log.getStackTraceString(e));
        }

        // Runs after parsing, so the hidden-category label and the add card's click target reflect
        // the new size of hiddenCategories.
        displaybottomview();

        // Sorting the list of deviceClasses
        Collections.sort(listData);
        // Sorts by index through DeviceClassHFY.compareTo. Cards with equal indices keep their
        // parsed order because Collections.sort is stable.
        Collections.sort(filteredListData);

        // Setting the status bar color
        if (getActivity() != null) {
            // The bar colors follow the first visible card. runOnUiThread runs the task at once
            // when already on the UI thread, and the null check skips it when the fragment is
            // detached.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        setStatusBarColor(filteredListData);
                    } catch (Exception e) {
                        log.error(e.getMessage());
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the add card and sets its click action. With hidden cards it opens the chooser dialog,
     * otherwise it goes straight to MyDevicesFragment. The category label is visible only when at
     * least one card is hidden.
     */
    private void displaybottomview() {
        cvAddDeviceView =(CardView) overviewScreen.findViewById(R.id.cvAddDeviceView);
        cvAddDeviceView.setVisibility(View.VISIBLE);
        lbl_catagory=(TextView) overviewScreen.findViewById(R.id.lbl_catagory);
        lbl_add_device =(TextView) overviewScreen.findViewById(R.id.lbl_add_device);
        // The check happens each time this runs, so after a hide or unhide the label matches the
        // current size of hiddenCategories.
        if(hiddenCategories.size()>0) {
            lbl_catagory.setVisibility(View.VISIBLE);
        }
        else {
            lbl_catagory.setVisibility(View.GONE);
        }

        // The listener checks hiddenCategories at click time, not at setup time, so it follows
        // later hide and unhide changes.
        cvAddDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (hiddenCategories != null && hiddenCategories.size() > 0) {
                        OpenDailogForAddcategoryorDeviceClass();
                    }else{
                        setMydeviceFregmentDailog();
                    }

            }
        });

    }

    /**
     * Shows the chooser dialog under the tag dialog, removing any earlier fragment with that tag
     * in the same transaction and adding the transaction to the back stack.
     */
    private void OpenDailogForAddcategoryorDeviceClass() {

        // Sets Constants.IS_NEW_TASK and stores this activity in Constants.activityContext before
        // the dialog appears.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Removing the old dialog inside the same transaction as the show keeps a single fragment
        // under the tag dialog.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        fragmentTransaction.addToBackStack(null);

        // The dialog is kept in the static field so that its own buttons can dismiss it later.
        dialogaddcatagory = Overview_Add_Device_Catagory.newInstance("activity");
        dialogaddcatagory.setArguments(bundle);
        dialogaddcatagory.show(fragmentTransaction, "dialog");
        dialogaddcatagory.setTargetFragment(this, 1019);

        ArrayList<DeviceClassHFY> tempdeviceClassList = new ArrayList<>();


    }

    /**
     * Commits the removal of any fragment tagged dialog in its own transaction, then has the host
     * push a new MyDevicesFragment.
     */
    private void setMydeviceFregmentDailog() {

        MyDevicesFragment newFragment=new MyDevicesFragment();
        // The removal transaction is only opened when such a fragment exists, so nothing is
        // committed otherwise.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(prev);
            fragmentTransaction.commit();
        }
        ((HFYAppCompatActivity)getActivity()).pushFrg(newFragment);
    }

    // Sets up the toolbar title, back icon, profile picture or initials and the status bar color
    public void displayToolbarHideanCatagory() {

        // Applies the same picture-or-initials logic as displayToolbar, but with a back arrow
        // instead of the drawer icon.
        Toolbar mToolBar;
        mToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        ImageView ivInfo = (ImageView) mToolBar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);
        TextView mToolbarTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);

        mToolbarTitle.setText(getResources().getString(com.dalnenor.bleapi.R.string.app_name));

        mToolbarTitle.setGravity(Gravity.LEFT);
        TextView initialview = (TextView) mToolBar.findViewById(R.id.initials);
        UserDetails userdetail = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String profilepicbase64 = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView profileimage = (ImageView) mToolBar.findViewById(R.id.ibProfile);
        // A non-empty picture string is decoded and shown, and Constants.IS_PROFILE_PHOTO_UPLOAD
        // is set to match.
        if (profilepicbase64 != null && !profilepicbase64.equals("")) {

            Bitmap bitmap = Utilities.StringToBitMap(profilepicbase64);
            profileimage.setImageBitmap(bitmap);
            profileimage.setVisibility(View.VISIBLE);
            initialview.setVisibility(View.GONE);
            Constants.IS_PROFILE_PHOTO_UPLOAD = true;
        } else {
            Constants.IS_PROFILE_PHOTO_UPLOAD = false;
            profileimage.setVisibility(View.GONE);
            initialview.setVisibility(View.VISIBLE);
            if (userdetail.getFirstName() != null && userdetail.getLastName() != null
                    && !userdetail.getFirstName().equals("") && !userdetail.getLastName().equals("")) {
                initialview.setVisibility(View.VISIBLE);
                initialview.setText(userdetail.getFirstName().substring(0, 1).toUpperCase() + userdetail.getLastName().substring(0, 1).toUpperCase());
            } else {
                // With no picture and an incomplete name the initials view shows G, whereas
                // displayToolbar leaves the old text in that case.
                initialview.setVisibility(View.VISIBLE);
                initialview.setText("G");
            }
        }
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        if (mToolBar != null) {
            mToolbarTitle.setTypeface(type);
        }
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((TabbedActivity) getActivity()).getSupportActionBar().setTitle("");

        // Here the navigation click calls onBackPressed, guarded against a detached fragment.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // Status bar coloring needs API 21 or later, as in displayToolbar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.overview_bp_who_grade_moderate_hypertension));

        }
    }


    /**
     * Unhides the hidden card at index. It appends the card to filteredListData, renumbers the
     * visible cards, gives the hidden cards the indices after them, then saves visible plus hidden
     * and refreshes. index must be a position in hiddenCategories.
     */
    public void hideDataStoreFilterData(int index) {
        isDeviceCetegorieListOpen = false;
        mergedDeviceClassList.clear();
        DeviceClassHFY deviceClassListModel = hiddenCategories.get(index);
        Log.d("filteredListData", "1>>" + filteredListData.size() + "index" + String.valueOf(index));
        Log.d("filteredListData", ">>filteredListData" + filteredListData.toString());
        deviceClassListModel.setShowDevice(true);
        // The unhidden card is added at the end with index equal to the old visible count, so with
        // three visible cards it gets index 3.
        deviceClassListModel.setIndex(filteredListData.size());
        filteredListData.add(deviceClassListModel);
        hiddenCategories.remove(index);
        boolean noneIndexFound = false;
        int CuurentPositon = 0;
        // Cards before a none entry get their list position. From none onward, each later card
        // takes none's position and counts up, closing the gap. For Scale, none, Sleep: Scale gets
        // 0, none keeps its index and Sleep gets 1.
        for (int i = 0; i < filteredListData.size(); i++) {

            if (filteredListData.get(i).getName().equalsIgnoreCase("none")) {
                CuurentPositon = i;
                noneIndexFound = true;
            } else {
                if (!noneIndexFound) {
                    filteredListData.get(i).setIndex(i);
                } else {
                    filteredListData.get(i).setIndex(CuurentPositon);
                    CuurentPositon++;
                }
            }
        }

        // totalsize counts the visible cards plus the remaining hidden ones, so the loop below
        // covers exactly the hidden cards.
        int totalsize = filteredListData.size() + hiddenCategories.size();
        Log.d("totalsize", totalsize + " filteredListData.size() =>" + filteredListData.size() + " hiddenCategories.size() => " + hiddenCategories.size());
        int tempindex = 0;
        // Hidden cards are numbered after the visible ones, so with 3 visible and 2 hidden they
        // get 3 and 4.
        for (int k = filteredListData.size(); k < totalsize; k++) {
            hiddenCategories.get(tempindex).setIndex(k);
            tempindex++;
        }


        // The merged list is visible cards first, then hidden ones, before sorting by index.
        for (int i = 0; i < filteredListData.size(); i++) {
            mergedDeviceClassList.add(filteredListData.get(i));
        }
        for (int i = 0; i < hiddenCategories.size(); i++) {
            mergedDeviceClassList.add(hiddenCategories.get(i));
        }

        // Removes entries named none as it walks the merged list, before the list is saved.
        for (int i = 0; i < mergedDeviceClassList.size(); i++) {
            if (mergedDeviceClassList.get(i).getName().equalsIgnoreCase("none")) {
                mergedDeviceClassList.remove(i);

            }
        }


        // Sorting makes the saved JSON list the cards by index. Gson writes each card's name,
        // showDevice and index fields, which initializeLists reads back.
        Collections.sort(mergedDeviceClassList);
        Gson gson = new Gson();
        String s = gson.toJson(mergedDeviceClassList);
        Log.d("deviceclassupdate", "" + s);
        // The saved JSON is keyed by Constants.USER_ID, so each user keeps their own card layout.
        commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, s);
        refreshView();
    }

    /**
     * Saves a new visible order without refreshing the list. It merges the given visible list with
     * hiddenCategories, sorts by index and writes the JSON.
     */
    private void afterChangePostionUpdateDeviceList(ArrayList<DeviceClassHFY> filteredListData) {
        mergedDeviceClassList.clear();
        for (int i = 0; i < filteredListData.size(); i++) {
            mergedDeviceClassList.add(filteredListData.get(i));
        }
        for (int i = 0; i < hiddenCategories.size(); i++) {

            mergedDeviceClassList.add(hiddenCategories.get(i));
        }
        // Hidden cards keep their old indices, so one may tie with a visible card; the stable sort
        // then keeps the visible card first, because the visible cards were added first.
        Collections.sort(mergedDeviceClassList);
        Gson gson = new Gson();
        String s = gson.toJson(mergedDeviceClassList);

        commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, s);
    }

    /**
     * Hides the visible card at index: it marks the card hidden, moves it to hiddenCategories,
     * saves the merged list and refreshes after a short delay.
     */
    private void removeDeviceClass(int index, int categoryindex) {
        mergedDeviceClassList.clear();
        // The moved card keeps its old index, so the saved order still places it where it used to
        // be if it is unhidden through storage.
        DeviceClassHFY deviceClassListModel = filteredListData.get(index);
        deviceClassListModel.setShowDevice(false);
        hiddenCategories.add(deviceClassListModel);
        filteredListData.remove(index);
        Log.d("filteredListData", "hiddenCategories" + filteredListData.size());
        for (int i = 0; i < filteredListData.size(); i++) {
            mergedDeviceClassList.add(filteredListData.get(i));
        }
        for (int i = 0; i < hiddenCategories.size(); i++) {
            mergedDeviceClassList.add(hiddenCategories.get(i));
        }

        // Entries named none are taken out while walking the merged list, before sorting and
        // saving, as in hideDataStoreFilterData.
        for (int i = 0; i < mergedDeviceClassList.size(); i++) {
            if (mergedDeviceClassList.get(i).getName().equalsIgnoreCase("none")) {
                mergedDeviceClassList.remove(i);

            }
        }


        Collections.sort(mergedDeviceClassList);
        Gson gson = new Gson();
        String s = gson.toJson(mergedDeviceClassList);

        commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, s);
        // new Handler() binds to the calling thread's looper, and the callers are click listeners
        // on the UI thread. The rebuild and the add-card update run 100 ms later on that looper.
        Handler handlermain = new Handler();
        handlermain.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
                displaybottomview();

            }
        }, 100);
    }


    /**
     * Returns the latest weight date in Constants.DATE_FORMAT. The helper's first element is
     * parsed as yyyy-MM-dd and its second as yyyy-MM-dd HH:mm:ss; only the date is returned. If
     * both are empty the empty date comes back unchanged; a failed date parse returns the raw
     * date.
     */
    private String getWeightMeasurementDateTime() {

        String mDate = "";
        String mTime = "";

        String[] result = gewichtDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        // The || sends a date-only or time-only result into the block as well; parsing the empty
        // part then throws a ParseException, which is logged.
        if (!mDate.equals("") || !mTime.equals("")) {
            // Pattern for the stored date part. The result is reformatted with the user-chosen
            // Constants.DATE_FORMAT.
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                // A Constants.TIME_FORMAT starting with 24 gives HH:mm, so 14:05 stays 14:05. One
                // starting with 12 gives hh:mm a, so it shows 02:05 with the locale's PM marker.
                // Any other setting keeps the full yyyy-MM-dd HH:mm:ss pattern.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Same parsing as getWeightMeasurementDateTime, but returns the time. If the date fails to
     * parse the time step is never reached and the raw stored timestamp is returned; if both are
     * empty it returns the empty time.
     */
    private String getWeightMeasurementTime() {

        String mDate = "";
        String mTime = "";

        String[] result = gewichtDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        // Either part being non-empty is enough to try parsing; a failure anywhere stops at the
        // first bad part.
        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mTime;

    }

    /**
     * Returns the latest water date from waterDataHelper in Constants.DATE_FORMAT, with the same
     * parsing and fallbacks as the weight date getter. Only the date part is returned.
     */
    private String getWaterMeasurtementDateTime() {

        String mDate = "";
        String mTime = "";

        String[] result = waterDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Returns the latest temperature date in Constants.DATE_FORMAT, with the same parsing and
     * fallbacks as the weight date getter.
     */
    private String getTempretureMeasurementDate() {

        String mDate = "";
        String mTime = "";

        String[] result = tempretureDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Returns the latest temperature time formatted per Constants.TIME_FORMAT; a bad date leaves
     * the raw timestamp, as in getWeightMeasurementTime.
     */
    private String getTempretureMeasurementTime() {

        String mDate = "";
        String mTime = "";

        String[] result = tempretureDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mTime;

    }

    /**
     * Returns the latest blood pressure date in Constants.DATE_FORMAT, using the same steps and
     * fallbacks as the weight date getter.
     */
    private String getBloodPressureMeasurementDateTime() {

        String mDate = "";
        String mTime = "";

        String[] result = blutDruckDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Returns the latest blood pressure time per Constants.TIME_FORMAT, with the same fallbacks as
     * getWeightMeasurementTime.
     */
    private String getBloodPressureMeasurementTime() {

        String mDate = "";
        String mTime = "";

        String[] result = blutDruckDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mTime;

    }


    /**
     * Switches the shared adapter between edit and normal mode and reloads it with filteredListData. The
     * adapter must already exist.
     */
    public void isInEditMode(boolean isInEditMode) {
        // The adapter must already exist, which onCreateView guarantees before any caller can
        // reach this.
        adapter.hideShowItems(isInEditMode);
        adapter.setData(filteredListData);
        adapter.notifyDataSetChanged();
    }

    //---weight
    private Double getWeightData() {
        // Latest weight from the helper as a Double. setWeightDetails unboxes it, so a value must
        // exist whenever a weight date exists.
        return gewichtDataHelper.getUserWeight();
    }

    //---water
    private int getWaterData() {
        // Reads the glass count from wmMeasurements, which is null when today has no water record.
        return wmMeasurements.getGlassesConsumed();
    }

    //----blood pressure
    private int getSystolicValueBP() {

        // Value stored under the key sys. setBloodPressureDetails shows a 0 as a dash.
        return blutDruckDataHelper.getUserData("sys");
    }

    /**
     * Value stored under the key dia; a 0 is likewise shown as a dash.
     */
    private int getDiastolicValueBP() {

        return blutDruckDataHelper.getUserData("dia");

    }

    //activity sensor
    private void setActivitySensorLastMeasurement() {
        // Queries the activity helper with the current timestamp in yyyy-MM-dd HH:mm:ss and keeps
        // the first entry, or null for a null or empty list. setActivityDetails calls it again so
        // the card reads a fresh measurement.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        // The first and last arguments are passed through as they are; only the first element of
        // the result is used.
        ArrayList<ASMeasurement> asMeasurements = activitySensorDataHelper.getActivityMeasurmentListByMeasurementDate(-1, formattedDate, 1);
        if (asMeasurements != null && asMeasurements.size() > 0) {

            asMeasurement = asMeasurements.get(0);
        } else {
            asMeasurement = null;
        }
    }

    /**
     * Reformats asMeasurement's date from yyyy-MM-dd to Constants.DATE_FORMAT. Returns empty when
     * there is no measurement, and the raw date, which may be null, when the date is null, empty
     * or fails to parse.
     */
    private String getActivityMeasurementDate() {

        String str = "";
        if (asMeasurement != null) {
            String mDate = asMeasurement.getMeasurementDate();
            str = mDate;
            if (mDate != null && !mDate.equals("")) {
                SimpleDateFormat df1 = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault());
                Date dateMeasurement;

                try {
                    dateMeasurement = df1.parse(mDate);
                    SimpleDateFormat df2 = new SimpleDateFormat(
                            Constants.DATE_FORMAT, Locale.getDefault());
                    String dateText = df2.format(dateMeasurement);
                    mDate = dateText;
                    str = mDate;

                } catch (ParseException e) {
                    Log.e(TAG, "setDateAndTime()", e);
                }
            }
        }

        return str;

    }

    /**
     * Empty without a measurement, -- for zero or negative steps, otherwise the grouped count from
     * newDecimalFormatActivity, so 8421 shows as 8,421 in an English locale.
     */
    private String getTotalSteps() {
        String str = "";

        if (asMeasurement != null) {
            int steps = asMeasurement.getTotalSteps();

            if (steps > 0) {

                str = newDecimalFormatActivity.format(steps);
            } else {
                str = "--";
            }
        }

        return str;
    }

    /**
     * Distance rounded to two decimals in km or miles, per Constants.METRIC_FORMAT: 3.456 gives
     * round(345.6) = 346, then 3.46. Needs asMeasurement to be non-null.
     */
    private Double getTotalDistance() {
        Double distance = null;
        // Only an exact match with Constants.METRIC selects kilometres; every other setting uses
        // miles.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            distance = Double.valueOf(String.valueOf(Math.round(asMeasurement.getTotalDistanceKm() * 100.0) / 100.0));
        } else {
            distance = Double.valueOf(String.valueOf(Math.round(asMeasurement.getTotalDistanceMiles() * 100.0) / 100.0));
        }

        return distance;
    }

    /**
     * Queries sleep with today's date alone (yyyy-MM-dd, no time), unlike the other loaders, and
     * keeps the first entry or null.
     */
    private void setSleepLastMeasurement() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        // A null or empty list leaves sleepMeasurements null, which makes getSleepMeasurementDate
        // return empty and the card show its placeholder.
        ArrayList<SleepMeasurements> sleepMeasurements1 = sleepDataHelper.getSleepMeasurmentListByMeasurementDate(-1, formattedDate, 1);

        if (sleepMeasurements1 != null && sleepMeasurements1.size() > 0) {
            sleepMeasurements = sleepMeasurements1.get(0);

        } else {
            sleepMeasurements = null;
        }
    }

    /**
     * Takes the last pulse measurement for Constants.USER_ID straight from the helper; unlike the
     * other loaders, it does not query by date.
     */
    private void setPulseLastMeasurement() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        // May be null; setPulseDetails has a separate branch for a stored date with no
        // measurement.
        poMeasurements = pulseDataHelper.getLastPOMeasurementByUserId(Constants.USER_ID);
    }


    /**
     * Sets the tempreture last measurement.
     */
    private void setTempretureLastMeasurement() {
        // Uses the current timestamp in yyyy-MM-dd HH:mm:ss as the query date, like the activity
        // and water loaders.
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = dateFormatter.format(currentCal.getTime());

        // Keeps the first entry of the helper's list, or null for a null or empty list.
        ArrayList<TemperatureMeasurements> tmList = tempretureDataHelper.getTemperatureListByMeasurementDate(-1, date, 1);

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
        // Uses the current timestamp, in the same format as the activity and temperature loaders,
        // as the query date.
        Calendar currentCal = Calendar.getInstance();
        SimpleDateFormat dateFormatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = dateFormatter.format(currentCal.getTime());

        ArrayList<WaterMeasurements> waterMeasuremntList = waterDataHelper.getWaterListByMeasurementDate(-1, date, 1);

        if (waterMeasuremntList != null && waterMeasuremntList.size() > 0) {
            // The latest record is kept only if it falls on today's calendar day; the check below
            // decides.
            wmMeasurements = waterMeasuremntList.get(0);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date currentDate = new Date();
            Date previousDate = null;
            try {
                previousDate = sdf.parse(wmMeasurements.getMeasurementDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Both instants are cut to local midnight before comparing, so a record at 23:50
            // yesterday is dropped when checked at 08:00 today, while one at 00:10 today is kept.
            Calendar cal = Calendar.getInstance();
            cal.setTime(currentDate);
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

            // Equal midnights mean the same day; otherwise wmMeasurements becomes null and the
            // card shows no total for today.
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
     * Returns only the first element of the pulse helper's result, reformatted from yyyy-MM-dd to
     * Constants.DATE_FORMAT. An empty date is returned as it is, and a parse failure returns the
     * raw string.
     */
    private String getPulseMeasurementDateTime() {
        /* get date time */
        String date = pulseDataHelper.getUserDateTime()[0];

        // Only the date decides here, unlike the weight getters that also try when just the time
        // is present.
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
     * Returns the pulse time formatted per Constants.TIME_FORMAT, as in the weight getters. The
     * date is parsed first, so a bad date leaves the time raw.
     */
    private String getPulseMeasurementTime() {
        /* get date time */
        String[] userDateTime = pulseDataHelper.getUserDateTime();
        String date = userDateTime[0];

        String time = userDateTime[1];

        // Entered when either part is non-empty; an empty part makes its parse throw, which is
        // logged.
        if (!date.equals("") || !time.equals("")) {
            SimpleDateFormat yearDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                Date dtDate = yearDateFormat.parse(date);
                SimpleDateFormat resultDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                date = resultDate.format(dtDate);

                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date dtTime = df.parse(time);
                // Unlike the weight getters, a TIME_FORMAT that starts with neither 24 nor 12
                // keeps the full yyyy-MM-dd HH:mm:ss form, because df still holds that pattern.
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
     * Reformats sleepMeasurements' date to Constants.DATE_FORMAT. Returns empty without a
     * measurement, and the raw date, which may be null, when it is null, empty or fails to parse.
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
     * Passes the total sleep value to Utilities.convertMinutesIntoHour; the result fills the sleep
     * value next to the hours label. Empty without a measurement.
     */
    private String getTotalSleep() {
        String totalSleep = "";
        if (sleepMeasurements != null) {
            totalSleep = com.cydezo.util.Utilities.convertMinutesIntoHour(sleepMeasurements.getTotalSleep(), true);
        }
        return totalSleep;
    }

    /**
     * Passes the same total to Utilities.convertMinutesIntoMinutes for the minutes value. Empty
     * without a measurement.
     */
    private String getTotalMin() {
        String totalSleep = "";
        if (sleepMeasurements != null) {
            totalSleep = com.cydezo.util.Utilities.convertMinutesIntoMinutes(sleepMeasurements.getTotalSleep(), true);
        }
        return totalSleep;
    }

    /**
     * Lets the adapter rebuild the lists from storage, then reloads the adapter with the new
     * filteredListData and redraws it.
     */
    public void savePreferences() {
        adapter.savePreferences();

        adapter.setData(filteredListData);
        adapter.notifyDataSetChanged();
    }

    /**
     * True when the weight fragment is currently added. The sibling checks below apply the same
     * rule to their fragments.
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
     * Forwards a result to the first added child screen, in this order: weight, blood pressure,
     * activity, sleep, pulse, temperature, water, profile. At most one screen receives it; with
     * none added the result is only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "OverviewScreenNew :: onActivityResult");
        // Because the start*Screen methods replace these fields, the checks look at the most
        // recently pushed instance of each screen.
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
     * Shows a non-cancelable alert with the select-category message and a single OK button that
     * closes it.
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
        // Non-cancelable, so only the OK button closes it; back presses and outside taps are
        // ignored.
        builder.setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Restores the active user id, refreshes when asked to, opens any screen requested through
     * Constants flags, resets the scale transfer mode and registers for bus events. Registering
     * here pairs with unregistering in onPause, so events arrive only while resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The active user id is kept in the private preferences file UserActiveIdApp under the key
        // UserActiveId.
        SharedPreferences userPref = getActivity().getSharedPreferences("UserActiveIdApp", Context.MODE_PRIVATE);
        String currentActiveUserId = userPref.getString("UserActiveId", "");
        // When USER_ID equals 10 it is replaced by the stored UserActiveId. The preference must
        // then hold a number, because Integer.parseInt throws NumberFormatException on empty or
        // other text.
        if (Constants.USER_ID == 10) {
            Constants.USER_ID = Integer.parseInt(currentActiveUserId);
        }
        if (getActivity() != null) {
            isFirstTimeLiveWeight = true;
            // Both flags are cleared before refreshView, so a later resume does not rebuild again;
            // only isRequireToRefresh also redraws the toolbar.
            if (Constants.isFromLiveWeightScreen || isRequireToRefresh) {
                if (OverviewScreenNew.isRequireToRefresh) {
                    displayToolbar();
                }

                Constants.isFromLiveWeightScreen = false;
                OverviewScreenNew.isRequireToRefresh = false;
                refreshView();
            }
            // Runs on every resume, after any refresh, so a screen requested from elsewhere opens
            // on top of the updated overview.
            openSelectedScreen();
            PackageManager pm =
                    getActivity().getPackageManager();
            // Bluetooth LE support is checked again on each resume, since mBleApi may still be
            // null from onCreateView.
            boolean isBLE = pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (isBLE) {
                try {
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                        mBleApi.updateTrustedList();
                    }
                    // Mode 0 is applied on every resume once a BleApi instance exists, including
                    // one obtained just above.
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

    /**
     * Sets the scale and AS80 transfer modes back to 0 and stops bus delivery, so no event handler
     * of this fragment runs while it is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Each mode is reset only when a BleApi instance exists.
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
     * Handles one navigation request set elsewhere through Constants. The first true flag, in the
     * order scale, activity, blood pressure, pulse, temperature, water, is cleared and its screen
     * pushed; any other set flags stay set for later resumes.
     */
    private void openSelectedScreen() {
        // Each flag is cleared before navigating, so returning to this screen does not open the
        // same screen again.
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
     * Both branches end with a new ActivityFragmentNew, so every call pushes a fresh instance, and
     * the field then points to it for the visibility checks.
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

    /**
     * Same pattern as startActivityScreen: every call pushes a fresh BloodPressureFragmentNew and
     * keeps it in the field.
     */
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

    /**
     * Same pattern: every call pushes a fresh WeightFragmentNew and keeps it in the field.
     */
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

    /**
     * Same pattern: every call pushes a fresh PulseFragmentNew and keeps it in the field.
     */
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

    /**
     * Same pattern: every call pushes a fresh TemperatureFragmentNew and keeps it in the field.
     */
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

    /**
     * Same pattern: every call pushes a fresh WaterFragmentNew and keeps it in the field.
     */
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
     * Clears isFirstTimeLiveWeight on the UI thread at the first live-weight event; later events
     * find it already false. Skipped while detached.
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

    /**
     * Sets isFirstTimeLiveWeight back to true on the UI thread, so the next live-weight event
     * counts as a first one again.
     */
    @Subscribe
    public void onMeasurementReceived(MeasurementReceived event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFirstTimeLiveWeight = true;
            }
        });
    }

    /**
     * Same reset as onMeasurementReceived, done when a measurement completes.
     */
    @Subscribe
    public void onMeasurementFinished(MeasurementCompleted event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isFirstTimeLiveWeight = true;

            }
        });
    }


    /**
     * Rebuilds the list on the UI thread only when the event carries at least one measurement id;
     * a null or empty id list is ignored.
     */
    @Subscribe
    public void onMeasurementInserted(final MeasurementInsert event) {
        getActivity().runOnUiThread(new

                                            Runnable() {

                                                public void run() {
                                                    // The id list is checked inside the posted task, at
                                                    // run time.
                                                    if ((event.getMeasurementId() != null
                                                            && event.getMeasurementId().size() > 0)) {
                                                        refreshView();
                                                    }
                                                }
                                            });

    }


    /**
     * Handles a scan that found another scale. On the UI thread it walks BleApi.allScaleList for
     * entries that are in range, trusted and without the pairing bit, may pick a new scale, and if
     * it did, disconnects and connects to that one.
     */
    @Subscribe
    public void connectToNearestScale(AnotherScaleFound scaleFound) {
        log.debug("connectToNearestScale-->AnotherScaleFound:: Device Name : " + scaleFound.getDevice().getName() + " : Device Address : " + scaleFound.getDevice().getAddress());
        log.debug("connectToNearestScale-->AnotherScaleFound:: BleApi.allScaleList Size : " + BleApi.allScaleList.size());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean scaleFoundStatus = false;
                // Entries that are null or have no UDID are skipped before any field is read.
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
                        // Only in-range, trusted scales whose pairing bit is clear are candidates.
                        if (scale.isInRange() && scale.isTrusted() && !scale.isPairingBit()) {
                            Log.d(TAG, "Scanned List: UDID->" + scale.getUdid() + " == RSSI->" + scale.getRssi());
                            Log.d(TAG, "UDID->" + scaleToConnect.getUdid() + " == RSSI->" + scaleToConnect.getRssi());
                            // A candidate replaces scaleToConnect only if it has a different UDID
                            // and either no scale is chosen yet or it has a strictly higher
                            // getRssi() value. Later entries are compared against the updated
                            // choice, so with a current -80 and candidates -70 then -60, the loop
                            // ends holding -60.
                            if (!scale.getUdid().equals(scaleToConnect.getUdid()) && (scaleToConnect.getUdid() == null || scale.getRssi() > scaleToConnect.getRssi())) {
                                scaleToConnect = scale;
                                // The device at the chosen entry's own address, not the one
                                // carried by the event, which may be another scale.
                                scaleToConnect.setBluetoothDevice(((BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(scaleToConnect.getUdid()));
                                scaleFoundStatus = true;
                            }
                        }
                    }
                }
                log.debug("connectToNearestScale-->scaleFound : " + scaleFoundStatus);
                // Nothing happens when the walk kept the earlier choice, so an existing connection
                // to the same scale stays up.
                if (scaleFoundStatus) {
                    mBleApi.forceDisconnect();
                    mBleApi.forceConnect(scaleToConnect.getBluetoothDevice());
                }
            }
        });
    }

    /**
     * Rebuilds the list on the UI thread after an activity sensor transfer event, if the fragment
     * is still attached.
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

    /**
     * Single entry point for rebuilding: on the UI thread it reruns initializeLists and reloads
     * the adapter. It returns at once when detached. If initializeLists throws, the error is
     * logged and the adapter keeps its previous data.
     */
    private void refreshView() {
        // The check runs before posting; the posted task itself does not check again.
        if (getActivity() == null) {
            return;
        }

        // Posting keeps all list and adapter changes on the UI thread, even when called from bus
        // threads.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    initializeLists();
                    adapter.setData(filteredListData);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    log.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reacts to data changes reported elsewhere. A settings change rebuilds the activity number
     * format, and each flagged data type unhides its card if it was hidden. Any flag triggers a
     * refresh.
     */
    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
        boolean update = false;
        int hdCategoryStausIndex = 0;
        // Only the activity format is rotated; the weight formats are not rebuilt here.
        if (event.isSettingsUpdated()) {
            initDecimalFormatForActivity(false);
            update = true;
        }
        // Walks hiddenCategories from the end because hideDataStoreFilterData removes the entry at
        // the current index; a removal shifts only later entries, which were already visited.
        for (hdCategoryStausIndex = hiddenCategories.size() - 1; hdCategoryStausIndex >= 0; hdCategoryStausIndex--) {
            if (event.isTemperatureDataUpdated()) {
                boolean btnStaus = "Temperature".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                    continue;
                }
            }
            System.out.println("hdCategoryStausIndex" + hdCategoryStausIndex);

            if (event.isBloodPressureDataUpdated()) {
                boolean btnStaus = "BloodPressure".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                    continue;
                }
            }

            if (event.isActivityDataUpdated()) {
                boolean btnStaus = "Activity".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                    continue;
                }
            }

            if (event.isScaleDataUpdated()) {
                boolean btnStaus = "Scale".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                    continue;
                }
            }

            // A glucose update unhides no card; it only counts toward the refresh below.
            if (event.isGlucoseDataUpdated()) {
            }

            if (event.isPulseDataUpdated()) {
                boolean btnStaus = "PulseOximeter".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                    continue;
                }
            }

            if (event.isSleepDataUpdated()) {
                boolean btnStaus = "Sleep".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                    continue;
                }
            }
        }
        // Any flagged data type forces a refresh.
        update = event.isActivityDataUpdated() ? true : update;
        update = event.isTemperatureDataUpdated() ? true : update;
        update = event.isBloodPressureDataUpdated() ? true : update;
        update = event.isGlucoseDataUpdated() ? true : update;
        update = event.isScaleDataUpdated() ? true : update;
        update = event.isSleepDataUpdated() ? true : update;
        update = event.isPulseDataUpdated() ? true : update;

        // hideDataStoreFilterData has already queued a refresh for each card it unhid, so several
        // rebuilds may run for one event.
        if (update) {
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


    /**
     * Describes one overview card. The int constants are the RecyclerView view types that
     * getViewType returns for each name.
     */
    private static class DeviceClassHFY implements Comparable<DeviceClassHFY> {
        /**
         * These values are the view types onCreateViewHolder checks; getViewType maps the stored
         * name strings to them.
         */
        public static final int WEIGHT = 0;
        public static final int BLOODPRESSURE = 1;
        public static final int BLOODGLUCOSE = 2;
        public static final int ACTIVITY = 3;
        public static final int SLEEP = 4;
        public static final int PULSE = 5;
        public static final int TEMPRETURE = 6;
        public static final int WATER = 7;

        /**
         * Type for the none entry, for which onCreateViewHolder builds no holder.
         */
        public static final int NONE = 8;

        /**
         * Name as saved in the configuration JSON. getViewType matches it exactly, but the checks
         * against none elsewhere ignore case.
         */
        private String name;
        /**
         * True for visible cards, false for hidden ones. onBindViewHolder uses it to decide
         * whether a tap opens the screen or unhides the card.
         */
        private boolean showDevice;
        /**
         * Display position used for sorting and saved in the JSON.
         */
        private int index;

        @Override
        public String toString() {
            return "DeviceClassHFY{" +
                    "name='" + name + '\'' +
                    ", showDevice=" + showDevice +
                    ", index=" + index +
                    '}';
        }

        /**
         * Builds a card with all three fields set; initializeLists instead uses the empty
         * constructor and the setters.
         */
        public DeviceClassHFY(String name, boolean showDevice, int index) {
            this.name = name;
            this.showDevice = showDevice;
            this.index = index;
        }

        public DeviceClassHFY() {

        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isShowDevice() {
            return showDevice;
        }

        public void setShowDevice(boolean showDevice) {
            this.showDevice = showDevice;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Exact-case lookup: Scale gives WEIGHT (0) and none gives NONE (8). Any other name, such
         * as None with a capital, gives -1.
         */
        public int getViewType() {
            if (name.equals("Scale")) {
                return WEIGHT;
            } else if (name.equals("BloodPressure")) {
                return BLOODPRESSURE;
            } else if (name.equals("BloodGlucose")) {
                return BLOODGLUCOSE;
            } else if (name.equals("Activity")) {
                return ACTIVITY;
            } else if (name.equals("Sleep")) {
                return SLEEP;
            } else if (name.equals("PulseOximeter")) {
                return PULSE;
            } else if (name.equals("Temperature")) {
                return TEMPRETURE;
            } else if (name.equals("Water")) {
                return WATER;
            } else if (name.equals("none")) {
                return NONE;
            } else {
                return -1;
            }
        }

        /*
         * Orders items by their index
         */
        @Override
        public int compareTo(DeviceClassHFY deviceClassHFY) {
            // Ascending by index through subtraction: index 2 compared with 5 gives -3, so 2 sorts
            // first.
            return (this.index - deviceClassHFY.index);
        }


    }

    /**
     * Colors the action bar, the status bar (API 21 and later) and the drawer header after the
     * first card's name. An empty list changes nothing, and exceptions are printed and not passed
     * on. For example, Sleep first gives hfy_sleep on all three.
     */
    public void setStatusBarColor(ArrayList<DeviceClassHFY> filteredListData) throws Exception {
        try {
            // Only the first card decides the colors; the order of the list therefore sets the
            // theme.
            if (filteredListData.size() > 0) {
                if (filteredListData.get(0).getName().equals("PulseOximeter")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_pulse);
                } else if (filteredListData.get(0).getName().equals("Activity")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_activity)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_activity));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_activity);
                } else if (filteredListData.get(0).getName().equals("BloodPressure")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_bloodpressure)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_bloodpressure));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_bloodpressure);
                } else if (filteredListData.get(0).getName().equals("Scale")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_weight)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_weight));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_weight);
                } else if (filteredListData.get(0).getName().equals("Sleep")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_sleep)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_sleep));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_sleep);
                } else if (filteredListData.get(0).getName().equals("Temperature")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_temp));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_temp);
                } else if (filteredListData.get(0).getName().equals("Water")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_water)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_water));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_water);
                } else {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    // A name outside the listed ones uses the pulse color for the bars but the
                    // blood pressure color for the drawer header.
                    drawerRel.setBackgroundResource(R.color.hfy_bloodpressure);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /****
     * Adapter class for the overview list
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {
        /**
         * Binds DeviceClassHFY cards to per-category holders. data is its own list, refilled by
         * setData from filteredListData or hiddenCategories, while the card objects are shared
         * with those lists. Each bind stores its holder in the outer static field for that type,
         * and the set and default methods render through those fields.
         */
        private View cardView = null;
        private final OnStartDragListener mDragStartListener;
        private RelativeLayout addMesurementLayout;
        /**
         * Shared swipe layout reference reused by the weight, blood pressure and activity
         * branches; the sleep, pulse, temperature and water branches use a local variable instead.
         */
        SwipeHorizontalMenuLayout itemView;

        /**
         * Copies the given list's entries into data, so later changes to the source list show only
         * after setData.
         */
        public DataListAdapter(Context context, ArrayList<DeviceClassHFY> data, OnStartDragListener dragListener) {
            this.data = new ArrayList<>();
            this.data.addAll(data);
            mDragStartListener = dragListener;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Each card's view type comes from its name, so the configuration name decides which
         * layout is used.
         */
        @Override
        public int getItemViewType(int position) {
            return data.get(position).getViewType();
        }

        public DeviceClassHFY getItem(int position) {
            return data.get(position);
        }

        /**
         * Inflates the layout for the card type and wraps it in the matching holder. No holder is
         * built for other view types.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Each branch also keeps the inflated view in cardView, which is replaced by every
            // later creation.
            if (viewType == DeviceClassHFY.WEIGHT) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_weight_main, parent, false);
                holder = new WeightViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.BLOODPRESSURE) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_bloodpressure_main, parent, false);
                holder = new BloodpressureViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.BLOODGLUCOSE) {

            } else if (viewType == DeviceClassHFY.ACTIVITY) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_activity_main, parent, false);
                holder = new ActivityViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.SLEEP) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_sleep_main, parent, false);
                holder = new SleepViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.PULSE) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_pulse_main, parent, false);
                holder = new PulseViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.TEMPRETURE) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_temperature_main, parent, false);
                holder = new TempretureViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.WATER) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_water_main, parent, false);
                holder = new WaterViewHolder(cardView);
            }
            return holder;
        }

        /**
         * One branch per card type, each with the same steps: keep the holder in its static field,
         * set the chkHashMap flag, attach long-press drag, tap and remove listeners, allow swiping
         * only for a visible card when more than one card is listed, then fill the card from the
         * latest readings or a placeholder.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseviewHolder, final int position) {
            if (getItemViewType(position) == DeviceClassHFY.WEIGHT) {
                // Assigned first because setWeightDetails and setDefaultValueForWeight write
                // through this field.
                weightViewHolder = (WeightViewHolder) baseviewHolder;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("weight", true);
                }
                // A long press vibrates for 50 ms if a vibrator exists and starts a drag through
                // the fragment's ItemTouchHelper. isEditModeChanged is true only while this
                // handler runs.
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(weightViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // A tap on a visible card resets the scale transfer mode, opens the weight screen
                // and refreshes the options menu 200 ms later. A tap on a hidden card, shown while
                // the adapter lists hiddenCategories, unhides it, with position as its index in
                // that list.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {
                                if (mBleApi != null)
                                    mBleApi.setScaleDataTransferMode(0);
                                ((HFYAppCompatActivity) getActivity()).pushFrg(weightFragmentNew);
                                // The options menu is rebuilt on the main looper 200 ms after the
                                // push, once the pushed screen is being shown.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (weightViewHolder.lblWeightMeasurementDateTime != null) {
                                String sMeasurementDate = weightViewHolder.lblWeightMeasurementDateTime.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }

                            if (weightViewHolder.lblWeightMeasurementTime != null) {
                                String sMeasurementTime = weightViewHolder.lblWeightMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }
                            }
                        }
                    }
                };


                // The remove action hides the card at this position and redraws the add card at
                // once, in addition to the delayed redraw that removeDeviceClass schedules.
                weightViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 0);
                        displaybottomview();
                    }
                });


                // Long press and tap are set on both the root layout and the module icon, so
                // either area starts a drag or opens the screen.
                weightViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                weightViewHolder.ivModule.setOnLongClickListener(longClickListener);
                weightViewHolder.ivModule.setOnClickListener(clickListener);
                weightViewHolder.rootLayout.setOnClickListener(clickListener);

                Log.d("SIZEFILTERDATA", "" + filteredListData.size());


                // Swipe stays off for a sole card and for hidden cards, so the last visible card
                // cannot be swiped.
                if (getItem(position).isShowDevice()) {
                    if (filteredListData.size() > 1) {
                        itemView = (SwipeHorizontalMenuLayout) weightViewHolder.itemView;
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView = (SwipeHorizontalMenuLayout) weightViewHolder.itemView;
                        itemView.setSwipeEnable(false);
                    }

                    setWeightDetails();
                } else {
                    itemView = (SwipeHorizontalMenuLayout) weightViewHolder.itemView;
                    itemView.setSwipeEnable(false);
                    setDefaultValueForWeight();
                }
            } else if (getItemViewType(position) == DeviceClassHFY.BLOODPRESSURE) {
                // Same steps as the weight branch; here a tap on a visible card also forces a BLE
                // disconnect before opening the blood pressure screen.
                bloodpressureViewHolder = (BloodpressureViewHolder) baseviewHolder;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("bloodpressure", true);
                }
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(bloodpressureViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // Tap handling as in the weight branch, plus mBleApi.forceDisconnect before the
                // push.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {
                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(bloodPressureFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (bloodpressureViewHolder.lblBloodpressureMeasurementDateTime != null) {
                                String sMeasurementDate = bloodpressureViewHolder.lblBloodpressureMeasurementDateTime.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }

                            if (bloodpressureViewHolder.lblBloodpressureMeasurementTime != null) {
                                String sMeasurementTime = bloodpressureViewHolder.lblBloodpressureMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }
                            }
                        }
                    }
                };


                // Removing goes through removeDeviceClass, which redraws the add card after its
                // delay; unlike the weight branch, there is no immediate redraw here.
                bloodpressureViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 1);
                    }
                });


                bloodpressureViewHolder.ivModule.setOnLongClickListener(longClickListener);
                bloodpressureViewHolder.rootLayout.setOnLongClickListener(longClickListener);

                bloodpressureViewHolder.ivModule.setOnClickListener(clickListener);

                bloodpressureViewHolder.rootLayout.setOnClickListener(clickListener);


                // For a visible card the details are filled first and the swipe setting follows; a
                // hidden card gets the placeholder with swiping off.
                if (getItem(position).isShowDevice()) {
                    setBloodPressureDetails();
                    if (filteredListData.size() > 1) {
                        Log.d("bloodpressureViewHolder", getItem(position).isShowDevice() + "name true" + getItem(position).getName());
                        itemView = (SwipeHorizontalMenuLayout) bloodpressureViewHolder.itemView;
                        itemView.setSwipeEnable(true);
                    } else {
                        Log.d("bloodpressureViewHolder", getItem(position).isShowDevice() + "name false" + getItem(position).getName());
                        itemView = (SwipeHorizontalMenuLayout) bloodpressureViewHolder.itemView;
                        itemView.setSwipeEnable(false);
                    }
                } else {
                    setDefaultValueForBloodPressure();

                    itemView = (SwipeHorizontalMenuLayout) bloodpressureViewHolder.itemView;
                    itemView.setSwipeEnable(false);

                }
            } else if (getItemViewType(position) == DeviceClassHFY.ACTIVITY) {
                // Same steps as the blood pressure branch, opening the activity screen.
                activityViewHolder = (ActivityViewHolder) baseviewHolder;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("activity", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(activityViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // A visible card's tap disconnects BLE and opens the activity screen; a hidden
                // card's tap unhides it.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(activityFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }
                        if (Constants.isEditModeChanged) {
                            if (activityViewHolder.lblActivityMeasurementDate != null) {
                                String sMeasurementDate = activityViewHolder.lblActivityMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                        }
                    }
                };


                activityViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 3);
                    }
                });

                activityViewHolder.ivModule.setOnLongClickListener(longClickListener);
                activityViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                activityViewHolder.ivModule.setOnClickListener(clickListener);
                activityViewHolder.rootLayout.setOnClickListener(clickListener);

                // setActivityDetails reloads the activity measurement itself, so this bind shows
                // the newest stored activity.
                if (getItem(position).isShowDevice()) {

                    setActivityDetails();
                    if (filteredListData.size() > 1) {
                        itemView = (SwipeHorizontalMenuLayout) activityViewHolder.itemView;
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView = (SwipeHorizontalMenuLayout) activityViewHolder.itemView;
                        itemView.setSwipeEnable(false);
                    }


                } else {
                    itemView = (SwipeHorizontalMenuLayout) activityViewHolder.itemView;
                    itemView.setSwipeEnable(false);
                    setDefaultValueForActivity();

                }
            } else if (getItemViewType(position) == DeviceClassHFY.SLEEP) {
                // Same steps as the activity branch, opening the sleep screen.
                sleepViewHolder = (SleepViewHolder) baseviewHolder;
                // The swipe layout is captured in a final local here instead of the adapter's
                // shared itemView field.
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) sleepViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("sleep", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(sleepViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // Same tap handling as the other branches: open the sleep screen when visible,
                // unhide when hidden.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(sleepFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }
                        if (Constants.isEditModeChanged) {
                            if (sleepViewHolder.lblSleepMeasurementDate != null) {
                                String sMeasurementDate = sleepViewHolder.lblSleepMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                        }
                    }
                };


                sleepViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 4);
                    }
                });

                sleepViewHolder.ivModule.setOnLongClickListener(longClickListener);
                sleepViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                sleepViewHolder.ivModule.setOnClickListener(clickListener);
                sleepViewHolder.rootLayout.setOnClickListener(clickListener);


                // setSleepDetails reloads the sleep measurement before showing it.
                if (getItem(position).isShowDevice()) {


                    setSleepDetails();
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }

                } else {
                    itemView.setSwipeEnable(false);
                    setDefaultValueForSleep();

                }
            } else if (getItemViewType(position) == DeviceClassHFY.PULSE) {
                // Same steps as the sleep branch, opening the pulse screen.
                pulseViewHolder = (PulseViewHolder) baseviewHolder;
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) pulseViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("pulse", true);
                }
                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(pulseViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // A visible card's tap disconnects BLE and opens the pulse screen; a hidden card's
                // tap unhides it.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(pulseFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (pulseViewHolder.lblPulseMeasurementDate != null) {
                                String sMeasurementDate = pulseViewHolder.lblPulseMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                            if (pulseViewHolder.lblPulseMeasurementTime != null) {
                                String sMeasurementTime = pulseViewHolder.lblPulseMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }

                            }

                        }
                    }
                };


                pulseViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 5);
                    }
                });


                pulseViewHolder.ivModule.setOnLongClickListener(longClickListener);
                pulseViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                pulseViewHolder.ivModule.setOnClickListener(clickListener);
                pulseViewHolder.rootLayout.setOnClickListener(clickListener);

                // setPulseDetails reloads the last pulse measurement before showing it.
                if (getItem(position).isShowDevice()) {
                    setPulseDetails();
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }
                } else {
                    itemView.setSwipeEnable(false);
                    setDefaultValueForPulse();

                }
            } else if (getItemViewType(position) == DeviceClassHFY.TEMPRETURE) {
                // Same steps as the sleep branch, opening the temperature screen.
                tempretureViewHolder = (TempretureViewHolder) baseviewHolder;
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) tempretureViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("temperature", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(tempretureViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // A visible card's tap disconnects BLE and opens the temperature screen; a hidden
                // card's tap unhides it.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {

                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(temperatureFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }

                        if (Constants.isEditModeChanged) {
                            if (tempretureViewHolder.tvTempratureMeasurementDateTime != null) {
                                String sMeasurementDate = tempretureViewHolder.tvTempratureMeasurementDateTime.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }

                            if (tempretureViewHolder.tvTempratureMeasurementTime != null) {
                                String sMeasurementTime = tempretureViewHolder.tvTempratureMeasurementTime.getText().toString();
                                if (sMeasurementTime.equals("")) {

                                }
                            }

                        }
                    }
                };


                tempretureViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 6);
                    }
                });
                tempretureViewHolder.ivModule.setOnLongClickListener(longClickListener);
                tempretureViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                tempretureViewHolder.ivModule.setOnClickListener(clickListener);
                tempretureViewHolder.rootLayout.setOnClickListener(clickListener);


                // The swipe setting is applied before the details here; both only touch this
                // holder.
                if (getItem(position).isShowDevice()) {
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }

                    setTemperatureDetails();

                } else {
                    itemView.setSwipeEnable(false);
                    setDefaultValueForTemperature();


                }

            } else if (getItemViewType(position) == DeviceClassHFY.WATER) {
                // Same steps as the sleep branch, opening the water screen.
                waterViewHolder = (WaterViewHolder) baseviewHolder;
                final SwipeHorizontalMenuLayout itemView = (SwipeHorizontalMenuLayout) waterViewHolder.itemView;
                if (getItem(position).isShowDevice()) {
                    chkHashMap.put("water", true);
                }

                View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        Constants.isEditModeChanged = true;

                        if (Constants.isEditModeChanged) {
                            if (mVibrator != null) {
                                mVibrator.vibrate(50);
                            }
                            mDragStartListener.onStartDrag(waterViewHolder);
                        }
                        Constants.isEditModeChanged = false;
                        return false;
                    }
                };

                // A visible card's tap disconnects BLE and opens the water screen; a hidden card's
                // tap unhides it.
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItem(position).isShowDevice()) {
                            if (!Constants.isEditModeChanged) {
                                if (mBleApi != null) {
                                    mBleApi.setScaleDataTransferMode(0);
                                    mBleApi.forceDisconnect();
                                }
                                ((HFYAppCompatActivity) getActivity()).pushFrg(waterFragmentNew);
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getActivity().invalidateOptionsMenu();
                                    }
                                }, 200);
                            }
                        } else {
                            hideDataStoreFilterData(position);
                        }
                        if (Constants.isEditModeChanged) {
                            if (waterViewHolder.lblWaterMeasurementDate != null) {
                                String sMeasurementDate = waterViewHolder.lblWaterMeasurementDate.getText().toString();
                                if (sMeasurementDate.equals("")) {

                                }
                            }
                        }
                    }
                };


                waterViewHolder.getRemoveDeviceClass().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeDeviceClass(position, 7);
                    }
                });
                waterViewHolder.ivModule.setOnLongClickListener(longClickListener);
                waterViewHolder.rootLayout.setOnLongClickListener(longClickListener);
                waterViewHolder.ivModule.setOnClickListener(clickListener);
                waterViewHolder.rootLayout.setOnClickListener(clickListener);


                // setWaterDetails reloads today's water record before showing it.
                if (getItem(position).isShowDevice()) {
                    setWaterDetails();
                    if (filteredListData.size() > 1) {
                        itemView.setSwipeEnable(true);
                    } else {
                        itemView.setSwipeEnable(false);

                    }

                } else {
                    // A hidden water card uses the variant that hides the total, the date and the
                    // add button.
                    itemView.setSwipeEnable(false);
                    setDefaultValueForWaterForHidecategory();


                }

            }
        }

        /**
         * Cards currently listed; setData replaces its contents in one step.
         */
        private ArrayList<DeviceClassHFY> data = new ArrayList<>();

        /**
         * Placeholder for a weight card with no reading, or a hidden one: dimmed title, value and
         * unit hidden, weightlbl shown and both date texts cleared.
         */
        private void setDefaultValueForWeight() {
            weightViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_weight));
            weightViewHolder.ivModule.setImageResource(R.drawable.ico_scale_whi);
            weightViewHolder.lblWeight.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_scale));
            weightViewHolder.lblWeighttv.setVisibility(View.GONE);
            weightViewHolder.weightlbl.setVisibility(View.VISIBLE);
            weightViewHolder.lblWeight.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            weightViewHolder.lblWeightData.setVisibility(View.GONE);
            weightViewHolder.lblWeightData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            weightViewHolder.lblWeightDataUnit.setVisibility(View.GONE);
            weightViewHolder.lblWeightDataUnit.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            weightViewHolder.lblWeightMeasurementDateTime.setText("");
            weightViewHolder.lblWeightMeasurementTime.setText("");
        }

        /**
         * Placeholder for blood pressure: white title and unit labels stay, values and divider are
         * hidden, bplbl is shown and the dates are cleared.
         */
        private void setDefaultValueForBloodPressure() {
            bloodpressureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_bloodpressure));
            bloodpressureViewHolder.ivModule.setImageResource(R.drawable.ico_heart_whi);
            bloodpressureViewHolder.lblBloodpressure.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_BP));
            bloodpressureViewHolder.lblBloodpressure.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressuretv.setVisibility(View.GONE);
            bloodpressureViewHolder.bplbl.setVisibility(View.VISIBLE);
            bloodpressureViewHolder.lblBloodpressureDataSys.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.viewbp.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataDia.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressureDataUnitSys.setVisibility(View.GONE);
            bloodpressureViewHolder.lblBloodpressureDataUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressureDataUnitDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.mmhg));
            bloodpressureViewHolder.lblBloodpressureDataUnitDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sys));
            bloodpressureViewHolder.lblSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dia));
            bloodpressureViewHolder.lblDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            bloodpressureViewHolder.lblBloodpressureMeasurementDateTime.setText("");
            bloodpressureViewHolder.lblBloodpressureMeasurementTime.setText("");
        }

        /**
         * Placeholder for a visible water card without a measurement date. The total, unit and add
         * button stay visible and today's date is shown, so a first glass can be added from the
         * card.
         */
        private void setDefaultValueForWater() {
            waterViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_water));
            waterViewHolder.ivModule.setImageResource(R.drawable.ico_water_whi);
            waterViewHolder.lblWater.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            waterViewHolder.lblGlassConsume.setVisibility(View.VISIBLE);
            waterViewHolder.lblGlassConsume.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            waterViewHolder.lblWater.setVisibility(View.VISIBLE);
            waterViewHolder.lblWatervalueUnitSys.setVisibility(View.VISIBLE);
            waterViewHolder.waterlbl.setVisibility(View.GONE);
            // The add button is wired here too, so it works even before any water record exists.
            waterViewHolder.imgAddWaterMeasurment.setVisibility(View.VISIBLE);
            waterViewHolder.imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertorUpdateWateRrecord();
                }
            });
            // Show today's date in the display date format
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String inputText;
            Date date = null;
            try {
                // stringFromDate gives yyyy-MM-dd HH:mm:ss. Parsing it with the shorter yyyy-MM-dd
                // pattern reads the leading date and ignores the rest of the text.
                inputText = stringFromDate(new Date(), false);
                date = inputFormat.parse(inputText);
                SimpleDateFormat outputFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String outputText = outputFormat.format(date);
                waterViewHolder.lblWaterMeasurementDate.setText(outputText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hidden water card: total, unit, add button and date are hidden and waterlbl is shown.
         * The date text and click listener are still set, so they are ready if these views are
         * shown again.
         */
        private void setDefaultValueForWaterForHidecategory() {
            waterViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_water));
            waterViewHolder.ivModule.setImageResource(R.drawable.ico_water_whi);
            waterViewHolder.lblWater.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            waterViewHolder.lblGlassConsume.setVisibility(View.GONE);
            waterViewHolder.lblGlassConsume.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            waterViewHolder.lblWater.setVisibility(View.GONE);
            waterViewHolder.waterlbl.setVisibility(View.VISIBLE);
            waterViewHolder.lblWatervalueUnitSys.setVisibility(View.GONE);
            waterViewHolder.imgAddWaterMeasurment.setVisibility(View.GONE);
            waterViewHolder.lblWaterMeasurementDate.setVisibility(View.GONE);
            // The listener is attached even though the button is hidden here.
            waterViewHolder.imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertorUpdateWateRrecord();
                }
            });
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String inputText;
            Date date = null;
            try {
                inputText = stringFromDate(new Date(), false);
                date = inputFormat.parse(inputText);
                SimpleDateFormat outputFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String outputText = outputFormat.format(date);
                waterViewHolder.lblWaterMeasurementDate.setText(outputText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }



        /**
         * Placeholder for temperature: dimmed title, value and unit hidden, templbl shown and both
         * date texts cleared.
         */
        private void setDefaultValueForTemperature() {
            tempretureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_temp));
            tempretureViewHolder.ivModule.setImageResource(R.drawable.ico_temp_whi);
            tempretureViewHolder.lblTempreture.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            tempretureViewHolder.tvTempvalue.setVisibility(View.GONE);
            tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            tempretureViewHolder.templbl.setVisibility(View.VISIBLE);
            tempretureViewHolder.lblSPo2valueUnitSys.setVisibility(View.GONE);
            tempretureViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            tempretureViewHolder.tvTempratureMeasurementDateTime.setText("");
            tempretureViewHolder.tvTempratureMeasurementTime.setText("");
        }
        /**
         * Placeholder for pulse: white title, value and unit hidden, pulselbl shown and both date
         * texts cleared.
         */
        private void setDefaultValueForPulse() {
            pulseViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_pulse));
            pulseViewHolder.ivModule.setImageResource(R.drawable.ico_heart_pulseox_whi);
            pulseViewHolder.lblPulse.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60));
            pulseViewHolder.lblPulse.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            pulseViewHolder.lblSPo2value.setVisibility(View.GONE);
            pulseViewHolder.lblSPo2value.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            pulseViewHolder.lblPulsetv.setVisibility(View.GONE);
            pulseViewHolder.pulselbl.setVisibility(View.VISIBLE);
            pulseViewHolder.lblSPo2valueUnitSys.setVisibility(View.GONE);
            pulseViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            pulseViewHolder.lblPulseMeasurementDate.setText("");
            pulseViewHolder.lblPulseMeasurementTime.setText("");
        }

        /**
         * Clears and refills data from the given list; callers follow with notifyDataSetChanged.
         */
        protected void setData(ArrayList<DeviceClassHFY> data) {
            this.data.clear();
            this.data.addAll(data);
        }

        /**
         * Fills the weight card from weightDate, weightTime and the helper's latest weight, or
         * falls back to the placeholder when the date is null or blank.
         */
        public void setWeightDetails() {
            String date = weightDate;
            String time = weightTime;
            // A date that is only spaces counts as blank and also gives the placeholder.
            if (date != null) {
                if (!date.trim().equals("")) {
                    weightViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_weight));
                    weightViewHolder.ivModule.setImageResource(R.drawable.ico_scale_whi);
                    weightViewHolder.lblWeight.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_scale));
                    weightViewHolder.lblWeight.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    weightViewHolder.lblWeighttv.setVisibility(View.VISIBLE);
                    weightViewHolder.weightlbl.setVisibility(View.GONE);
                    weightViewHolder.lblWeightData.setVisibility(View.VISIBLE);
                    // The weight is read from the helper on every bind, not cached in
                    // initializeLists.
                    double calWeight = getWeightData().doubleValue();
                    weightViewHolder.lblWeightData.setText(String.valueOf(GewichtCalculations.getCulturedNo(getActivity(), calWeight)));
                    weightViewHolder.lblWeightData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    weightViewHolder.lblWeightDataUnit.setVisibility(View.VISIBLE);
                    // The unit label follows Constants.METRIC_FORMAT: kilograms for METRIC, pounds
                    // otherwise.
                    weightViewHolder.lblWeightDataUnit.setText(getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? com.obbetia.connect.healthmanager.core.R.string.Unit_Kg : com.obbetia.connect.healthmanager.core.R.string.Unit_lb));
                    weightViewHolder.lblWeightDataUnit.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    weightViewHolder.lblWeightMeasurementDateTime.setText(date);
                    weightViewHolder.lblWeightMeasurementTime.setText(time);
                } else {
                    setDefaultValueForWeight();
                }
            }
            else {
                setDefaultValueForWeight();
            }
        }

        /**
         * Fills the blood pressure card, or shows the placeholder when bloodDate is null or blank.
         * Systolic and diastolic are read from the helper on each bind.
         */
        public void setBloodPressureDetails() {
            String date = bloodDate;
            String time = bloodTime;
            if (date != null) {
                if (!date.trim().equals("")) {
                    bloodpressureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_bloodpressure));
                    bloodpressureViewHolder.ivModule.setImageResource(R.drawable.ico_heart_whi);
                    bloodpressureViewHolder.bplbl.setVisibility(View.GONE);
                    bloodpressureViewHolder.lblBloodpressure.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_BP));
                    bloodpressureViewHolder.lblBloodpressure.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressuretv.setVisibility(View.VISIBLE);
                    // A 0 shows as a dash, so 0 over 80 displays as - and 80.
                    String value = String.valueOf(getSystolicValueBP());
                    bloodpressureViewHolder.lblBloodpressureDataSys.setVisibility(View.VISIBLE);
                    bloodpressureViewHolder.lblBloodpressureDataSys.setText(value.equals("0") ? "-" : value);
                    bloodpressureViewHolder.lblBloodpressureDataSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.viewbp.setVisibility(View.VISIBLE);
                    String diastolic = String.valueOf(getDiastolicValueBP());
                    bloodpressureViewHolder.lblBloodpressureDataDia.setVisibility(View.VISIBLE);
                    bloodpressureViewHolder.lblBloodpressureDataDia.setText(diastolic.equals("0") ? "-" : diastolic);
                    bloodpressureViewHolder.lblBloodpressureDataDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressureDataUnitSys.setVisibility(View.VISIBLE);
                    bloodpressureViewHolder.lblBloodpressureDataUnitSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.mmhg));
                    bloodpressureViewHolder.lblBloodpressureDataUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressureDataUnitDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.mmhg));
                    bloodpressureViewHolder.lblBloodpressureDataUnitDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sys));
                    bloodpressureViewHolder.lblSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblDia.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.dia));
                    bloodpressureViewHolder.lblDia.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    bloodpressureViewHolder.lblBloodpressureMeasurementDateTime.setText(date);
                    bloodpressureViewHolder.lblBloodpressureMeasurementTime.setText(time);
                } else {
                    setDefaultValueForBloodPressure();
                }
            }
            else {
                setDefaultValueForBloodPressure();
            }
        }


       /**
        * Reloads asMeasurement first so steps and distance are current, while the date shown is
        * activityDate from the last initializeLists. A null or empty date gives the placeholder.
        */
       public void setActivityDetails() {
           setActivitySensorLastMeasurement();
            if (activityDate == null || activityDate.equals("")) {
                setDefaultValueForActivity();
            } else {
                activityViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_activity));
                activityViewHolder.ivModule.setImageResource(R.drawable.ico_activity_whi);
                activityViewHolder.lblActivity.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity));

                activityViewHolder.lblActivitytv.setVisibility(View.VISIBLE);
                activityViewHolder.activitylbl.setVisibility(View.GONE);
                activityViewHolder.lblActivity.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                // getTotalSteps already returns -- for zero steps and a grouped number otherwise.
                String steps = getTotalSteps();
                activityViewHolder.lblActivityData.setVisibility(View.VISIBLE);
                activityViewHolder.lblActivityData.setText(steps.equals("0") ? "--" : steps);
                activityViewHolder.lblActivityData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                activityViewHolder.view.setVisibility(View.VISIBLE);
                activityViewHolder.lblMetricData.setVisibility(View.VISIBLE);
                // Distance in km or miles, passed through GewichtCalculations.getCulturedNo for
                // the user's number style.
                activityViewHolder.lblMetricData.setText(String.valueOf(GewichtCalculations
                        .getCulturedNo(getActivity(), getTotalDistance().doubleValue())));
                activityViewHolder.lblMetricData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                activityViewHolder.lblActivitySteps.setVisibility(View.VISIBLE);

                activityViewHolder.lblActivitySteps.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Steps));
                activityViewHolder.lblActivitySteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                activityViewHolder.lblMatricSteps.setVisibility(View.VISIBLE);
                // The distance label follows Constants.METRIC_FORMAT, like the distance value
                // itself.
                activityViewHolder.lblMatricSteps.setText(getResources().getString(Constants.METRIC_FORMAT.equals
                        (Constants.METRIC) ? com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km : com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile));
                activityViewHolder.lblMatricSteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                activityViewHolder.lblActivityMeasurementDate.setText(activityDate);
            }
        }

        /**
         * Placeholder for activity: dimmed title, all values and labels hidden, activitylbl shown
         * and the date cleared.
         */
        private void setDefaultValueForActivity() {
            activityViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_activity));
            activityViewHolder.ivModule.setImageResource(R.drawable.ico_activity_whi);
            activityViewHolder.lblActivity.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity));
            activityViewHolder.lblActivity.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
            activityViewHolder.lblActivityData.setVisibility(View.GONE);
            activityViewHolder.lblActivitytv.setVisibility(View.GONE);
            activityViewHolder.activitylbl.setVisibility(View.VISIBLE);
            activityViewHolder.lblActivityData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.lblMetricData.setVisibility(View.GONE);
            activityViewHolder.lblMetricData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.view.setVisibility(View.GONE);
            activityViewHolder.lblActivitySteps.setVisibility(View.GONE);
            activityViewHolder.lblActivitySteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.lblMatricSteps.setVisibility(View.GONE);
            activityViewHolder.lblMatricSteps.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            activityViewHolder.lblActivityMeasurementDate.setText("");
        }


        /**
         * Reloads sleepMeasurements, then shows the values from getTotalSleep and getTotalMin.
         * Empty or 0 values show as a dash; a null or empty sleepDate gives the placeholder.
         */
        public void setSleepDetails() {
            setSleepLastMeasurement();
            if (sleepDate == null || sleepDate.equals("")) {
                setDefaultValueForSleep();
            } else {

                sleepViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_sleep));
                sleepViewHolder.ivModule.setImageResource(R.drawable.ico_sleep_whi);
                sleepViewHolder.lblSleep.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep));
                sleepViewHolder.lblSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                sleepViewHolder.lblSleeptv.setVisibility(View.VISIBLE);
                sleepViewHolder.sleeplbl.setVisibility(View.GONE);

                // Both values come from the same total sleep figure through the two Utilities
                // conversions.
                String totalSleep = getTotalSleep();
                String min = getTotalMin();

                sleepViewHolder.lblSleepData.setVisibility(View.VISIBLE);
                sleepViewHolder.tvSleepDataMin.setVisibility(View.VISIBLE);
                // TextUtils.isEmpty treats null and empty the same, so either shows a dash.
                sleepViewHolder.lblSleepData.setText(TextUtils.isEmpty(totalSleep) || totalSleep.equals("0") ? "-" : totalSleep);
                sleepViewHolder.tvSleepDataMin.setText(TextUtils.isEmpty(min) || min.equals("0") ? "-" : min);
                sleepViewHolder.lblSleepData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                sleepViewHolder.tvSleepDataMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                sleepViewHolder.lblTotalSleep.setVisibility(View.VISIBLE);
                sleepViewHolder.tvTotalSleepMin.setVisibility(View.VISIBLE);

                sleepViewHolder.lblTotalSleep.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time_hours));
                sleepViewHolder.tvTotalSleepMin.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Time_Min));
                sleepViewHolder.lblTotalSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                sleepViewHolder.tvTotalSleepMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                sleepViewHolder.lblSleepMeasurementDate.setText(sleepDate);
            }
        }

        /**
         * Placeholder for sleep: white title, values and labels hidden, sleeplbl shown and the
         * date cleared.
         */
        private void setDefaultValueForSleep() {
            sleepViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_sleep));
            sleepViewHolder.ivModule.setImageResource(R.drawable.ico_sleep_whi);
            sleepViewHolder.lblSleep.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep));
            sleepViewHolder.lblSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

            sleepViewHolder.lblSleeptv.setVisibility(View.GONE);
            sleepViewHolder.sleeplbl.setVisibility(View.VISIBLE);

            sleepViewHolder.lblSleepData.setVisibility(View.GONE);
            sleepViewHolder.tvSleepDataMin.setVisibility(View.GONE);
            sleepViewHolder.lblSleepData.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.tvSleepDataMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.lblTotalSleep.setVisibility(View.GONE);
            sleepViewHolder.tvTotalSleepMin.setVisibility(View.GONE);

            sleepViewHolder.lblTotalSleep.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.tvTotalSleepMin.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
            sleepViewHolder.lblSleepMeasurementDate.setText("");
        }
        /**
         * Needs both pulseDate and pulseTime; without either it shows the placeholder. With a
         * stored date but no poMeasurements the card looks active but shows a dash with the
         * percentage unit and no dates.
         */
        public void setPulseDetails() {
            setPulseLastMeasurement();
            // Any of the four conditions sends the card to the placeholder.
            if (pulseDate == null || pulseDate.equals("") || pulseTime == null || pulseTime.equals("")) {
                setDefaultValueForPulse();
            } else if (poMeasurements != null) {
                pulseViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_pulse));
                pulseViewHolder.ivModule.setImageResource(R.drawable.ico_heart_pulseox_whi);
                pulseViewHolder.lblPulse.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60));
                pulseViewHolder.lblPulse.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulsetv.setVisibility(View.VISIBLE);
                pulseViewHolder.pulselbl.setVisibility(View.GONE);
                // The average value from getSPO2AvgVal is shown, with 0 as a dash.
                String spo2Value = poMeasurements.getSPO2AvgVal() + "";
                pulseViewHolder.lblSPo2value.setVisibility(View.VISIBLE);
                pulseViewHolder.lblSPo2value.setText(spo2Value.equals("0") ? "-" : spo2Value);
                pulseViewHolder.lblSPo2value.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                poMeasurements.getPulseAvgVal();
                pulseViewHolder.lblSPo2valueUnitSys.setVisibility(View.VISIBLE);
                pulseViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulseMeasurementDate.setText(pulseDate);
                pulseViewHolder.lblPulseMeasurementTime.setText(pulseTime);
            } else {
                // A date exists but no measurement object: the card stays styled as active with a
                // dash value.
                pulseViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_pulse));
                pulseViewHolder.ivModule.setImageResource(R.drawable.ico_heart_pulseox_whi);
                pulseViewHolder.lblPulse.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60));
                pulseViewHolder.lblPulse.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulsetv.setVisibility(View.VISIBLE);
                pulseViewHolder.pulselbl.setVisibility(View.GONE);
                pulseViewHolder.lblSPo2value.setText("-");
                pulseViewHolder.lblSPo2value.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblSPo2valueUnitSys.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.percentage));
                pulseViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                pulseViewHolder.lblPulseMeasurementDate.setText("");
                pulseViewHolder.lblPulseMeasurementTime.setText("");

            }

        }
        /**
         * Reloads tmMeasurements. An empty tempretureDate gives the placeholder, and a missing
         * measurement shows the card without a value and with the dates cleared.
         */
        public void setTemperatureDetails() {
            setTempretureLastMeasurement();
            if (tempretureDate == null || tempretureDate.equals("")) {
                setDefaultValueForTemperature();
            } else if (tmMeasurements != null) {
                Log.d("tmMeasurements", "" + tmMeasurements.toString());
                Log.d("tmMeasurements", "" + tmMeasurements.getFahrenheit());
                Log.d("tmMeasurements", "" + tmMeasurements.getComment());

                tempretureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_temp));
                tempretureViewHolder.ivModule.setImageResource(R.drawable.ico_temp_whi);
                tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.lblTempreture.setVisibility(View.VISIBLE);
                tempretureViewHolder.templbl.setVisibility(View.GONE);
                tempretureViewHolder.tvTempvalue.setVisibility(View.VISIBLE);

                if (Constants.TEMPERATURE_FORMAT.equalsIgnoreCase(getResources().getString(R.string.Settings_Temperature_Celsius))) {
                    // Rounded to one decimal: 36.66 gives round(366.6) = 367, then 36.7. The
                    // METRIC_FORMAT block below sets the text again, so the value and unit shown
                    // come from METRIC_FORMAT.
                    double tempCeslius = (Math.round(tmMeasurements.getCelsius() * 10.0) / 10.0);
                    String measuredTemp = "" + tempCeslius;
                    tempretureViewHolder.tvTempvalue.setText(measuredTemp);
                } else {
                    double tempFahrenheit = (Math.round(tmMeasurements.getFahrenheit() * 10.0) / 10.0);
                    String measuredTemp = "" + tempFahrenheit;
                    tempretureViewHolder.tvTempvalue.setText(measuredTemp);
                }

                // Celsius for METRIC and Fahrenheit otherwise, both rounded to one decimal and
                // passed through GewichtCalculations.getCulturedTemp.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    tempretureViewHolder.tvTempvalue.setText(GewichtCalculations.getCulturedTemp(getActivity(), (Math.round(tmMeasurements
                            .getCelsius() * 10.0) / 10.0)));
                    double celssius = Double.parseDouble(GewichtCalculations.getCulturedTemp(getActivity(), (getusertemp)).replace(",", "."));
                } else {

                    tempretureViewHolder.tvTempvalue.setText(GewichtCalculations.getCulturedTemp(getActivity()
                            , Math.round((tmMeasurements.getFahrenheit()) * 10.0) / 10.0));
                }

                // The unit label follows the same METRIC_FORMAT choice as the value above.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    tempretureViewHolder.lblSPo2valueUnitSys.setText(R.string.Temperature_celsius);
                } else {
                    tempretureViewHolder.lblSPo2valueUnitSys.setText(R.string.Temperature_fahrenheit);
                }
                tempretureViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.lblSPo2valueUnitSys.setVisibility(View.VISIBLE);
                tempretureViewHolder.tvTempratureMeasurementDateTime.setText(tempretureDate);
                tempretureViewHolder.tvTempratureMeasurementTime.setText(tempretureTime);

            } else {
                // Measurement missing although a date exists: styled as active, with no value text
                // set and the dates cleared.
                tempretureViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_temp));
                tempretureViewHolder.ivModule.setImageResource(R.drawable.ico_temp_whi);
                tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(R.color.initial_screen_disable_module_font_color));
                tempretureViewHolder.tvTempvalue.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.lblTempreture.setVisibility(View.VISIBLE);
                tempretureViewHolder.templbl.setVisibility(View.GONE);
                tempretureViewHolder.lblSPo2valueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                tempretureViewHolder.tvTempratureMeasurementDateTime.setText("");
                tempretureViewHolder.tvTempratureMeasurementTime.setText("");

            }
        }

        /**
         * Shows today's water total when waterDate is set and setWaterLastMeasurement kept a
         * record from today. With a date but no record from today the views are left as they are;
         * without a date the visible-water placeholder is used.
         */
        public void setWaterDetails() {

            setWaterLastMeasurement();

            // waterDate comes from the last initializeLists, while wmMeasurements is reloaded just
            // above.
            if (waterDate != null && !waterDate.equals("")) {

                if (wmMeasurements != null) {

                    waterViewHolder.rootLayout.setBackgroundColor(getResources().getColor(R.color.hfy_water));
                    waterViewHolder.ivModule.setImageResource(R.drawable.ico_water_whi);
                    waterViewHolder.lblWater.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    waterViewHolder.lblWater.setVisibility(View.VISIBLE);

                    waterViewHolder.waterlbl.setVisibility(View.GONE);
                    waterViewHolder.lblGlassConsume.setVisibility(View.VISIBLE);
                    // The glass count becomes a volume through
                    // Utilities.getUnitWaterFromGlassesConsumed, and
                    // GewichtCalculations.getCulturedNoWater formats it.
                    waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(wmMeasurements.getGlassesConsumed())));
                    waterViewHolder.lblGlassConsume.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
                    waterViewHolder.lblWatervalueUnitSys.setTextColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));

                    waterViewHolder.lblWatervalueUnitSys.setVisibility(View.VISIBLE);
                    waterViewHolder.imgAddWaterMeasurment.setVisibility(View.VISIBLE);
                    waterViewHolder.lblWaterMeasurementDate.setVisibility(View.VISIBLE);

                    SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date1;
                    try {
                        // The stored value has a time part; the date-only pattern parses just the
                        // leading date.
                        date1 = originalFormat.parse(wmMeasurements.getMeasurementDate());
                        SimpleDateFormat targetFormat = new SimpleDateFormat(Constants.DATE_FORMAT,
                                Locale.getDefault());
                        waterViewHolder.lblWaterMeasurementDate.setText(targetFormat.format(date1));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }


                    // The add button is rewired on every bind so it always calls the adapter's
                    // current insert or update method.
                    waterViewHolder.imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            insertorUpdateWateRrecord();
                        }
                    });
                }
            } else {
                // No water date at all, so the placeholder with today's date and an active add
                // button is used.
                setDefaultValueForWater();
            }
        }

        /**
         * Adds one glass for today. If the latest record is from today its count goes up by one (3
         * becomes 4) and it is updated and queued for sync; otherwise a record with 1 glass is
         * inserted. Either way today's averages are recalculated and the list is redrawn.
         */
        protected void insertorUpdateWateRrecord() {
            ApplicationMgmt.setTrackerScreenName(WaterUpdateData.TAG_ID);

            // Three Constants flags are set first to mark water data as changed for other screens.
            Constants.isWaterGraphNeedToUpdate = true;
            Constants.UPDATE_WATER_GUAGE = true;
            Constants.isWaterRecordAddedOrUpdated = true;

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String currentDate = df.format(calendar.getTime());
            ArrayList<WaterMeasurements> wmList = waterDataHelper.getWaterListByMeasurementDate(-1, currentDate, 1);

            Date currentGlobalTime = new Date();
            // globalDate is the current instant in UTC with milliseconds, stored on the record
            // alongside the local date strings.
            SimpleDateFormat globalDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            globalDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String globalDate = globalDateFormat.format(currentGlobalTime);
            // The latest record is looked up fresh here rather than taken from wmMeasurements.
            if (wmList != null && wmList.size() > 0) {
                wmMeasurements = wmList.get(0);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date currentTime = new Date();
                Date measuredDate = null;
                try {
                    measuredDate = sdf.parse(wmMeasurements.getMeasurementDate());
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Compare only the calendar days of now and of the last measurement
                final Calendar calendarCt = Calendar.getInstance();
                // Both instants are cut to local midnight, as in setWaterLastMeasurement, so only
                // the calendar day decides between update and insert.
                calendarCt.setTime(currentTime);
                calendarCt.set(Calendar.HOUR_OF_DAY, 0);
                calendarCt.set(Calendar.MINUTE, 0);
                calendarCt.set(Calendar.SECOND, 0);
                calendarCt.set(Calendar.MILLISECOND, 0);

                final Date currentDateMine = calendarCt.getTime();

                calendarCt.setTime(measuredDate);
                calendarCt.set(Calendar.HOUR_OF_DAY, 0);
                calendarCt.set(Calendar.MINUTE, 0);
                calendarCt.set(Calendar.SECOND, 0);
                calendarCt.set(Calendar.MILLISECOND, 0);

                final Date measuredDateMine = calendarCt.getTime();
                if (currentDateMine.getTime() == measuredDateMine.getTime()) {
                    wmMeasurements.setUpdatedDate(stringFromDate(new Date(), false));
                    // The label is set to the new total before the database write, so the card
                    // shows it right away.
                    int i_glassesConsume = wmMeasurements.getGlassesConsumed();
                    i_glassesConsume++;
                    waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(i_glassesConsume)));
                    wmMeasurements.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                    wmMeasurements.setUpdatedDate(stringFromDate(new Date(), false));
                    wmMeasurements.setGlassesConsumed(i_glassesConsume);
                    wmMeasurements.setGlobalTime(globalDate);
                    // The record keeps its id, so the update and the sync entry both point at the
                    // same row.
                    waterDataHelper.updateWaterMeasurement(wmMeasurements, wmMeasurements.getWaterMeasurementID());
                    waterDataHelper.reCalculateAverages(Constants.USER_ID, stringFromDate(new Date(), false), stringFromDate(new Date(), false));
                    waterDataHelper.insertIntoSyncQ(wmMeasurements.getWaterMeasurementID(), context);
                    adapter.notifyDataSetChanged();
                } else {
                    // A record from an earlier day starts today's count at one glass; the old
                    // object is reused with its fields overwritten.
                    waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(1)));
                    wmMeasurements.setGlassesConsumed(1);
                    wmMeasurements.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                    wmMeasurements.setMeasurementTime(stringFromDate(new Date(), false));
                    // MeasurementDate is the day at 00:00:00, while MeasurementTime keeps the
                    // clock time.
                    wmMeasurements.setMeasurementDate(stringFromDate(new Date(), true));
                    wmMeasurements.setCreatedDate(stringFromDate(new Date(), false));
                    wmMeasurements.setGlobalTime(globalDate);

                    // insertWaterMeasurement returns the new key; only a positive key is queued
                    // for sync.
                    int pk = waterDataHelper.insertWaterMeasurement(wmMeasurements);
                    if (pk > 0) {
                        waterDataHelper.insertIntoSyncQ(pk, context);
                    }
                    waterDataHelper.reCalculateAverages(Constants.USER_ID, stringFromDate(new Date(), false), stringFromDate(new Date(), false));
                    adapter.notifyDataSetChanged();
                }
            } else {

                // With no stored record at all, a new WaterMeasurements object is built with one
                // glass.
                wmMeasurements = new WaterMeasurements();
                waterViewHolder.lblGlassConsume.setText(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(1)));
                wmMeasurements.setTargetGlasses(Constants.currentUserWaterSettings.getTargetWater());
                wmMeasurements.setCreatedDate(stringFromDate(new Date(), false));
                wmMeasurements.setGlobalTime(globalDate);
                wmMeasurements.setGlassesConsumed(1);
                wmMeasurements.setMeasurementTime(stringFromDate(new Date(), false));
                wmMeasurements.setMeasurementDate(stringFromDate(new Date(), true));

                int pk = waterDataHelper.insertWaterMeasurement(wmMeasurements);
                if (pk > 0) {
                    waterDataHelper.insertIntoSyncQ(pk, context);
                }
                waterDataHelper.reCalculateAverages(Constants.USER_ID, stringFromDate(new Date(), false), stringFromDate(new Date(), false));

                adapter.notifyDataSetChanged();
            }

        }

        /**
         * Walks the current cards, then rebuilds filteredListData and hiddenCategories from
         * storage through initializeLists; the caller reloads the adapter afterwards.
         */
        protected void savePreferences() {
            for (int i = 0; i < data.size(); i++) {
                DeviceClassHFY deviceClassHfy = data.get(i);
                if (deviceClassHfy.getViewType() == DeviceClassHFY.WEIGHT) {
                    WeightViewHolder weightViewHolder = OverviewScreenNew.weightViewHolder;
                } else if (deviceClassHfy.getViewType() == DeviceClassHFY.BLOODPRESSURE) {
                    BloodpressureViewHolder bpmViewHolder = OverviewScreenNew.bloodpressureViewHolder;
                } else if (deviceClassHfy.getViewType() == DeviceClassHFY.ACTIVITY) {
                    ActivityViewHolder activityViewHolder = OverviewScreenNew.activityViewHolder;
                } else if (deviceClassHfy.getViewType() == DeviceClassHFY.SLEEP) {
                    SleepViewHolder sleepViewHolder = OverviewScreenNew.sleepViewHolder;
                } else if (deviceClassHfy.getViewType() == DeviceClassHFY.PULSE) {
                    PulseViewHolder pulseViewHolder = OverviewScreenNew.pulseViewHolder;
                } else if (deviceClassHfy.getViewType() == DeviceClassHFY.TEMPRETURE) {
                    TempretureViewHolder tempretureViewHolder = OverviewScreenNew.tempretureViewHolder;
                } else if (deviceClassHfy.getViewType() == DeviceClassHFY.WATER) {
                    WaterViewHolder waterViewHolder = OverviewScreenNew.waterViewHolder;
                }
            }
            // Rebuilding reloads the saved order and the latest readings for every category.
            initializeLists();
        }

        public void hideShowItems(boolean isEnable) {
            if (!isEnable) {
                WeightViewHolder weightViewHolderRemove = weightViewHolder;
                BloodpressureViewHolder bloodpressureViewHolderRemove = bloodpressureViewHolder;
                ActivityViewHolder activityViewHolderRemove = activityViewHolder;
                SleepViewHolder sleepViewHolderRemove = sleepViewHolder;
                PulseViewHolder pulseViewHolderRemove = pulseViewHolder;
            } else {
                WeightViewHolder weightViewHolderRemove = weightViewHolder;
                BloodpressureViewHolder bloodpressureViewHolderRemove = bloodpressureViewHolder;
                ActivityViewHolder activityViewHolderRemove = activityViewHolder;
                SleepViewHolder sleepViewHolderRemove = sleepViewHolder;
                PulseViewHolder pulseViewHolderRemove = pulseViewHolder;
                TempretureViewHolder temperatureViewHolderRemove = tempretureViewHolder;
                WaterViewHolder waterViewHolderRemove = waterViewHolder;
            }
        }

        /**
         * Formats a date as yyyy-MM-dd HH:mm:ss in the default locale. With isForCompleteDate the
         * hour, minute and second are zeroed first, so 14:05:33 becomes 00:00:00 on the same day.
         * Returns empty if formatting throws.
         */
        public String stringFromDate(Date date, boolean isForCompleteDate) {
            String stringFromDate = "";
            try {
                final Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                // Milliseconds are not zeroed, but the pattern does not print them.
                if (isForCompleteDate) {
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                }
                Date presentDate = cal.getTime();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                stringFromDate = dateFormat.format(presentDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stringFromDate;
        }

        /**
         * Swaps the two entries, animates the move, renumbers all cards 0 to n-1, saves the order
         * and recolors the bars for the new first card. Dragging Water from 2 to 1 in Scale,
         * Sleep, Water gives Scale 0, Water 1, Sleep 2.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Each call swaps neighbors, so a long drag arrives as a series of one-step moves.
            Collections.swap(data, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            // data holds the same objects as filteredListData, so the new indices show up there
            // too.
            for (int i = 0; i < data.size(); i++) {
                data.get(i).setIndex(i);
            }

            // Saves without refreshing, so the list being dragged is not rebuilt during the
            // gesture.
            afterChangePostionUpdateDeviceList(data);
            try {
                setStatusBarColor(data);
            } catch (Exception e) {
                log.error(e.getMessage());
                e.printStackTrace();
            }
        }

        /**
         * Swipe dismissal only logs the position; cards are hidden through the removeDeviceClass
         * button instead.
         */
        @Override
        public void onItemDismiss(int position) {
            Log.d("ONITEMDISMISS", position + "");
        }

        /**
         * Holder for the water card; its add button records a glass directly from the overview.
         */
        private class WaterViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            private RelativeLayout addMesurementLayout;
            private View btOpen;
            private View btshow;
            public TextView lblWater = null, lblWaterMeasurementDate = null, lblGlassConsume = null, lblWatervalueUnitSys = null;
            public LinearLayout rootLayout = null;
            public RelativeLayout rlForAddMeasurment = null;
            public ImageView imgAddWaterMeasurment = null;
            public ImageView ivModule = null;
            private final TextView waterlbl;
            private RelativeLayout removeDeviceClass;

            public RelativeLayout getRemoveDeviceClass(){
                return removeDeviceClass;
            }

            /**
             * Finds the water card's views and sets starting values: unit text, a 0.0 total,
             * today's date, the add-glass click and the remove button color.
             */
            public WaterViewHolder(View v) {
                super(v);
                lblWater = (TextView) v.findViewById(R.id.water);
                lblWaterMeasurementDate = (TextView) v.findViewById(R.id.tvWaterMeasurementDateTime);
                lblGlassConsume = (TextView) v.findViewById(R.id.tvWatervalue);
                waterlbl = (TextView) v.findViewById(R.id.waterlbl);
                rlForAddMeasurment = (RelativeLayout) v.findViewById(R.id.rlForAddMeasurment);
                imgAddWaterMeasurment = (ImageView) v.findViewById(R.id.imgAddWaterMeasurment);
                lblWatervalueUnitSys = (TextView) v.findViewById(R.id.tvWatervalueUnit);

                // liter_unit for METRIC, imp_unit otherwise.
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    lblWatervalueUnitSys.setText(getString(R.string.liter_unit));
                } else {
                    lblWatervalueUnitSys.setText(getString(R.string.imp_unit));
                }

                // Starts the total at 0.0 through newDecimalFormatWeight, which onCreateView built
                // before any holder exists.
                lblGlassConsume.setText(newDecimalFormatWeight.format(0.0));

                SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    // The full timestamp parses with the date-only pattern, which reads just the
                    // leading date.
                    Date today = originalFormat.parse(stringFromDate(new Date(), false));
                    SimpleDateFormat targetFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    lblWaterMeasurementDate.setText(targetFormat.format(today));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The add button works from the moment the holder exists; later binds may set it
                // again.
                imgAddWaterMeasurment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        insertorUpdateWateRrecord();
                    }
                });

                ivModule = (ImageView) v.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                removeDeviceClass=(RelativeLayout)v.findViewById(R.id.removeDeviceClass);
                // The remove area is colored with hfy_water_menu.
                removeDeviceClass.setBackgroundColor(getResources().getColor(R.color.hfy_water_menu));
            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }

        /**
         * Holder for the pulse card; the constructor finds its views, applies the regular and bold
         * faces and colors the remove area.
         */
        private class PulseViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView lblPulse = null, lblPulsetv = null, lblPulseMeasurementDate = null, lblPulseMeasurementTime = null;
            public TextView lblSPo2valueUnitSys = null, lblSPo2value = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private RelativeLayout addMesurementLayout;
            private View btOpen;
            private final TextView pulselbl;

            private RelativeLayout removeDeviceClass;
            public RelativeLayout getRemoveDeviceClass(){
                return removeDeviceClass;
            }



            /**
             * Both typefaces must already be loaded, because they are applied here.
             */
            public PulseViewHolder(View v) {
                super(v);
                lblPulse = (TextView) v.findViewById(R.id.tvPulse);

                lblPulsetv = (TextView) v.findViewById(R.id.pulse);
                pulselbl = (TextView) v.findViewById(R.id.pulselbl);
                lblPulseMeasurementDate = (TextView) v.findViewById(R.id.tvPulseMeasurementDateTime);
                lblPulseMeasurementTime = (TextView) v.findViewById(R.id.tvPulseMeasurementTime);

                lblSPo2value = (TextView) v.findViewById(R.id.tvSPo2value);
                lblSPo2valueUnitSys = (TextView) v.findViewById(R.id.tvSPo2valueUnitSys);
                // The value uses the regular face and the title the bold one.
                lblSPo2value.setTypeface(mDigitalTypeFace);
                lblPulsetv.setTypeface(rRobotoTypeFace);

                ivModule = (ImageView) v.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                removeDeviceClass=(RelativeLayout)v.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_pulse_menu);

            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }

        /**
         * Holder for the temperature card, with its own value, unit and two date texts.
         */
        private class TempretureViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView tvTempratureMeasurementTime = null, lblTempreture = null;
            public TextView tvTempratureMeasurementDateTime = null;

            public TextView lblSPo2valueUnitSys = null, tvTempvalue = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private RelativeLayout addMesurementLayout;
            private View btOpen;
            private final TextView templbl;
            private RelativeLayout removeDeviceClass;

            public RelativeLayout getRemoveDeviceClass(){
                return removeDeviceClass;
            }
            /**
             * Finds the temperature views, applies the bold face to the title and the regular face
             * to the value, and colors the remove area.
             */
            public TempretureViewHolder(View v) {
                super(v);

                lblTempreture = (TextView) v.findViewById(R.id.tempreture);

                tvTempratureMeasurementDateTime = (TextView) v.findViewById(R.id.tvTempratureMeasurementDateTime);
                tvTempratureMeasurementTime = (TextView) v.findViewById(R.id.tvTempratureMeasurementTime);
                tvTempvalue = (TextView) v.findViewById(R.id.tvTempvalue);

                lblTempreture.setTypeface(rRobotoTypeFace);
                templbl = (TextView) v.findViewById(R.id.templbl);
                lblSPo2valueUnitSys = (TextView) v.findViewById(R.id.tvSPo2valueUnitSys);
                tvTempvalue.setTypeface(mDigitalTypeFace);

                ivModule = (ImageView) v.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) v.findViewById(R.id.rootLayout);
                removeDeviceClass=(RelativeLayout)v.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundColor(getResources().getColor(R.color.hfy_temp_menu));
                // The remove area's background ends as the hfy_temp_menu resource.
                removeDeviceClass.setBackgroundResource(R.color.hfy_temp_menu);
            }

            @Override
            public void onItemSelected() {

            }

            @Override
            public void onItemClear() {

            }
        }


        /**
         * Holder for the activity card with steps, distance and their labels.
         */
        private class ActivityViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            private RelativeLayout removeDeviceClass;
            public TextView lblActivity = null;
            public TextView lblActivitytv = null;
            public TextView lblActivityMeasurementDate = null;
            public TextView lblActivityData = null;
            public TextView lblMetricData = null;
            public TextView lblActivitySteps = null;
            public TextView lblMatricSteps = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private View btOpen;
            private final View view;
            private final TextView activitylbl;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            private RelativeLayout addMesurementLayout;

            /**
             * Finds the activity views and applies the regular face to both values and the
             * distance label, and the bold face to the title.
             */
            public ActivityViewHolder(View view) {
                super(view);
                lblActivity = (TextView) view.findViewById(R.id.tvActivity);
                lblActivitytv = (TextView) view.findViewById(R.id.activity);
                lblActivityMeasurementDate = (TextView) view.findViewById(R.id.tvActivityMeasurementDate);
                this.view = view.findViewById(R.id.view);
                lblActivityData = (TextView) view.findViewById(R.id.tvActivityData);
                lblMatricSteps = (TextView) view.findViewById(R.id.tvKm);
                activitylbl = (TextView) view.findViewById(R.id.activitylbl);
                lblMetricData = (TextView) view.findViewById(R.id.metrix);
                // lblMetricData shows the distance value, formatted in setActivityDetails.
                lblMetricData.setTypeface(mDigitalTypeFace);
                lblActivityData.setTypeface(mDigitalTypeFace);
                lblMatricSteps.setTypeface(mDigitalTypeFace);
                lblActivitytv.setTypeface(rRobotoTypeFace);
                lblActivitySteps = (TextView) view.findViewById(R.id.tvSteps);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_activity_menu);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
                removeDeviceClass.setBackgroundColor(getResources().getColor(R.color.hfy_activity_menu));
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

        /**
         * Holder for the blood pressure card with systolic and diastolic values, units and labels.
         */
        private class BloodpressureViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView lblBloodpressure = null;
            public TextView lblBloodpressuretv = null;
            public TextView lblBloodpressureMeasurementDateTime = null;
            public TextView lblBloodpressureMeasurementTime = null;
            public TextView lblSys = null;
            public TextView lblBloodpressureDataSys = null;
            public TextView lblBloodpressureDataUnitSys = null;
            public TextView lblDia = null;
            public TextView lblBloodpressureDataDia = null;
            public TextView lblBloodpressureDataUnitDia = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private View btOpen;
            private RelativeLayout removeDeviceClass;
            private final TextView bplbl;
            private final View viewbp;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            private RelativeLayout addMesurementLayout;

            /**
             * Finds the blood pressure views, applies the regular face to both values and the bold
             * face to the title, and colors the remove area.
             */
            public BloodpressureViewHolder(View view) {
                super(view);
                lblBloodpressure = (TextView) view.findViewById(R.id.tvBloodPressure);
                lblBloodpressuretv = (TextView) view.findViewById(R.id.bloodpressure);
                lblBloodpressureMeasurementDateTime = (TextView) view.findViewById(R.id.tvBloodPressureMeasurementDateTime);
                lblBloodpressureMeasurementTime = (TextView) view.findViewById(R.id.tvBloodPressureMeasurementTime);
                lblSys = (TextView) view.findViewById(R.id.tvSys);
                bplbl = (TextView) view.findViewById(R.id.bplbl);
                lblBloodpressureDataSys = (TextView) view.findViewById(R.id.tvBloodPressureDataSys);
                lblBloodpressureDataSys.setTypeface(mDigitalTypeFace);
                lblBloodpressureDataUnitSys = (TextView) view.findViewById(R.id.tvBloodPressureDataUnitSys);
                lblDia = (TextView) view.findViewById(R.id.tvDia);
                lblBloodpressureDataDia = (TextView) view.findViewById(R.id.tvBloodPressureDataDia);
                lblBloodpressureDataDia.setTypeface(mDigitalTypeFace);
                viewbp = view.findViewById(R.id.view);
                lblBloodpressuretv.setTypeface(rRobotoTypeFace);
                lblBloodpressureDataUnitDia = (TextView) view.findViewById(R.id.tvBloodPressureDataUnitDia);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_bloodpressure_menu);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

        /**
         * Holder for the weight card with value, unit, date and time.
         */
        public class WeightViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView lblWeight = null;
            public TextView lblWeighttv = null;
            public TextView lblWeightMeasurementDateTime = null;
            public TextView lblWeightMeasurementTime = null;
            public TextView lblWeightData = null;

            public TextView lblWeightDataUnit = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private View btOpen;
            private View btshow;
            private RelativeLayout removeDeviceClass;
            private final TextView weightlbl;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            private RelativeLayout addMesurementLayout;

            /**
             * Finds the weight views, applies the regular face to the value and the bold face to
             * the title, and colors the remove area.
             */
            public WeightViewHolder(View view) {
                super(view);
                lblWeight = (TextView) view.findViewById(R.id.tvWeight);
                lblWeighttv = (TextView) view.findViewById(R.id.weighttv);
                lblWeightMeasurementDateTime = (TextView) view.findViewById(R.id.tvWeightMeasurementDateTime);
                lblWeightMeasurementTime = (TextView) view.findViewById(R.id.tvWeightMeasurementTime);
                lblWeightData = (TextView) view.findViewById(R.id.tvWeightData);
                lblWeightData.setTypeface(mDigitalTypeFace);
                weightlbl = (TextView) view.findViewById(R.id.weightlbl);
                lblWeighttv.setTypeface(rRobotoTypeFace);
                lblWeightDataUnit = (TextView) view.findViewById(R.id.tvWeightDataUnit);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_scale_menu);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

        /**
         * Holder for the sleep card with separate hours and minutes values.
         */
        private class SleepViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView tvSleepDataMin;
            public TextView tvTotalSleepMin;
            public TextView lblSleep = null;
            public TextView lblSleeptv = null;
            public TextView lblSleepMeasurementDate = null;
            public TextView lblSleepData = null;
            private final TextView sleeplbl;
            public TextView lblTotalSleep = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private RelativeLayout removeDeviceClass;
            private RelativeLayout addMesurementLayout;
            private View btOpen;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            /**
             * Finds the sleep views and applies the regular face to the hours value and the bold
             * face to the title; the minutes views are looked up after being set to null.
             */
            public SleepViewHolder(View view) {
                super(view);
                tvSleepDataMin = null;
                tvTotalSleepMin = null;
                lblSleep = (TextView) view.findViewById(R.id.tvSleep);
                lblSleeptv = (TextView) view.findViewById(R.id.sleeptv);
                lblSleepMeasurementDate = (TextView) view.findViewById(R.id.tvSleepMeasurementDate);
                sleeplbl = (TextView) view.findViewById(R.id.sleeplbl);
                lblSleepData = (TextView) view.findViewById(R.id.tvSleepData);
                tvSleepDataMin = (TextView) view.findViewById(R.id.tvSleepDataMin);
                lblSleepData.setTypeface(mDigitalTypeFace);
                lblSleeptv.setTypeface(rRobotoTypeFace);
                lblTotalSleep = (TextView) view.findViewById(R.id.tvTotalSleep);
                tvTotalSleepMin = (TextView) view.findViewById(R.id.tvTotalSleepMin);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_sleep_menu);
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }


    }

    /**
     * Dialog shown from the add card with three choices: show hidden categories, add a device, or
     * cancel. Being static, it reaches the outer class only through static fields such as
     * dialogaddcatagory, hiddenCategories, filteredListData, adapter and cvAddDeviceView.
     */
    public static class Overview_Add_Device_Catagory extends DialogFragment implements View.OnClickListener,
            OnDateSetListener, OnDateCancelListener, OnTimeSetListener, OnAS80NormalDurationTimePicker {
        private TextView tvCatagory = null;
        private TextView add_device = null;
        private TextView tvCancel = null;
        private ScrollView scrollView;
        private FragmentTransaction fragmentTransaction;
        private SharedPreferences deviceClassSharedPreferences;
        private BleApi mBleApi = null;

        /**
         * Inflates the chooser layout; the listeners are attached in onViewCreated.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.overview_add_device_catagory, container);
            return view;
        }

        /**
         * Stores title in the arguments bundle; a later setArguments call replaces that bundle.
         */
        static Overview_Add_Device_Catagory newInstance(String title) {
            Overview_Add_Device_Catagory frag = new Overview_Add_Device_Catagory();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);
            return frag;
        }

        /**
         * Makes the dialog window's background transparent, so only the layout's own background
         * shows.
         */
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // getDialog() can be null when the fragment is not shown as a dialog, so the check
                // prevents a crash then.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        /**
         * Applies Constants.LANGUAGE to the application context, scrolls to the top and sends the
         * three text buttons to onClick.
         */
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The locale is set before the views are wired, on every creation of the dialog view.
            com.cydezo.util.Utilities.setLocale(Constants.LANGUAGE, getActivity().getApplicationContext());
            scrollView = (ScrollView) view.findViewById(R.id.scrollViewActivityUpdate);
            scrollView.smoothScrollTo(0, 0);

            tvCatagory = (TextView) view.findViewById(R.id.tvCatagory);
            add_device = (TextView) view.findViewById(R.id.add_device);
            tvCancel = (TextView) view.findViewById(R.id.tvCancel);

            tvCatagory.setOnClickListener(this);
            add_device.setOnClickListener(this);
            tvCancel.setOnClickListener(this);

            getArguments();
        }

        /**
         * For request codes 1009 and 1010 with RESULT_OK it reads the extras; nothing else happens
         * to the result here.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {
                case 1009:
                    if (resultCode == Activity.RESULT_OK) {
                        data.getExtras();
                    }
                    break;
                case 1010:
                    if (resultCode == Activity.RESULT_OK) {
                        data.getExtras();
                    }
                    break;
                default:
                    break;

            }

        }

        @Override
        public void onDateCancel() {

        }

        @Override
        public void onDateSet(int year, int month, int day) {

        }


        /**
         * Category closes the shared dialog and pushes OverviewScreenHideCatagoryNew; add device
         * closes it, pushes MyDevicesFragment and sets Constants.isCommingFromDailog; cancel
         * closes only this dialog.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                // The shared field is checked for null, since it is only set when the dialog was
                // opened through the overview.
                case R.id.tvCatagory:
                    if (dialogaddcatagory != null) {
                        dialogaddcatagory.dismiss();
                    }
                    OverviewScreenHideCatagoryNew overviewScreenHideCatagory = new OverviewScreenHideCatagoryNew();
                    if (mBleApi != null)
                        mBleApi.setScaleDataTransferMode(0);

                    ((HFYAppCompatActivity) getActivity()).pushFrg(overviewScreenHideCatagory);
                    break;
                // Opens device setup; the flag set below lets other code know the dialog started
                // that flow.
                case R.id.add_device:
                    if (dialogaddcatagory != null) {
                        dialogaddcatagory.dismiss();
                    }
                    MyDevicesFragment myDevicesFragment = new MyDevicesFragment();
                    if (mBleApi != null)
                        mBleApi.setScaleDataTransferMode(0);
                    ((HFYAppCompatActivity) getActivity()).pushFrg(myDevicesFragment);
                    Constants.isCommingFromDailog = true;
                    break;
                // Cancel dismisses through getDialog rather than the shared field.
                case R.id.tvCancel:
                    getDialog().dismiss();
                    break;
            }
        }


        @Override
        public void onTimeSet(int hour, int minute) {

        }

        @Override
        public void onTimeSet(int hour, int minute, boolean flag) {


        }

        /**
         * Switches the overview list to the hidden cards: hides the add card, sorts both lists by
         * index, sets isDeviceCetegorieListOpen, colors the bars after the first hidden card,
         * closes the dialog and loads hiddenCategories into the adapter.
         */
        private void addcatagory() {

            Log.d("hiddenCategories", "size" + hiddenCategories.size());
            Log.d("hiddenCategories", "size" + hiddenCategories.toString());
            // The add card is hidden while the list shows hidden cards.
            cvAddDeviceView.setVisibility(View.GONE);
            {
                Collections.sort(filteredListData);
                Collections.sort(hiddenCategories);
                adapter.notifyDataSetChanged();

                // Marks that the adapter now lists hiddenCategories; hideDataStoreFilterData
                // clears the mark after a card is unhidden.
                isDeviceCetegorieListOpen = true;
                setStatusBarColor(hiddenCategories);
                getDialog().dismiss();
                // From here, adapter positions are positions in hiddenCategories, which is what
                // the bind branches pass to hideDataStoreFilterData.
                adapter.setData(hiddenCategories);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < hiddenCategories.size(); i++) {
                    if (!hiddenCategories.get(i).isShowDevice()) {
                        adapter.notifyDataSetChanged();

                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }

        /**
         * Same name-to-color mapping as the outer setStatusBarColor, applied to the first card of
         * the given list, without the surrounding try.
         */
        public void setStatusBarColor(ArrayList<DeviceClassHFY> hidenCategoriesData) {
            if (hidenCategoriesData.size() > 0) {
                if (hidenCategoriesData.get(0).getName().equals("PulseOximeter")) {
                    Log.d("setdata", "pulse");
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_pulse);
                } else if (hidenCategoriesData.get(0).getName().equals("Activity")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_activity)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_activity));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_activity);
                } else if (hidenCategoriesData.get(0).getName().equals("BloodPressure")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_bloodpressure)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_bloodpressure));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_bloodpressure);
                } else if (hidenCategoriesData.get(0).getName().equals("Scale")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_weight)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_weight));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_weight);
                } else if (hidenCategoriesData.get(0).getName().equals("Sleep")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_sleep)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_sleep));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_sleep);
                } else if (hidenCategoriesData.get(0).getName().equals("Temperature")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_temp));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_temp);
                } else if (hidenCategoriesData.get(0).getName().equals("Water")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_water)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_water));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_water);
                } else {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    // As in the outer method, an unknown name gives pulse-colored bars with a
                    // blood-pressure-colored drawer header.
                    relativeLayout.setBackgroundResource(R.color.hfy_bloodpressure);
                }

            }
        }

    }
}
