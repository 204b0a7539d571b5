/*
 * Shows an information page for one measurement type, chosen by the integer extra
 * "currentCheckpoint" in the starting intent. onCreate sets up the toolbar, creates the data
 * helper and reads the checkpoint, and only then calls displayDeviceInfo, because that method uses
 * toolbar and toolbar_title. displayDeviceInfo maps the checkpoint to an HTML text and a colour.
 * It paints the action bar and, on Lollipop and later, the status bar in that colour, and loads
 * the HTML into the WebView.
 */
package com.cydezo.healthcoach.settings;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.overview.ActivityUpdateData;
import com.cydezo.util.BaseActivity;

public class SettingsInfoScreen extends BaseActivity {

    /**
     * Seven consecutive ids follow ActivityUpdateData.TAG_ID, from +1 for blood pressure to +7 for
     * water; the matching one is passed to ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID_BLOODPRESSURE = ActivityUpdateData.TAG_ID + 1;
    public static final int TAG_ID_PULSE = TAG_ID_BLOODPRESSURE + 1;
    public static final int TAG_ID_TEMPERATURE = TAG_ID_PULSE + 1;
    public static final int TAG_ID_SCALE = TAG_ID_TEMPERATURE + 1;
    public static final int TAG_ID_ACTIVITY = TAG_ID_SCALE + 1;
    public static final int TAG_ID_SLEEP = TAG_ID_ACTIVITY + 1;
    public static final int TAG_ID_WATER = TAG_ID_SLEEP + 1;

    /**
     * Keys passed to DeviceClassInfoDataHelper.getDeviceClassInfo to fetch each device class's
     * HTML text.
     */
    private static final String BLOODPRESSURE = "BloodPressure";
    private static final String SCALE = "Scale";
    private static final String PULSE = "PulseOximeter";
    private static final String TEMPERATURE = "Temperature";
    private static final String ACTIVITY = "ActivitySensor";
    private static final String SLEEP = "Sleep";
    private static final String WATER = "Water";

    private WebView informationWebView = null;
    /**
     * Stays -1 when the intent carries no "currentCheckpoint" extra, and displayDeviceInfo then
     * returns before loading any HTML.
     */
    private int currentCheckpoint = -1;
    private DeviceClassInfoDataHelper deviceClassInfoDataHelper = null;
    /**
     * Set per checkpoint in displayDeviceInfo; checkpoint 5 and unmatched values leave it empty.
     */
    String topBarTitle = "";
    Toolbar toolbar;
    TextView toolbar_title;
    ImageView ivInfo;
    ImageView toolbar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_screen);

        displayToolbar();

        deviceClassInfoDataHelper = new DeviceClassInfoDataHelper(this);

        // getExtras can be null when the intent has no extras, hence the check before containsKey.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("currentCheckpoint")) {
                currentCheckpoint = extras.getInt("currentCheckpoint");
            }
        }
        informationWebView = (WebView) findViewById(R.id.informationWebView);
        displayDeviceInfo();
    }

    /**
     * Must run before displayDeviceInfo, which reads toolbar and toolbar_title and replaces the
     * colour and back arrow set here.
     */
    private void displayToolbar() {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();
        toolbar.setBackgroundColor(getResources().getColor(R.color.settings_background));
        ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);

        toolbar_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setTextColor(Color.WHITE);
        toolbar_title.setAllCaps(true);
        toolbar_title.setGravity(Gravity.START);


        TextView textInitials = (TextView) toolbar.findViewById(R.id.initials);
        textInitials.setVisibility(View.GONE);

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
            // Only an initial arrow; displayDeviceInfo swaps it for the white one on the coloured
            // bar.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);

        }

    }

    private void displayDeviceInfo() {


        String deviceInfo = "";
        int tagId = 0;
        // hfy_weight is the fallback colour, so checkpoint 5, -1 and any value above 7 show the
        // weight colour; tagId stays 0 and no tracker call is made for them.
        int color = R.color.hfy_weight;
        if (currentCheckpoint == 0) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(SCALE);
            tagId = TAG_ID_SCALE;
            color = R.color.hfy_weight;
            topBarTitle = getResources().getString(R.string.lblWeight);
            ApplicationMgmt.setTrackerScreenName(tagId);
        } else if (currentCheckpoint == 1) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(BLOODPRESSURE);
            tagId = TAG_ID_BLOODPRESSURE;
            color = R.color.hfy_bloodpressure;
            topBarTitle = getResources().getString(R.string.lblBloodPressure);
            ApplicationMgmt.setTrackerScreenName(tagId);
        } else if (currentCheckpoint == 2) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(ACTIVITY);
            tagId = TAG_ID_ACTIVITY;
            color = R.color.hfy_activity;
            topBarTitle = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Activity);
            ApplicationMgmt.setTrackerScreenName(tagId);
        } else if (currentCheckpoint == 3) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(SLEEP);
            tagId = TAG_ID_SLEEP;
            color = R.color.hfy_sleep;
            topBarTitle = getResources().getString(R.string.lblSleep);
            ApplicationMgmt.setTrackerScreenName(tagId);
        } else if (currentCheckpoint == 4) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(PULSE);
            tagId = TAG_ID_PULSE;
            color = R.color.hfy_pulse;
            topBarTitle = getResources().getString(R.string.lblPulseOxi);
            ApplicationMgmt.setTrackerScreenName(tagId);
        } else if (currentCheckpoint == 5) {
            // The imperial-unit text is a plain resource string rather than device-class info, so
            // it is wrapped in a black font tag here, e.g. "<font color='black'>…</font>".
            deviceInfo = "<font color='black'>" + getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ImperialUnit_Info);
            deviceInfo = deviceInfo + "</font>";

        } else if (currentCheckpoint == 6) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(TEMPERATURE);
            tagId = TAG_ID_TEMPERATURE;
            color = R.color.hfy_temp;
            topBarTitle = getResources().getString(R.string.lblTempreture);
            ApplicationMgmt.setTrackerScreenName(tagId);
        } else if (currentCheckpoint == 7) {
            deviceInfo = deviceClassInfoDataHelper.getDeviceClassInfo(WATER);
            tagId = TAG_ID_WATER;
            color = R.color.hfy_water;
            topBarTitle = getResources().getString(R.string.lblWater);
            ApplicationMgmt.setTrackerScreenName(tagId);
        }
        // The visible title is always the same "info" string; the per-checkpoint topBarTitle is
        // not shown here.
        toolbar_title.setText(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.navigation_info));
        Typeface face = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        if (toolbar != null) {
            toolbar_title.setTypeface(face);
        }
        // getColor is given the resource id chosen above, e.g. hfy_bloodpressure for checkpoint 1.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(color)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);

        // setStatusBarColor only exists from Lollipop on, and it takes effect only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added and FLAG_TRANSLUCENT_STATUS is cleared.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(color));
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // With no checkpoint the bars are still coloured and the back handler still works, but the
        // WebView stays empty.
        if (currentCheckpoint == -1) {
            return;
        }
        // The asset base URL lets relative image paths in the HTML resolve to files under
        // assets/InfoImages; a value above 7 loads an empty string.
        informationWebView.loadDataWithBaseURL("file:///android_asset/InfoImages/", deviceInfo, "text/html", "utf-8", null);
        informationWebView.setBackgroundColor(Color.TRANSPARENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            informationWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

    }

    @Override
    public void finish() {
        super.finish();
        // Sets the shared flag after the activity finishes, by the back arrow or by any other
        // close.
        Constants.IS_NEW_TASK = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Relies on ivInfo having been assigned in displayToolbar during onCreate.
        ivInfo.setVisibility(View.VISIBLE);
    }
}
