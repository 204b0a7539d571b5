/*
 * Shows one device's image and its stored firmware and software versions. The device comes from
 * the launching intent as the serializable "device" extra. onCreate reads that extra, registers
 * the screen with ApplicationMgmt and titles the toolbar with the device name. onResume chooses an
 * image by device name and loads the versions kept in shared preferences under that name and
 * Constants.USER_ID. With no device, the screen goes back.
 */
package com.cydezo.healthcoach.more;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceInformation;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.bloodpressuredevice.SBM6xSelectUser;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;

public class DeviceInformationActivity extends BaseActivity {

	private static final String TAG = DeviceInformationActivity.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(DeviceInformationActivity.class);
	private Device device;

	private ImageView ivSelectedDevice;
	private HFTextviewRobotoRegular tvSoftwareVersion, tvFirmwareVersion, tvFirmwareVersionLbl;
	/**
	 * The tracker screen id is one above SBM6xSelectUser's id.
	 */
	public static final int TAG_ID = SBM6xSelectUser.TAG_ID + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.device_information_setting);

		initView();

		ApplicationMgmt.setDeviceInformationActivity(this);

		// Must run before displayToolbar, whose title comes from the device; with no device the
		// title is a single space.
		initVariable();

		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title,R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, device == null ? " " : device.getDeviceName(), true, true, false);
	}

	private void initView() {

		ivSelectedDevice = findViewById(R.id.ivSelectedDevice);
		tvFirmwareVersion = findViewById(R.id.tvFirmwareVersion);
		tvSoftwareVersion = findViewById(R.id.tvSoftwareVersion);
		tvFirmwareVersionLbl = findViewById(R.id.tvFirmwareVersionLbl);
	}

	private void initVariable() {
		Bundle bundle = getIntent().getExtras();
		// With no extras, device stays null, and onResume then leaves the screen.
		if(bundle != null) 
			device = (Device)bundle.getSerializable("device");
	}

	private void setInitialData(int deviceImage) {
		ivSelectedDevice.setImageResource(deviceImage);
		DeviceInformation deviceInformation = DeviceInformation.getInSharedPref(TAG+" setInitialData", DeviceInformationActivity.this, device.getDeviceName(), Constants.USER_ID, log);
		// If nothing is stored for this device and user, both version fields are set to empty
		// text.
		if (deviceInformation != null) {
			tvFirmwareVersion.setText(deviceInformation.getFirmwareVersion());
			tvSoftwareVersion.setText(deviceInformation.getSoftwareVersion());
		}else {
			tvFirmwareVersion.setText("");
			tvSoftwareVersion.setText("");
		}
	}

	/**
	 * Writes under the same device name and user id that setInitialData reads, so the values saved
	 * here are the ones shown there.
	 */
	private void saveDeviceInfo(String firmwareVersion, String softwareVersion) {
		DeviceInformation.setInSharedPref(TAG+" saveDeviceInfo", DeviceInformationActivity.this, device.getDeviceName(), Constants.USER_ID, log, firmwareVersion, softwareVersion);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(device != null) {
			// Names are matched ignoring case. Any name outside these four leaves the image and
			// version fields untouched.
			if(device.getDeviceName().equalsIgnoreCase("SBM69")) {
				setInitialData(R.drawable.sbm69_new_frame);
			}else if("SFT81".equalsIgnoreCase(device.getDeviceName())) {
				setInitialData(R.drawable.device_sft81_framed);
			}else if("SPO55".equalsIgnoreCase(device.getDeviceName())) {
				setInitialData(R.drawable.device_spo55_framed);
			}else if("SAS88".equalsIgnoreCase(device.getDeviceName())) {
				setInitialData(R.drawable.devicesas88_framed);
				// For this one device only the firmware label and value are hidden; the software
				// version stays visible.
				tvFirmwareVersionLbl.setVisibility(View.GONE);
				tvFirmwareVersion.setVisibility(View.GONE);
			}
		}else {
			// With no device, the screen is left every time it resumes.
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
