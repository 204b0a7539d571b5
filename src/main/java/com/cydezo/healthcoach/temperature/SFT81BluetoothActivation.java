/*
 * Guides the user through five SFT81 activation steps, shown in a ViewPager with a page indicator
 * and an animated device image. At creation it checks for a stored SFT81 relationship for
 * Constants.USER_ID. With none, a Next button leads to SFT81AddAndTransferData. With one, Next is
 * hidden and BLE scanning starts instead. Between onResume and onPause the activity is registered
 * on the BLE notification bus, so temperature connect events show a transfer progress dialog, and
 * disconnect events dismiss it and scan again. The activity registers itself with ApplicationMgmt,
 * and Bluetooth being switched off hands it to closeActivityForSFT81.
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

import pl.droidsonroids.gif.GifImageView;

/**
 * Activity is used to display activation instruction of the SFT81 device to transfer user's 
 * previous data of the device or to add the SFT81 device.
 */
public class SFT81BluetoothActivation extends BaseActivity implements View.OnClickListener 
{
	private String TAG = SFT81BluetoothActivation.class.getSimpleName();
    private Logger log = LoggerFactory.getLogger(SFT81BluetoothActivation.class);

    // Screen tracking tag ID
    public static final int TAG_ID = (SPO55InstallationComplete.TAG_ID) + 1;

    /**
     * Taken from the "From" extra, or 0 if there are no extras, and passed on unchanged to
     * SFT81AddAndTransferData.
     */
    private int from = 0;
    private DeviceDataHelper deviceDataHelper = null;
    private ViewPager viewpager_bluetooth_step;
    private CirclePageIndicator myPagerIndicator;
    private HFTextviewRobotoMedium tvNext;
    private GifImageView imgDevice;
    /**
     * Built once in initView, then set on the pager again on every resume.
     */
    private MyPagerAdapter adapter;
    /**
     * Fetched through getInstance on the first connect event and nulled after a successful
     * dismiss, so the next connect fetches it again.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * Created once from the application context and reused for every scan start.
     */
    private BleApi mBleApi;

    @Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.sft76_bluetooth_activation);
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SFT81, true, true, false);
		
		// The order matters. initView binds tvNext and the pager, initVariable creates
		// deviceDataHelper, and setListener needs both.
		initView();
		
		// Set SFT81BluetoothActivation class reference to application to use that reference to finish the current running activity
        ApplicationMgmt.setSFT81BluetoothActivationScreen(SFT81BluetoothActivation.this);
		
		initVariable();
		setListener();
		
	}

    private void initView()
    {
        viewpager_bluetooth_step = (ViewPager) findViewById(R.id.viewpager_bluetooth_step);
        imgDevice = (GifImageView) findViewById(R.id.imgDevice);
        tvNext = (HFTextviewRobotoMedium) findViewById(R.id.tvNext);

        // Titles and messages are parallel lists with five entries each. Page i shows title i and
        // message i.
        if(adapter == null) {
            ArrayList<String> title = new ArrayList<>();
            title.add(getString(R.string.SFT76BluetoothActivation_header_step1));
            title.add(getString(R.string.SFT76BluetoothActivation_header_step2));
            title.add(getString(R.string.SFT76BluetoothActivation_header_step3));
            title.add(getString(R.string.SFT76BluetoothActivation_header_step4));
            title.add(getString(R.string.SFT76BluetoothActivation_header_step5));

            ArrayList<String> msg = new ArrayList<>();
            msg.add(getString(R.string.SFT76BluetoothActivation_msg_step1));
            msg.add(getString(R.string.SFT76BluetoothActivation_msg_step2));
            msg.add(getString(R.string.SFT76BluetoothActivation_msg_step3));
            msg.add(getString(R.string.SFT76BluetoothActivation_msg_step4));
            msg.add(getString(R.string.SFT76BluetoothActivation_msg_step5));

            // The application context is used so the adapter does not hold this activity.
            adapter = new MyPagerAdapter(getApplicationContext(), title, msg);
            viewpager_bluetooth_step.setAdapter(adapter);
            // Keeps one page on each side of the current page alive.
            viewpager_bluetooth_step.setOffscreenPageLimit(1);
        }
        if(myPagerIndicator == null) {
            myPagerIndicator = (CirclePageIndicator) findViewById(R.id.pageIndicator);
        }

        myPagerIndicator.setViewPager(viewpager_bluetooth_step);

        imgDevice.setImageResource(R.drawable.sft81_activate_gif);

    }

    private void initVariable()
    {
        // Load intent
        Bundle extras = getIntent().getExtras();

        deviceDataHelper = new DeviceDataHelper(SFT81BluetoothActivation.this);

        // Check if any bundle exist
        if (extras != null)
        {
            // Calling screen
             from = extras.getInt("From");
        }
    }
    
    private void setListener(){

        // The SFT81 id from the enumeration is the lookup key, not a device passed in by intent.
        DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SFT81.getValue());
        if (deviceClientRelationship == null) {
            tvNext.setVisibility(View.VISIBLE);
            tvNext.setOnClickListener(this);
        }
        else
        {
            // Scanning starts here at creation, and onResume starts it again while Next stays
            // hidden.
            initialiseBleInstance();
            tvNext.setVisibility(View.GONE);
        }
    }

    /**
     * If the device lacks BLE, nothing happens. A disabled or unsupported BLE error is logged, and
     * the screen carries on without scanning. Each call starts scanning again, even if a scan was
     * already started.
     */
    private void initialiseBleInstance() {

        // Only scan when BLE is supported on the device.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            try {
                if(mBleApi == null)
                {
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

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tvNext)
        {
            startNextActivity();
        }

    }
    /**
     * Showing a dialog fragment is UI work, so it is posted to the UI thread.
     */
    @Subscribe
    public void onSFT81DeviceConnected(TemperatureDeviceConnected event)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The existing dialog is reused while this screen still holds it.
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                progressDialog.setMessage(getString(R.string.SFT76Instruction_info_transferData));
                progressDialog.setCancelable(false);
                // Checks that the dialog is not added, not visible, and not marked as showing by
                // its static flag, so two connect events in a row do not show it twice.
                if (!progressDialog.isAdded() && !progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing)
                    progressDialog.show(getFragmentManager(), TAG);
            }
        });
    }
    /**
     * The dismissal is posted to the UI thread. Scanning is restarted right away on the calling
     * thread so the next device connection can be picked up.
     */
    @Subscribe
    public void onSFT81DataTransferFinish(TemperatureDeviceDisconnected event) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
        initialiseBleInstance();
    }

    @Override
    protected void handleBleDeviceDisconnectVariable(Intent intent, boolean isBleOff) 
    {
        // Only adapter state changes to STATE_OFF close the screen. The default of -1 for a
        // missing extra never equals STATE_OFF, and other intents are ignored.
        if (intent != null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_OFF) {
                // Bluetooth is disconnected, do handling here
                closeActivityForSFT81(TAG, true);
            }
        }
    }

    /**
     * The reference is dropped only when dismissEvenIfPending returns true. Otherwise the same
     * dialog is kept for the next event.
     */
    private void dismissProgressDialog()
    {
        // A dialog that is not yet visible is dismissed too.
        if(progressDialog != null && progressDialog.dismissEvenIfPending(getFragmentManager()))
        {
            progressDialog = null;
        }
    }

    @Override
    protected void onResume() {

        // A hidden Next button means a relationship was found at creation, so scanning restarts on
        // every resume.
        if(tvNext.getVisibility() == View.GONE)
        {
            initialiseBleInstance();
        }
        if(adapter != null && viewpager_bluetooth_step != null) {
            // Setting the same adapter again makes the pager rebuild its pages on resume.
            viewpager_bluetooth_step.setAdapter(adapter);
        }
        // Registered before super.onResume and unregistered in onPause, so events arrive only
        // while the screen is in the foreground.
        BleApi.getNotificationInstance().register(SFT81BluetoothActivation.this);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // The dialog is closed before unregistering, so it is not left open once the disconnect
        // events stop arriving.
        dismissProgressDialog();
        BleApi.getNotificationInstance().unregister(SFT81BluetoothActivation.this);
        super.onPause();
    }

    /**
     * Start the next activity i.e. 'SFT81AddAndTransferData'
     */
    private void startNextActivity() {

        // Reset before the next screen opens, so it starts with transfer not yet completed.
        BleConstants.isTemperatureDataTransferCompletedAndDisConnect = false;
        // Navigate to add and transfer activity to add new device and transfer device data
        Intent addAndTransfer = new Intent(SFT81BluetoothActivation.this, SFT81AddAndTransferData.class);
        // Add bundle in intent
        addAndTransfer.putExtra("From", from);
        startActivity(addAndTransfer);
    }

    /**
     *  MyPagerAdapter extends PagerAdapter to display the data into view page
     */
    public class MyPagerAdapter extends PagerAdapter 
    {
		/**
		 * Holds the parallel title and message lists. The inflater is fetched again on each
		 * instantiateItem call.
		 */
		Context context;
		ArrayList<String> msg, titles;
		LayoutInflater inflater;

		public MyPagerAdapter(Context context, ArrayList<String> titles, ArrayList<String> msg) {
			this.context = context;
			this.titles = titles;
			this.msg = msg;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without attaching, then added to the container by hand. The view itself is
			// returned as the page key, which isViewFromObject checks by identity.
			View itemView = inflater.inflate(R.layout.activity_bluetooth_activation_pager, container, false);

			HFTextviewRobotoBold tvTitle = (HFTextviewRobotoBold) itemView.findViewById(R.id.tvTitle);
			HFTextviewRobotoRegular tvMsg = (HFTextviewRobotoRegular) itemView.findViewById(R.id.tvMsg);
			tvTitle.setText(titles.get(position));
			tvMsg.setText(msg.get(position));

			// Add the page view to the ViewPager
			container.addView(itemView);

			return itemView;
		}
		@Override
		public int getCount() {
			// The page count follows titles, so msg must have at least as many entries.
			return titles.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}



		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The cast requires the root of the page layout to be a LinearLayout.
			container.removeView((LinearLayout) object);
		}
	}

}
