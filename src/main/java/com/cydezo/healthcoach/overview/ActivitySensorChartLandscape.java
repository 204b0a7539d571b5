/*
 * Shows four activity charts (steps, distance, duration, calories) as the pages of a full-screen
 * vertical pager, with up and down arrow images and a title that follows the selected page. The
 * starting page comes from the "currentGraph" intent extra; on a configuration change the activity
 * puts the current page back into that extra as its result and asks to finish. While resumed it is
 * registered on the BLE notification bus, and its subscribers hop to the UI thread to rebuild
 * titles, refresh the four fragments, and show or hide a transfer dialog that locks or unlocks
 * landscape orientation around a device connection.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.DirectionalViewPager;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivitySensorChartLandscape extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = ActivitySensorChartLandscape.class.getSimpleName();

    private ImageView imgScrollup, imgScrollDown;
    private DirectionalViewPager pager = null; // ViewPager.
    private TextView txtGraphType;

    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private MyChartPagerAdapter adapter = null;
    /**
     * Page shown first; it stays at the steps page unless the launching intent carries extras, in
     * which case getInt returns 0 (also steps) when the key is absent.
     */
    private int initialGraph = STEPS_CHART;
    /**
     * The first and last page indices act as the bounds for the arrow buttons; indices 1 and 2
     * (distance, duration) are used as bare numbers below.
     */
    private static final int STEPS_CHART = 0;
    private static final int CALORIE_CHART = 3;
    /**
     * Title per page, indexed exactly like the fragments list so a pager position can index it
     * directly.
     */
    private String strArr_Activity[];
    /**
     * Kept as fields so the bus handlers can call the fragments directly instead of looking them
     * up through the pager.
     */
    private StepsChartLandscapeFragment stepsChartLandscapeFragment = null;
    private DistanceChartLandscapeFragment distanceChartLandscapeFragment = null;
    private DurationChartLandscapeFragment durationChartLandscapeFragment = null;
    private CalorieChartLandscapeFragment calorieChartLandscapeFragment = null;
    /**
     * Mirrors the pager position; only onPageSelected changes it after onCreate, so arrow clicks
     * read it rather than asking the pager.
     */
    private int currentGraph;
    private GIFHorizontalProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sensor_chart_landscape);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Utilities.setLocale(Constants.LANGUAGE, this);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            initialGraph = b.getInt("currentGraph");
        }
        currentGraph = initialGraph;
        imgScrollup = (ImageView) findViewById(R.id.imgScrollUp);
        imgScrollDown = (ImageView) findViewById(R.id.imgScrollDown);

        imgScrollup.setOnClickListener(this);
        imgScrollDown.setOnClickListener(this);

        // When METRIC_FORMAT matches neither METRIC nor IMPERIAL, entry 1 stays null.
        strArr_Activity = new String[4];
        strArr_Activity[STEPS_CHART] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title);

        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            strArr_Activity[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km) + ")";
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            strArr_Activity[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile) + ")";
        }

        strArr_Activity[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title);
        strArr_Activity[CALORIE_CHART] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title);


        txtGraphType = (TextView) findViewById(R.id.txtGraphType);
        txtGraphType.setText(strArr_Activity[currentGraph]);

        pager = (DirectionalViewPager) findViewById(R.id.pager);
        // With four pages and a limit of 2, pages 1 and 2 keep all four fragments alive, while
        // pages 0 and 3 keep three.
        pager.setOffscreenPageLimit(2);
        pager.setOrientation(pager.VERTICAL);

        stepsChartLandscapeFragment = new StepsChartLandscapeFragment();
        distanceChartLandscapeFragment = new DistanceChartLandscapeFragment();
        durationChartLandscapeFragment = new DurationChartLandscapeFragment();
        calorieChartLandscapeFragment = new CalorieChartLandscapeFragment();

        fragments.add(stepsChartLandscapeFragment);
        fragments.add(distanceChartLandscapeFragment);
        fragments.add(durationChartLandscapeFragment);
        fragments.add(calorieChartLandscapeFragment);

        adapter = new MyChartPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        // The listener is attached only after this call, so it does not fire for the initial page;
        // the title set earlier and the enableDisableArrows call at the end of onCreate cover that
        // first page instead.
        pager.setCurrentItem(initialGraph);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                currentGraph = pos;
                txtGraphType.setText(strArr_Activity[currentGraph]);
                enableDisableArrows(pos);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        enableDisableArrows(initialGraph);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgScrollUp:
                // Bounds check against the first page, so pressing up on the steps page does
                // nothing; from page 2 it moves to 1 and onPageSelected updates currentGraph.
                if (currentGraph != STEPS_CHART) {
                    pager.setCurrentItem(currentGraph - 1);
                }

                break;

            case R.id.imgScrollDown:
                // On the calorie page (3) down is ignored; from page 1 it moves to 2.
                if (currentGraph != CALORIE_CHART) {
                    pager.setCurrentItem(currentGraph + 1);
                }

                break;


        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is paired with onPause, so the @Subscribe handlers below receive events
        // only while the activity is in the foreground.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * The parameter shadows the field of the same name. It only swaps arrow images: the disabled
     * look marks an end of the list, while onClick enforces the bound itself. For example, page 3
     * shows a normal up arrow and a disabled down arrow.
     */
    private void enableDisableArrows(int currentGraph) {
        if (currentGraph == STEPS_CHART) {
            imgScrollup.setImageResource(R.drawable.white_arrow_disable);
            imgScrollDown.setImageResource(R.drawable.white_arrow);
        } else if (currentGraph == CALORIE_CHART) {
            imgScrollup.setImageResource(R.drawable.white_arrow);
            imgScrollDown.setImageResource(R.drawable.white_arrow_disable);
        } else {
            imgScrollup.setImageResource(R.drawable.white_arrow);
            imgScrollDown.setImageResource(R.drawable.white_arrow);
        }
    }

    public class MyChartPagerAdapter extends FragmentPagerAdapter {

        /**
         * Holds the activity's own list reference, so the page order is steps, distance, duration,
         * calories, matching the title indices.
         */
        private List<Fragment> fragments = null;

        public MyChartPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the prebuilt instance instead of creating a new fragment, which keeps the
            // activity's fragment fields pointing at the pages it shows.
            return fragments.get(index);
        }

    }

    private void setLocale() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the stored language before returning, then hands the current page back so the
        // launching screen can reopen on the same chart.
        Utilities.setLocale(Constants.LANGUAGE, this);
        Constants.IS_NEW_TASK = true;


        Intent intent = new Intent();
        intent.putExtra("currentGraph", currentGraph);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    @Override
    public void finish() {
        // The flag is set even when the close is skipped below.
        Constants.IS_NEW_TASK = true;
        // When the rotation is 90 or 270 the request is dropped: the activity stays open with any
        // result already set, so the finish call in onConfigurationChanged closes it only if the
        // display is upright at that moment.
        Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Only close while the device is held upright
        if (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180) {
            super.finish();
        }
    }

    @Subscribe
    public void onUpdateLandscapeGraph(UpdateOtherScreenEvent event) {
        // Otto delivers events on the posting thread, so view and fragment work is moved onto the
        // UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Rebuilds every title from resources so a language or unit change shows at once,
                // then sets the title for the current page and asks each fragment to redraw.
                Constants.isActivityLandscapeGraphNeedToUpdate = false;
                strArr_Activity[STEPS_CHART] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ActivityGraph_YAxis_Title);
                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                    strArr_Activity[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km) + ")";
                } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    strArr_Activity[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DistanceGraph_YAxis_Title) + " (" + getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile) + ")";
                }

                strArr_Activity[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DurationGraph_YAxis_Title);
                strArr_Activity[CALORIE_CHART] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CalorieGraph_YAxis_Title);
                txtGraphType.setText(strArr_Activity[currentGraph]);
                stepsChartLandscapeFragment.updateView();
                distanceChartLandscapeFragment.updateView();
                durationChartLandscapeFragment.updateView();
                calorieChartLandscapeFragment.updateView();

            }
        });

    }

    @Subscribe
    public void onUpdateGraph(UpdateActivitySensorLandscapeGraphEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Same UI-thread hop as above; the actual refresh is shared with the disconnect
                // handler.
                updateGraph();
            }
        });

    }

    /**
     * Clears the activity-graph update flag and asks all four fragments to refresh, whichever page
     * is visible.
     */
    private void updateGraph() {
        Constants.isActivityGraphNeedToUpdate = false;
        stepsChartLandscapeFragment.refreshGraphOnNotification();
        distanceChartLandscapeFragment.refreshGraphOnNotification();
        durationChartLandscapeFragment.refreshGraphOnNotification();
        calorieChartLandscapeFragment.refreshGraphOnNotification();
    }

    @Subscribe
    public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully event) {
        runOnUiThread(new Runnable() {
            public void run() {
                // The dialog instance is fetched once and cached in the field; its message and
                // cancelable state are set only on that first fetch, and only while the activity
                // is not finishing or destroyed.
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();

                    if (progressDialog != null) {
                        if (!progressDialog.isVisible()) {
                            if(!isFinishing() && !isDestroyed()) {
                                progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BM85_DataTransfer));
                                progressDialog.setCancelable(false);
                            }
                        }
                    }
                }

                // Orientation is pinned to landscape while the transfer dialog is up; the
                // disconnect handler puts it back to unspecified.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                // The visibility check stops a repeated connect event from showing the dialog a
                // second time.
                if(!progressDialog.isVisible()){
                    progressDialog.show(getFragmentManager(), TAG);
                }

                // Scanning stops while a device is connected and resumes in the disconnect
                // handler.
                if (mBleApi != null) {
                    mBleApi.stopScanning();
                }
            }
        });

    }

    @Subscribe
    public void onAS80DeviceDisconnected(AS80DeviceDisconnected event) {
        runOnUiThread(new Runnable() {
            public void run() {

                // All of the teardown depends on the dialog being visible, so a disconnect with no
                // dialog on screen leaves the orientation lock, the graphs and the scanning state
                // unchanged.
                if (progressDialog != null && progressDialog.isVisible()) {
                    progressDialog.dismiss();
                    // The graphs are refreshed right after the dialog closes, so the charts show
                    // what was transferred during the connection.
                    updateGraph();
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

                    if (mBleApi != null) {
                        mBleApi.startScanning();
                    }
                }

            }
        });
    }
}
