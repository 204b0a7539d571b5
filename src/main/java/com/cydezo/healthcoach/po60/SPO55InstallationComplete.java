/*
 * Final screen of the SPO55 setup, reached from the data-transfer screen with the "From" and
 * "device" extras. It shows the device image and waits for the Next button. Next closes the
 * device-info screen and this one through ApplicationMgmt, sets shared Constants flags for the
 * pulse oximeter overview and starts TabbedActivity. Back is ignored, and every finish sets
 * Constants.IS_NEW_TASK.
 */
package com.cydezo.healthcoach.po60;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;

public class SPO55InstallationComplete extends BaseActivity implements View.OnClickListener {

    /**
     * Continues the chain of screen ids by one, and the value is passed to the tracker.
     */
    public static final int TAG_ID = SPO55RemoveDeviceActivity.TAG_ID + 1;

    private TextView btnNext;

    private int from = 0;
    private Device mDevice = null;
    private ImageView as_setting_screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spo55_installation_complete);
        displayToolbar();
        // Registers this instance so that closeSPO55InstallationComplete in onClick can finish it.
        ApplicationMgmt.setSPO55InstallationComplete(SPO55InstallationComplete.this);
        initializeVariables();
        initViews();
        addListners();
        // Must come after initViews, which looks up the image view.
        as_setting_screen.setImageResource(R.drawable.my_device_spo55);
    }

    private void addListners() {
        btnNext.setOnClickListener(this);
    }

    private void initViews() {
        btnNext = (TextView) findViewById(R.id.btnNext);
        as_setting_screen = (ImageView) findViewById(R.id.as_setting_screen);
    }

    private void initializeVariables() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            from = extras.getInt("From");
            mDevice = (Device) extras.getSerializable("device");
        }
    }

    private void displayToolbar() {

        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack,
                R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white,
                R.string.Settings_Device_PO60, true, false, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btnNext) {
            ApplicationMgmt.closeDeviceInfoScreenActivity();
            // These shared flags are set before TabbedActivity starts, so they are already in
            // place when it opens.
            Constants.defaultOverviewScreen = 1;
            Constants.isGotoPulseOxi = true;
            ApplicationMgmt.closeSPO55InstallationComplete();
            Intent in = new Intent(this, TabbedActivity.class);
            startActivity(in);
        }
    }

    @Override
    public void finish() {

        super.finish();

        // Set after super.finish, so every way out of this screen raises the flag.
        Constants.IS_NEW_TASK = true;

    }

    /**
     * Empty on purpose, so the Next button is the only way to leave.
     */
    @Override
    public void onBackPressed() {

        // Back navigation is disabled on this screen
    }

}
