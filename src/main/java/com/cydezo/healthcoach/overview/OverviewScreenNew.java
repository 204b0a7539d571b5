package com.cydezo.healthcoach.overview;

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

public class OverviewScreenNew extends Fragment {
    private final Logger log = LoggerFactory.getLogger(OverviewScreenNew.class);
    public static final String DEVICE_PREFERENCE = "DevicePreference";
    private static final String TAG = "OverviewScreenNew";
    Context context;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;
    public static final int TAG_ID = ProfilePhotoFragment.TAG_ID + 1;
    private static DataListAdapter adapter;
    private String pulseTime;
    /*Dailog for Category*/
    public static DialogFragment dialogaddcatagory;
    private static FragmentTransaction fragmentTransaction;

    private View overviewScreen = null;


    private Typeface rRobotoTypeFace;
    private WeightFragmentNew weightFragmentNew;
    private BloodPressureFragmentNew bloodPressureFragmentNew;
    private ActivityFragmentNew activityFragmentNew;
    private SleepFragmentNew sleepFragmentNew;
    private PulseFragmentNew pulseFragmentNew;
    private TemperatureFragmentNew temperatureFragmentNew;
    private WaterFragmentNew waterFragmentNew;
    private ProfileFragment profileFragment;

    TextView lbl_add_device, lbl_catagory;
    private static SwipeMenuRecyclerView recyclerView;



    private static ArrayList<DeviceClassHFY> filteredListData = new ArrayList<DeviceClassHFY>();

    public static CardView cvAddDeviceView;
    private LinearLayout linearLayout_overview;
    UserDataHelper userDataHelper;



    private static ItemTouchHelper mItemTouchHelper = null;
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private final String WEIGHT = "weight";
    private final String NONE = "none";
    private final String BLOODPRESSURE = "bloodpressure";
    private final String ACTIVITY = "activity";
    private final String SLEEP = "sleep";
    private final String PULSE = "pulse";
    private final String TEMPRETURE = "temperature";
    private final String WATER = "water";
    private final int DRAG_VIBRATE_DURATION = 50;

    private static DataListAdapter.WeightViewHolder weightViewHolder = null;
    private static DataListAdapter.BloodpressureViewHolder bloodpressureViewHolder = null;
    private static DataListAdapter.ActivityViewHolder activityViewHolder = null;
    private static DataListAdapter.SleepViewHolder sleepViewHolder = null;
    private static DataListAdapter.PulseViewHolder pulseViewHolder = null;
    private static DataListAdapter.TempretureViewHolder tempretureViewHolder = null;
    private static DataListAdapter.WaterViewHolder waterViewHolder = null;


    private ArrayList<DeviceClassHFY> listData = new ArrayList<DeviceClassHFY>();
    private ArrayList<String> deviceClassNamesWhoHasData = new ArrayList<String>();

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


    private  DecimalFormatSymbols newSymbolsActivity = null;
    private  DecimalFormat newDecimalFormatActivity = null;
    private  DecimalFormatSymbols oldSymbolsActivity = null;
    private  DecimalFormat oldDecimalFormatActivity = null;
    private  DecimalFormatSymbols newSymbolsWeight = null;
    private  DecimalFormat newDecimalFormatWeight = null;
    private  DecimalFormatSymbols oldSymbolsWeight = null;
    private  DecimalFormat oldDecimalFormatWeight = null;
    private Typeface mDigitalTypeFace = null;

    private BleApi mBleApi = null;
    private boolean isFirstTimeLiveWeight = true;
    private DeviceClientRelationship scaleToConnect = new DeviceClientRelationship();
    private HashMap<String,Boolean> chkHashMap = new HashMap<String, Boolean>();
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
    public static  ArrayList<DeviceClassHFY> hiddenCategories = new ArrayList<DeviceClassHFY>();
    public static boolean isDeviceCetegorieListOpen = false;
    public static  ArrayList<DeviceClassHFY> mergedDeviceClassList  = new ArrayList<DeviceClassHFY>();
    private double getusertemp =  0;
    private ImageView image_add_device;
    public static CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    public static boolean isRequireToRefresh = false;

    public OverviewScreenNew() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {



        ApplicationMgmt.setTrackerScreenName(OverviewScreenNew.TAG_ID);

        // The inflated view is kept in a field and reused on later onCreateView calls. Every
        // findViewById below, and in displaybottomview(), then resolves against that same tree.
        if (overviewScreen == null) {
            overviewScreen = inflater.inflate(
                    R.layout.fragment_overview_screen_new, container, false);
        }

        // This must be created before displayToolbar() runs, because that method reads the current
        // user's details from it.
        userDataHelper = new UserDataHelper();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            // Both helpers are read further down: commonDataHelper in displayToolbar() and
            // initializeLists(), settingsDataHelper just below. Creation has to stay ahead of
            // those calls.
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

        Constants.currentUserActivitySensorSettings = settingsDataHelper
                .getActivitySensorSettingsForUser(Constants.USER_ID);

        // BLE Adapted code
        if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // If getInstance throws, mBleApi stays null. If only updateTrustedList throws, the
            // instance is kept. Either failure is logged, and the screen still builds.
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


        // Passing true builds separate "old" and "new" formatter instances with identical
        // settings.
        initDecimalFormatForWeight(true);
        initDecimalFormatForActivity(true);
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

        // This needs overviewScreen already inflated, because it calls displaybottomview(). It
        // also fills filteredListData before the adapter below receives that list.
        initializeLists();

        recyclerView = (SwipeMenuRecyclerView) overviewScreen.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new DataListAdapter(getActivity(), filteredListData, new OnStartDragListener() {
            @Override
            public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
                // mItemTouchHelper is read when a drag starts, not when the listener is created.
                // The assignment a few lines further down therefore takes effect in time.
                mItemTouchHelper.startDrag(viewHolder);
            }
        });

        recyclerView.setAdapter(adapter);


        // The callback forwards drag and move events to the adapter. The helper is attached to the
        // same recycler view that shows the adapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        /**
         * Get Digital Font and others type for more readable char
         */
        mDigitalTypeFace = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Roboto-Regular.ttf");
        rRobotoTypeFace = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");


        // The keys match the WEIGHT ... WATER constants. Every category starts unchecked.
        chkHashMap.put("weight", false);
        chkHashMap.put("bloodpressure", false);
        chkHashMap.put("activity", false);
        chkHashMap.put("sleep", false);
        chkHashMap.put("pulse", false);
        chkHashMap.put("temperature", false);
        chkHashMap.put("water", false);
        return overviewScreen;

    }

    public void displayToolbar() {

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

        // A stored picture counts only when it is non-null and non-empty. The global upload flag
        // is kept in step with what the toolbar shows.
        if (profilepic != null && !profilepic.equals("")) {
            ibProfile.setImageBitmap(Utilities.StringToBitMap(profilepic));
            ibProfile.setVisibility(View.VISIBLE);
            initials.setVisibility(View.GONE);
            Constants.IS_PROFILE_PHOTO_UPLOAD = true;
        } else {
            Constants.IS_PROFILE_PHOTO_UPLOAD = false;
            ibProfile.setVisibility(View.GONE);
            initials.setVisibility(View.VISIBLE);
            // Initials are set only when both names are non-empty, which keeps substring(0, 1) in
            // range. For "anna" and "meyer" this gives "AM". Otherwise the initials view is shown
            // with whatever text it already had.
            if (userDetails.getFirstName() != null && userDetails.getLastName() != null && !userDetails.getLastName().equals("") &&!userDetails.getFirstName().equals("")) {
                initials.setVisibility(View.VISIBLE);
                initials.setText(userDetails.getFirstName().substring(0, 1).toUpperCase() + userDetails.getLastName().substring(0, 1).toUpperCase());
            }
        }

        Typeface titleFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            tv.setTypeface(titleFont);
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((TabbedActivity)getActivity()).mDrawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        ((TabbedActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.overview_bp_who_grade_moderate_hypertension)));
        ((TabbedActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_bar);
        // setStatusBarColor exists from Lollipop on. It only takes effect when the window draws
        // the system bar background and the status bar is not translucent, hence the two flag
        // changes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.overview_bp_who_grade_moderate_hypertension));
        }

    }

    @Override
    public void onStop() {
        // The drawer toggle is resynced whenever this screen stops.
        super.onStop();
        ((TabbedActivity)getActivity()).mDrawerToggle.syncState();

    }




    /**
     * Initialized the New/OLD decimal format instances
     * @param isInitAll Initialize all OR Old instances only
     */
    private void initDecimalFormatForActivity(boolean isInitAll){
        // With true, old and new are distinct instances built from the current default locale.
        // With false, old takes over the previous "new" object itself, and only new is rebuilt.
        // The old format therefore keeps the locale that was in effect before.
        if(isInitAll){
            newSymbolsActivity = new DecimalFormatSymbols(Locale.getDefault());
            // "#,##0" prints whole numbers with locale grouping. With US symbols, 12345.6 becomes
            // "12,346"; with German symbols it becomes "12.346".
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
     * This follows the same old/new scheme as initDecimalFormatForActivity, but with one decimal
     * place.
     */
    private void initDecimalFormatForWeight(boolean isInitAll){
        if(isInitAll){

            newSymbolsWeight = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormatWeight = new DecimalFormat("#,##0.0");
            newDecimalFormatWeight.setDecimalFormatSymbols(newSymbolsWeight);
            // HALF_UP rounds a tie away from zero, so 72.25 prints as "72.3". The default
            // HALF_EVEN would give "72.2". With US symbols, 1234.5 prints as "1,234.5".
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






    private void initializeLists(){
        // These lists are static and shared by every instance of this fragment. Without clearing
        // them, each rebuild would append the same categories again.
        filteredListData.clear();
        hiddenCategories.clear();
        mergedDeviceClassList.clear();
        listData.clear();
        
        // Get all measurement for all another modules
        weightDate = getWeightMeasurementDateTime();
        weightTime = getWeightMeasurementTime();
        bloodDate = getBloodPressureMeasurementDateTime();
        bloodTime = getBloodPressureMeasurementTime();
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

        // The configuration comes back as a list whose first element is itself a JSON array in
        // string form. Only that first element is parsed. An example:
        // ["[{\"index\":\"1\",\"name\":\"weight\",\"showDevice\":\"true\"}]"].
        ArrayList<String> deviceClassNames = commonDataHelper.getUserDeviceConfigurations();
        String jsonstring = new Gson().toJson(deviceClassNames);
        try {
            JSONArray jsontopics = new JSONArray(jsonstring);
            if (jsontopics.length() > 0) {
                String configurationString = (String) jsontopics.get(0);
                jsontopics = new JSONArray(configurationString);
                String index = "",name = "",showDevice = "";
                for(int i = 0; i < jsontopics.length(); i++){
                    DeviceClassHFY deviceClass = new DeviceClassHFY();
                    JSONObject jb = jsontopics.getJSONObject(i);
                     // getString throws on a missing key, and parseInt throws on a non-numeric
                     // index. Either one ends the loop, keeps the entries already added and is
                     // logged below.
                     index = jb.getString("index");
                     name = jb.getString("name");
                     showDevice = jb.getString("showDevice");
                    Log.d("index","??index"+index +"name"+name +"showDevice"+showDevice);
                    deviceClass.setName(name);
                    deviceClass.setIndex(Integer.parseInt(index));
                    Log.d("index","??deviceClass"+deviceClass);
                    // Only "true", in any case, makes an entry visible, and a visible entry named
                    // "none" is dropped from both lists. Any other showDevice value sends the
                    // entry to hiddenCategories.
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
                // An empty configuration list leaves both lists empty and is only logged.
                log.debug(TAG + "-deviceClassNames USER_ID: " + Constants.USER_ID + ", jsonstring: " + jsonstring);
            }
        } catch (Exception e) {
            log.error(TAG + "-deviceClassNames USER_ID: " + Constants.USER_ID + ", jsonstring: " + jsonstring + ", error:" + Log.getStackTraceString(e));
        }

        // This runs after parsing because it decides the label's visibility from hiddenCategories.
        displaybottomview();

        // Sorting the list of deviceClasses
        Collections.sort(listData);
        Collections.sort(filteredListData);

        // Setting the status bar color
        if (getActivity() != null) {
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

    private void displaybottomview() {
        cvAddDeviceView =(CardView) overviewScreen.findViewById(R.id.cvAddDeviceView);
        cvAddDeviceView.setVisibility(View.VISIBLE);
        lbl_catagory=(TextView) overviewScreen.findViewById(R.id.lbl_catagory);
        lbl_add_device =(TextView) overviewScreen.findViewById(R.id.lbl_add_device);
        // The category label is shown only while at least one category is hidden.
        if(hiddenCategories.size()>0) {
            lbl_catagory.setVisibility(View.VISIBLE);
        }
        else {
            lbl_catagory.setVisibility(View.GONE);
        }

        cvAddDeviceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // hiddenCategories is read at click time, so the choice follows the list as it
                    // is then. Hidden categories lead to the category dialog; with none, the
                    // device dialog opens instead.
                    if (hiddenCategories != null && hiddenCategories.size() > 0) {
                        OpenDailogForAddcategoryorDeviceClass();
                    }else{
                        setMydeviceFregmentDailog();
                    }

            }
        });

    }
}
