/*
 * Walks the user through five Bluetooth activation steps in a swipeable pager, and listens for the
 * SFT76 over BLE once the device is registered for the user. onCreate builds the pager, registers
 * the screen with ApplicationMgmt, reads the "From" extra and then calls setListener, which needs
 * the deviceDataHelper created by initVariable. With no stored relationship, a Next button opens
 * SFT76AddAndTransferData; with one, Next is hidden and BLE scanning starts. While the screen is
 * resumed it receives event-bus notifications: a connect shows a non-cancelable progress dialog,
 * and a disconnect dismisses it and rescans. Bluetooth turning off closes the screen.
 */
package com.cydezo.healthcoach.temperature;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.TemperatureDeviceConnected;
import com.dalnenor.bleapi.events.TemperatureDeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.po60.SPO55InstallationComplete;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoBold;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class SFT76BluetoothActivation extends BaseActivity implements View.OnClickListener {
    private String TAG = SFT76BluetoothActivation.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SFT76BluetoothActivation.class);
    /**
     * Set to one above SPO55InstallationComplete's id and passed to setTrackerScreenName.
     */
    public static final int TAG_ID = SPO55InstallationComplete.TAG_ID + 1;
    private int from = 0;
    private ViewPager viewpager_bluetooth_step;
    private CirclePageIndicator myPagerIndicator;
    private MyPagerAdapter adapter;
    private HFTextviewRobotoMedium tvNext;
    private BleApi mBleApi;
    private DeviceDataHelper deviceDataHelper;
    private GIFHorizontalProgressDialog progressDialog = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        setContentView(R.layout.sft76_bluetooth_activation);

        displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
                com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SFT76, true, true, false);
        initView();
        ApplicationMgmt.setSFT76BluetoothActivationScreen(SFT76BluetoothActivation.this);
        initVariable();
        setListener();
    }

    private void initView() {
        viewpager_bluetooth_step = (ViewPager) findViewById(R.id.viewpager_bluetooth_step);
        tvNext = (HFTextviewRobotoMedium) findViewById(R.id.tvNext);

        // The title and message lists must have the same length. getCount uses titles.size(),
        // while instantiateItem reads both lists at the same position.
        if (adapter == null) {
            ArrayList<String> strArrayList_title = new ArrayList<>();
            strArrayList_title.add(getString(R.string.SFT76BluetoothActivation_header_step1));
            strArrayList_title.add(getString(R.string.SFT76BluetoothActivation_header_step2));
            strArrayList_title.add(getString(R.string.SFT76BluetoothActivation_header_step3));
            strArrayList_title.add(getString(R.string.SFT76BluetoothActivation_header_step4));
            strArrayList_title.add(getString(R.string.SFT76BluetoothActivation_header_step5));

            ArrayList<String> strArrayList_msgs = new ArrayList<>();
            strArrayList_msgs.add(getString(R.string.SFT76BluetoothActivation_msg_step1));
            strArrayList_msgs.add(getString(R.string.SFT76BluetoothActivation_msg_step2));
            strArrayList_msgs.add(getString(R.string.SFT76BluetoothActivation_msg_step3));
            strArrayList_msgs.add(getString(R.string.SFT76BluetoothActivation_msg_step4));
            strArrayList_msgs.add(getString(R.string.SFT76BluetoothActivation_msg_step5));

            adapter = new MyPagerAdapter(getApplicationContext(), strArrayList_title, strArrayList_msgs);
            viewpager_bluetooth_step.setAdapter(adapter);
            // One page is kept alive on each side of the current page.
            viewpager_bluetooth_step.setOffscreenPageLimit(1);
        }

        // The indicator is bound after the adapter is set, so it can size itself from the pager's
        // five pages.
        if (myPagerIndicator == null) myPagerIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        myPagerIndicator.setViewPager(viewpager_bluetooth_step);
    }

    private void initVariable() {
        Bundle b = getIntent().getExtras();
        deviceDataHelper = new DeviceDataHelper(SFT76BluetoothActivation.this);
        if (b != null) {
            from = b.getInt("From");
        }
    }

    private void setListener() {
        // The lookup uses the SFT76 enum id, not an id passed in extras. The result decides
        // whether the user goes through Next or scanning starts straight away.
        DeviceClientRelationship dcr = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SFT76.getValue());
        if (dcr == null) {
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setOnClickListener(SFT76BluetoothActivation.this);
        } else {
            initialiseBleInstance();
            tvNext.setVisibility(View.GONE);
        }
    }

    private void initialiseBleInstance(){
        // Scanning is attempted only on hardware with BLE. When Bluetooth is disabled or
        // unsupported, the exception is logged and no scan runs until the next resume or
        // disconnect event calls this again.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if (mBleApi == null) {
                    // The shared BleApi instance is fetched once per activity and reused for later
                    // scans.
                    mBleApi = BleApi.getInstance(getApplicationContext());
                }

                mBleApi.startScanning();
            } catch (BleNotEnableException e) {
                log.error("Ble feature is not enabled." + e.getMessage());
                e.printStackTrace();
            } catch (BleNotSupportedException e) {
                log.error("Ble feature is not supported." + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override public void onClick(View view) {
        if (view.getId() == R.id.tvNext) {
            startNextActivity();
        }
    }

    @Subscribe
    public void onSFT76DeviceConnected(final TemperatureDeviceConnected event) {
        // Bus events can arrive on a non-UI thread, so the dialog is created and shown on the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override public void run() {

                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }

                progressDialog.setMessage(getString(R.string.SFT76Instruction_info_transferData));
                progressDialog.setCancelable(false);

                // Three checks prevent showing the dialog twice: the fragment must be neither
                // added nor visible, and the static isShowing flag must be false.
                if (!progressDialog.isAdded() && !progressDialog.isVisible()) {
                    if (!GIFHorizontalProgressDialog.isShowing) {
                        progressDialog.show(getFragmentManager(), TAG);
                    }
                }

            }
        });

    }

    @Subscribe
    public void onSFT76DataTransferFinish(final TemperatureDeviceDisconnected event) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                dismissProgressDialog();
            }
        });
        // Scanning restarts after each disconnect so the next connection can be detected. This
        // call runs on the event's thread, not inside the UI runnable.
        initialiseBleInstance();
    }

    @Override protected void handleBleDeviceDisconnectVariable(Intent deviceDisconnectReceiveIntent, boolean isBleOff) {
        if (deviceDisconnectReceiveIntent != null) {
            String action = deviceDisconnectReceiveIntent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1. Only STATE_OFF leads to an action, closing the screen
                // through closeActivityForSFT76.
                final int state = deviceDisconnectReceiveIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        closeActivityForSFT76(TAG, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void dismissProgressDialog() {
        // A dialog that is not yet visible is dismissed too.
        if (progressDialog != null && progressDialog.dismissEvenIfPending(getFragmentManager())) {
            progressDialog = null;
        }
    }

    @Override protected void onResume() {
        // A hidden Next button means the device is already registered, so scanning restarts on
        // every resume.
        if(tvNext.getVisibility()==View.GONE){
            initialiseBleInstance();
        }

        if (adapter != null && viewpager_bluetooth_step != null) {
            // Setting the adapter again rebuilds the step pages after the screen returns.
            viewpager_bluetooth_step.setAdapter(adapter);
        }

        // This registration pairs with the unregister in onPause, so bus events reach the screen
        // only while it is resumed.
        BleApi.getNotificationInstance().register(this);
        super.onResume();
    }

    @Override protected void onPause() {
        // The dialog is dismissed before unregistering, so no dialog stays up after events stop.
        dismissProgressDialog();
        BleApi.getNotificationInstance().unregister(this);
        super.onPause();
    }

    private void startNextActivity() {
        // The shared transfer-complete flag is reset before the transfer screen opens. The
        // original "From" value is passed on to it.
        BleConstants.isTemperatureDataTransferCompletedAndDisConnect=false;
        Intent in = new Intent(SFT76BluetoothActivation.this, SFT76AddAndTransferData.class);
        in.putExtra("From", from);
        startActivity(in);
    }

    /**
     * Builds one page per step, showing that step's title and message.
     */
    public class MyPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;
        ArrayList<String> titles;
        ArrayList<String> msg;

        public MyPagerAdapter(Context context, ArrayList<String> titles, ArrayList<String> msg) {
            this.context = context;
            this.titles = titles;
            this.msg = msg;
        }

        @Override public Object instantiateItem(ViewGroup container, int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View viewLayout = inflater.inflate(R.layout.activity_bluetooth_activation_pager, container, false);
            HFTextviewRobotoBold tvTitle = (HFTextviewRobotoBold) viewLayout.findViewById(R.id.tvTitle);
            HFTextviewRobotoRegular tvMsg = (HFTextviewRobotoRegular) viewLayout.findViewById(R.id.tvMsg);
            tvTitle.setText(titles.get(position));
            tvMsg.setText(msg.get(position));


            // The page must be added to the container and the same view returned, because
            // isViewFromObject compares by identity.
            container.addView(viewLayout);

            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // This cast requires the root of activity_bluetooth_activation_pager to be a
            // LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override public int getCount() {
            return titles.size();
        }
    }
}
