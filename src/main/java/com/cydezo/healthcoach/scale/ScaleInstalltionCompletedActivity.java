/*
 * Runs the scale-setup screen that follows pairing and hands the scale's data to
 * Bf800SelectedScaleSettings. deviceName and the MAC address from the launching Intent pick one of
 * three paths: the SBF76 receiver, the SBF77 receiver, or BleApi bus events for any other scale.
 * Tapping Next on SBF76 or SBF77 runs WatchServiceTask. It shows the searching dialog and starts
 * the scale service to write date and time and read settings and battery. The service's broadcasts
 * fill the shared bundle field, and the user-list broadcast opens the next screen with that
 * bundle. Receivers and bus registration are added in onResume and removed in onPause.
 */
package com.cydezo.healthcoach.scale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.SBF76ScaleService;
import com.dalnenor.bleapi.SBF77ScaleService;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoMedium;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ScaleInstalltionCompletedActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * One above the pairing PIN screen's id. It is passed to the tracker in onCreate and stored as
	 * the current tag in onRestart.
	 */
	public static final int TAG_ID = PairingPINScaleActivity.TAG_ID + 1;
	
	private static final String TAG = ScaleInstructionActivity.class.getSimpleName();
	
	/**
	 * Logs go to the "api_log" logger, kept apart from the Log.d/Log.e calls, which use TAG.
	 */
	private final Logger log = LoggerFactory.getLogger("api_log");
	
	/**
	 * Only fetched in onResume's fallback branch, so it stays null for SBF76 and SBF77 unless
	 * fetched earlier on the same instance.
	 */
	private BleApi mBleApi;
	/**
	 * Holds whether the last user checked in onAllInfoReceived had a date of birth. onGetUsersList
	 * clears it before a new info round.
	 */
	private boolean allInfoReceived = false;
	private SharedPreferences scaleBatteriesSharedPreferences = null;
	 
	private Handler mHandler;
	private String deviceName = "";
	private String SBF76MACAddress;
	private String SBF77MACAddress;
	/**
	 * Created on first use in WatchServiceTask.onPreExecute and reused for every later task. Null
	 * until Next is tapped or a BLE-connected broadcast arrives.
	 */
	private SearchingForScaleDialog searchingForScaleDialog = null;
	private WatchServiceTask writeDateTimeServiceTask;
	private Intent intent = new Intent();
	public HFTextviewRobotoMedium tvNext;
	private ImageView ivScaleImage;
	/**
	 * Counts user-list re-reads after a ResponseValue of 2. Reset to 0 on each onResume.
	 */
	private int attepmtReconnect = 0;
	/**
	 * Shared across broadcasts: receiveScaleSetting adds unit and thresholds, the user-list
	 * branches add the records and their count. openCreateUserOrExsistingUserScreen then attaches
	 * the whole bundle to the next screen's Intent.
	 */
	Bundle bundle = new Bundle();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls. onCreateSBF76 must run after
		// ivScaleImage is found, because it sets the image. It must also run before
		// displayToolbar, whose title depends on the deviceName it reads.
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		setContentView(R.layout.act_scale_installtion_completed);
		ApplicationMgmt.setScaleInstallationActivity(this);
		tvNext = (HFTextviewRobotoMedium) findViewById(R.id.tvNext);
		ivScaleImage = (ImageView)findViewById(R.id.ivScaleImage);
		tvNext.setOnClickListener(this);
		mHandler = new Handler();
		scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", Context.MODE_PRIVATE);
		
		onCreateSBF76();

		// The title follows the same three-way choice as the image. A full SBF76 match gives the
		// SBF76 title, a name equal to "SBF77" gives the SBF77 title, and anything else, including
		// "SBF76" without a MAC, gives the SBF75 title.
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white, R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color, com.obbetia.connect.healthmanager.core.R.color.white, !isForSBF76() ? ("SBF77".equalsIgnoreCase(deviceName) ? R.string.Settings_Device_SBF77 : R.string.Settings_Device_SBF75) : R.string.Settings_Device_SBF76, true, false, false);
	}
	
	/**
	 * Description: This method works only for SBF76,SBF75,SBF77.
	 */
	private void onCreateSBF76() {
		
		if(getIntent() != null){
			// A local that shadows the bundle field; it holds the launching extras only.
			final Bundle bundle = getIntent().getExtras();
			if(bundle != null){
				deviceName = bundle.getString("DeviceName");

				// Only the MAC matching the name is read: SBF77MACAddress for "SBF77",
				// SBF76MACAddress for any other name. The other address stays null.
				if("SBF77".equalsIgnoreCase(deviceName)){
					SBF77MACAddress = bundle.getString("SBF77MACAddress");
				}else{
					SBF76MACAddress = bundle.getString("SBF76MACAddress");
				}
			}
		}
		// An empty or missing name leaves the shared current scale name as it was.
		if(!TextUtils.isEmpty(deviceName))
			BleConstants.currentScaleName = deviceName;
		
		ivScaleImage.setImageDrawable(getResources().getDrawable(!isForSBF76() ? ("SBF77".equalsIgnoreCase(deviceName) ? R.drawable.my_device_sbf77 : R.drawable.sbf75_new) : R.drawable.sbf76_new));
	}

	@Override
	protected void handleBleDeviceDisconnectVariable(final Intent paramIntent, final boolean paramBoolean){
		// The base class handles the intent first. Only a Bluetooth adapter change to STATE_OFF
		// closes the scale screens here. A missing state extra reads as -1 and is ignored.
		super.handleBleDeviceDisconnectVariable(paramIntent, paramBoolean);
		if (paramIntent!=null && BluetoothAdapter.ACTION_STATE_CHANGED.equals(paramIntent.getAction())) {

			if(paramIntent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 
					-1) == BluetoothAdapter.STATE_OFF) {

				closeActivitiesForScaleScreens(TAG);
			}
		}
	}
	
	/**
	 * @return True, if selected device is sbf76.
	 */
	private boolean isForSBF76(){
		// All three must hold. For example, "sbf76" with a MAC address gives true, while "SBF76"
		// with no MAC address gives false and sends onResume and onPause down the BleApi branch.
		return !TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(SBF76MACAddress) && (deviceName.equalsIgnoreCase("SBF76"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		ApplicationMgmt.currentActivityFrgTagId = TAG_ID;  
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen allows two fresh user-list re-reads in the ResponseValue 2
		// branches.
		attepmtReconnect = 0;

		if(isForSBF76()){
			// The branch chosen here must match the one in onPause: unregistering a receiver that
			// was never registered throws IllegalArgumentException.
			registerReceiver(mSBF76Receiver, SBF76ScaleService.scaleIntentFilter());
			
			// The receiver is registered before finishing so that the onPause run by finish() has
			// a matching registration to remove.
			if(requireToShowBleDeviceDisconnectMessage)
				finish();
			
		}else if("SBF77".equalsIgnoreCase(deviceName)){
			registerReceiver(mSBF77Receiver, SBF77ScaleService.scaleIntentFilter());
			
			if(requireToShowBleDeviceDisconnectMessage)
				finish();
		}else{
			if (mBleApi == null){
				try{
					// Any failure to get the instance is only logged. mBleApi then stays null and
					// no bus events reach this screen.
					mBleApi = BleApi.getInstance(getApplicationContext());
				}catch (BleNotEnableException e){
					Log.e(TAG, "initVariables:BleNotEnable", e);
				}catch (BleNotSupportedException e){
					Log.e(TAG, "initVariables:BleNotSupported", e);
				}catch (Exception e){
					Log.e(TAG, "initVariables:Exception", e);
				}
			}
			if (mBleApi != null){
				mBleApi.registerForNotifications(this);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The dialog is dismissed whenever the screen leaves the foreground, so it is not left
		// over a screen that no longer gets broadcasts.
		if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
			searchingForScaleDialog.dismiss();

		if (isForSBF76()){
			unregisterReceiver(mSBF76Receiver);
		}else if("SBF77".equalsIgnoreCase(deviceName)){
			unregisterReceiver(mSBF77Receiver);
		}else{
			if (mBleApi != null){
				mBleApi.unRegisterForNotifications(this);
			}	
		}
	}

	/**
	 * Handles SBF76ScaleService broadcasts, matched on action names without regard to case, while
	 * the screen is resumed. Several branches read results from static fields of the service
	 * instead of from the Intent. Actions it does not know are ignored.
	 */
	private final BroadcastReceiver mSBF76Receiver = new BroadcastReceiver() {
		@Override public void onReceive(Context paramContext, Intent paramIntent) {
			String msg = paramIntent.getAction();
			log.debug(TAG,"mSBF76Receiver : onReceive : "+msg);   
			int ResponseValue = 0;
			if (msg != null) {
				if ("RECEIVED_UserList".equalsIgnoreCase(msg)) {
					log.debug("RECEIVED_UserList","RECEIVED_UserList ");  
					ResponseValue = paramIntent.getIntExtra("ResponseValue", -1);
					log.debug("ResponseValue","ResponseValue => "+ResponseValue);
							// ResponseValue 1 means a list to pass on and 2 triggers a re-read.
							// Any other value, including the -1 used when the extra is missing,
							// does nothing.
							if (ResponseValue==1) {
								ArrayList<byte[]> ReceivedUserList = SBF76ScaleService.receivedUserList;
								if(ReceivedUserList!=null && ReceivedUserList.size() > 0){
									log.debug("ReceivedData","ReceievedData => "+ReceivedUserList.size());
									// Each record is stored as "ReceivedData0", "ReceivedData1",
									// and so on, with the count under "ReceivedUserData_Size", so
									// the next screen can read them back by index.
									bundle.putInt("ReceivedUserData_Size", ReceivedUserList.size());
									
									for(int i=0;i<ReceivedUserList.size();i++){
										bundle.putByteArray("ReceivedData"+i, ReceivedUserList.get(i));
									}
									boolean isValidYear = false;
									for (int i=0;i<ReceivedUserList.size();i++) {
										final byte[] receivedData = ReceivedUserList.get(i);
										Calendar calendar = Calendar.getInstance();
										// Bytes 5 and 6 form a little-endian year, byte 7 is a
										// 1-based month and byte 8 the day. For example, 0xC4 and
										// 0x07 give 196 + 1792 = 1988, and a month byte of 3
										// becomes Calendar month 2. Each record must therefore be
										// at least 9 bytes long.
										calendar.set(Calendar.YEAR, (receivedData[5] & 0xFF) + (receivedData[6] << 8 & 0xFF00));
										calendar.set(Calendar.MONTH, (receivedData[7] & 0xFF) - 1);
										calendar.set(Calendar.DAY_OF_MONTH, (receivedData[8] & 0xFF));
										java.util.Date userBirthDate = calendar.getTime();

										SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
										int userBirthYear = Integer.parseInt(sdf.format(userBirthDate));
										log.debug("BirthYear", "BirthYear => "+userBirthYear);

										java.util.Date currentDate = new Date();
										isValidYear = (userBirthYear<=Integer.parseInt(sdf.format(currentDate)));
									}
									log.debug("BirthYear : isValidYear", "BirthYear : isValidYear => "+isValidYear);
									if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
										searchingForScaleDialog.dismiss();

									openCreateUserOrExsistingUserScreen(true);
								}else{
									if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
										searchingForScaleDialog.dismiss();
									openCreateUserOrExsistingUserScreen(false);
								}

							}else if (ResponseValue==2) {
								ArrayList<byte[]> ReceivedUserList = SBF76ScaleService.receivedUserList;
								if(ReceivedUserList!=null && ReceivedUserList.size() > 0){
									// With attepmtReconnect at 0 and then 1 the list is read
									// again. At 2 the third such response gives up, opening the
									// next screen with false but still storing the count.
									if(attepmtReconnect <=1 ){
										attepmtReconnect++;
										Intent serviceIntent = new Intent(getApplicationContext(), SBF76ScaleService.class);
										serviceIntent.putExtra("ReadUserList", true);
										startService(serviceIntent);
									}else{
										if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
											searchingForScaleDialog.dismiss();

										bundle.putInt("ReceivedUserData_Size", ReceivedUserList.size());
										openCreateUserOrExsistingUserScreen(false);
									}
								}else{
									if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
										searchingForScaleDialog.dismiss();
									openCreateUserOrExsistingUserScreen(false);
								}
							}
						}
					else if ("GATT_OBJECT_NULL".equalsIgnoreCase(msg)) {
						// With no GATT connection in the service, it is restarted to scan and
						// connect again.
						Intent serviceIntent = new Intent(ScaleInstalltionCompletedActivity.this, SBF76ScaleService.class);	
						serviceIntent.putExtra("scale_scanning", true);
						serviceIntent.putExtra("isSBF76NeedToConnect", true);
						startService(serviceIntent); 
					}else if ("RECEIVED_ScaleSetting".equalsIgnoreCase(msg)) {
						receiveScaleSetting(SBF76ScaleService.receivedScaleSetting);
					}else if ("RECEIVED_BleConnected".equalsIgnoreCase(msg)) {
						//Destory existing task.
						TabbedActivity.destroyAsyncTask(writeDateTimeServiceTask);

						// A new connection repeats the date, time, settings and battery requests,
						// and shows the searching dialog again.
						writeDateTimeServiceTask = new WatchServiceTask();
						writeDateTimeServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else if ("RECEIVED_BatteryLevel".equalsIgnoreCase(msg)) {
						// Battery level and the revisions below are written into the global SBF76
						// configuration, not into the bundle.
						Constants.SBF76DeviceConfiguration.setBetteryLevel(SBF76ScaleService.receivedBatteryLevel);
					}else if ("RECEIVED_SoftwareRevisionString".equalsIgnoreCase(msg)) {
						String str = SBF76ScaleService.receivedSoftwareRevisionString;
						// The revision string is read as a decimal number such as "1.2". Anything
						// else, or none, keeps the version held so far.
						try {
							Double ScaleVersion =  Double.parseDouble(str);
							Constants.SBF76DeviceConfiguration.setScaleVersion(ScaleVersion.floatValue());
						} catch (Exception e) {
							log.error(TAG + " receivedSoftwareRevisionString:" + str);
						}
					}else if ("RECEIVED_HardwareRevisionString".equalsIgnoreCase(msg)) {
						// This action carries the firmware revision field. A null value leaves the
						// stored firmware version unchanged.
						if(SBF76ScaleService.receivedFirmwareRevisionString!=null){
							String str = SBF76ScaleService.receivedFirmwareRevisionString;
							try {
								Double FirmwareVersion =  Double.parseDouble(str);
								Constants.SBF76DeviceConfiguration.setFirmwareVersion(FirmwareVersion.floatValue());
							} catch (Exception e) {
								log.error(TAG + " receivedFirmwareRevisionString:" + str);
							}
						}
					}else if ("RECEIVED_DatabaseChangedIncrement".equalsIgnoreCase(msg)) {
						// The service's value is converted to int through its decimal text.
						int increment = Integer.parseInt(String.valueOf(SBF76ScaleService.receivedDatabaseChangedIncrement));
						Constants.currentSBF76User.setDatabaseChangeIncrement(increment);
					}else if("GATT_DISCONNECTED".equalsIgnoreCase(msg)){
						if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
							searchingForScaleDialog.dismiss();

						// A lost connection during setup dismisses the dialog and closes the scale
						// screens.
						removeDeviceAndDisconnect();
						closeActivitiesForScaleScreens(TAG);
					}
				  }
			}
	  };
	  
	  /**
	   * Same handling as the SBF76 receiver, for SBF77-prefixed actions. It reads from
	   * SBF77ScaleService and writes to the SBF77 configuration and the current SBF77 user.
	   */
	  private final BroadcastReceiver mSBF77Receiver = new BroadcastReceiver() {
			@Override public void onReceive(Context paramContext, Intent paramIntent) {
				String msg = paramIntent.getAction();
				log.debug(TAG,"mSBF77Receiver : onReceive : "+msg);   
				int ResponseValue = 0;
				if (msg != null) {
					if ("RECEIVED_SBF77_UserList".equalsIgnoreCase(msg)) {
						log.debug("RECEIVED_UserList","RECEIVED_UserList ");
						ResponseValue = paramIntent.getIntExtra("ResponseValue", -1);
						log.debug("ResponseValue","ResponseValue => "+ResponseValue);
								if (ResponseValue==1) {
									ArrayList<byte[]> ReceivedUserList = SBF77ScaleService.receivedUserList;
									if(ReceivedUserList!=null && ReceivedUserList.size() > 0){
										log.debug("ReceivedData","ReceievedData => "+ReceivedUserList.size());
										bundle.putInt("ReceivedUserData_Size", ReceivedUserList.size());
										
										for(int i=0; i<ReceivedUserList.size(); i++){
											bundle.putByteArray("ReceivedData"+i, ReceivedUserList.get(i));
										}
										boolean isValidYear = false;
										for (int i=0;i<ReceivedUserList.size();i++) {
											final byte[] receivedData = ReceivedUserList.get(i);
											Calendar calendar = Calendar.getInstance();
											calendar.set(Calendar.YEAR, (receivedData[5] & 0xFF) + (receivedData[6] << 8 & 0xFF00));
											calendar.set(Calendar.MONTH, (receivedData[7] & 0xFF) - 1);
											calendar.set(Calendar.DAY_OF_MONTH, (receivedData[8] & 0xFF));
											java.util.Date userBirthDate = calendar.getTime();

											SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
											int userBirthYear = Integer.parseInt(sdf.format(userBirthDate));
											log.debug("BirthYear", "BirthYear => "+userBirthYear);

											java.util.Date currentDate = new Date();
											isValidYear = (userBirthYear<=Integer.parseInt(sdf.format(currentDate)));
										}
										log.debug("BirthYear : isValidYear", "BirthYear : isValidYear => "+isValidYear);
										if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
											searchingForScaleDialog.dismiss();

										openCreateUserOrExsistingUserScreen(true);
									}else{
										if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
											searchingForScaleDialog.dismiss();
										openCreateUserOrExsistingUserScreen(false);
									}

								}else if (ResponseValue==2) {
									ArrayList<byte[]> ReceivedUserList = SBF77ScaleService.receivedUserList;
									if(ReceivedUserList!=null && ReceivedUserList.size() > 0){
										// Same limit as the SBF76 branch: two re-reads per resume,
										// then the screen opens with false.
										if(attepmtReconnect <=1 ){
											attepmtReconnect++;
											Intent serviceIntent = new Intent(getApplicationContext(), SBF77ScaleService.class);
											serviceIntent.putExtra("ReadUserList", true);
											startService(serviceIntent);
										}else{
											if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
												searchingForScaleDialog.dismiss();

											bundle.putInt("ReceivedUserData_Size", ReceivedUserList.size());
											openCreateUserOrExsistingUserScreen(false);
										}
									}else{
										if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
											searchingForScaleDialog.dismiss();
										openCreateUserOrExsistingUserScreen(false);
									}
								}
							}
						else if ("GATT_SBF77_OBJECT_NULL".equalsIgnoreCase(msg)) {
							// Reconnects through the SBF77 service with its own connect flag.
							Intent serviceIntent = new Intent(ScaleInstalltionCompletedActivity.this, SBF77ScaleService.class);	
							serviceIntent.putExtra("scale_scanning", true);
							serviceIntent.putExtra("isSBF77NeedToConnect", true);
							startService(serviceIntent); 
						}else if ("RECEIVED_SBF77_ScaleSetting".equalsIgnoreCase(msg)) {
							receiveScaleSetting(SBF77ScaleService.receivedScaleSetting);
						}else if ("RECEIVED_SBF77_BleConnected".equalsIgnoreCase(msg)) {
							//Destory existing task.
							TabbedActivity.destroyAsyncTask(writeDateTimeServiceTask);

							writeDateTimeServiceTask = new WatchServiceTask();
							writeDateTimeServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}else if ("RECEIVED_SBF77_BatteryLevel".equalsIgnoreCase(msg)) {
							Constants.SBF77DeviceConfiguration.setBetteryLevel(SBF77ScaleService.receivedBatteryLevel);
						}else if ("RECEIVED_SBF77_SoftwareRevisionString".equalsIgnoreCase(msg)) {
							// Parsed as in the SBF76 branch; a string that is not a number keeps
							// the stored scale version.
							String str = SBF77ScaleService.receivedSoftwareRevisionString;
							try {
								Double ScaleVersion =  Double.parseDouble(str);
								Constants.SBF77DeviceConfiguration.setScaleVersion(ScaleVersion.floatValue());
							} catch (Exception e) {
								log.error(TAG + " receivedSoftwareRevisionString:" + str);
							}
						}else if ("RECEIVED_SBF77_HardwareRevisionString".equalsIgnoreCase(msg)) {
							if(SBF77ScaleService.receivedFirmwareRevisionString!=null){
								String str = SBF77ScaleService.receivedFirmwareRevisionString;
								try {
									Double FirmwareVersion =  Double.parseDouble(str);
									Constants.SBF77DeviceConfiguration.setFirmwareVersion(FirmwareVersion.floatValue());
								} catch (Exception e) {
									log.error(TAG + " receivedFirmwareRevisionString:" + str);
								}
							}
						}else if ("RECEIVED_SBF77_DatabaseChangedIncrement".equalsIgnoreCase(msg)){
							int increment = Integer.parseInt(String.valueOf(SBF77ScaleService.receivedDatabaseChangedIncrement));
							Constants.currentSBF77User.setDatabaseChangeIncrement(increment);
						}else if("GATT_SBF77_DISCONNECTED".equalsIgnoreCase(msg)){
							if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
								searchingForScaleDialog.dismiss();

							removeDeviceAndDisconnect();
							closeActivitiesForScaleScreens(TAG);
						}
					  }
				}
		  };

	/**
	 * Expects at least 8 bytes, with byte 1 equal to 0, 1 or 2, because it indexes the three unit
	 * names. Bytes 4 and 5 give a little-endian weight threshold. Bytes 6 and 7 give the body fat
	 * value in tenths: 0x2C and 0x01 make 44 + 256 = 300, stored as 30.0.
	 */
	private void receiveScaleSetting(final byte[] paramArrayOfByte) {
		log.debug(TAG+" : =>  "+"receiveScaleSetting => ");

		String[] arrayOfString = { "Kilo", "Pound", "Stone" };
		int i = paramArrayOfByte[1] & 0xFF;
		log.debug(TAG+" ScaleUnit => " +arrayOfString[i]+" Unit => "+i);

		int weightThreshold = (paramArrayOfByte[4] & 0xFF) + (paramArrayOfByte[5] << 8 & 0xFF00);
		log.debug(TAG+" WeightThreshold => " +weightThreshold);

		float bodyFatThreshold = (paramArrayOfByte[6] & 0xFF) + (paramArrayOfByte[7] << 8 & 0xFF00);
		float bodyFatThresholdInGram=bodyFatThreshold/10;

		log.debug(TAG+" bodyFatThreshold => " +bodyFatThresholdInGram);

		// Stored in the shared bundle, so they reach the next screen only if the settings
		// broadcast came before the user list.
		bundle.putInt("Unit", i);
		bundle.putInt("WeightThreshold", weightThreshold);
		bundle.putFloat("BodyFatThreshold", bodyFatThresholdInGram);
	}

	/**
	 * The flag is only passed in as true or false. Every call opens Bf800SelectedScaleSettings
	 * with the shared bundle.
	 */
	public void openCreateUserOrExsistingUserScreen(boolean isUsersAvailableOnScale){
		if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
			searchingForScaleDialog.dismiss();
		
		Intent intent = new Intent(ScaleInstalltionCompletedActivity.this, Bf800SelectedScaleSettings.class);
		intent.putExtra("DeviceName", deviceName);
		// Any name other than SBF77 is recorded as "SBF76" here.
		bundle.putString("currentScaleName", "SBF77".equalsIgnoreCase(deviceName) ? "SBF77" : "SBF76");
		
		// The bundle is sent under a key that depends on the device, so the next screen has to
		// read "SBF77_Bundle" or "SBF76_Bundle" to match.
		if("SBF77".equalsIgnoreCase(deviceName)){
			bundle.putString("SBF77MACAddress", SBF77MACAddress);
			intent.putExtra("SBF77_Bundle", bundle);
		}else{
			bundle.putString("SBF76MACAddress", SBF76MACAddress);
			intent.putExtra("SBF76_Bundle", bundle);
		}
		
		finish();
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		
		// Dialog and task are cleared before super.onDestroy so neither outlives the screen.
		if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
			searchingForScaleDialog.dismiss();

		//Destory existing task.
		TabbedActivity.destroyAsyncTask(writeDateTimeServiceTask);

		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Backing out drops whatever connection this screen holds. The scale services are also
		// asked to disconnect, remove the bond and stop scanning before the default back behaviour
		// runs.
		if (mBleApi != null) 
			mBleApi.forceDisconnect();
		
		if(isForSBF76()){
			Intent intent = new Intent(ScaleInstalltionCompletedActivity.this,SBF76ScaleService.class);
			intent.putExtra("DisconnectRemoveBondStopScanning", true);
			startService(intent);
		}else if("SBF77".equalsIgnoreCase(deviceName)){
			Intent intent = new Intent(ScaleInstalltionCompletedActivity.this,SBF77ScaleService.class);
			intent.putExtra("DisconnectRemoveBondStopScanning", true);
			startService(intent);
		}

		super.onBackPressed();
	}

	/**
	 * Otto calls subscribers on the posting thread, so the flag update and finish are moved to the
	 * UI thread.
	 */
	@Subscribe public void  onDeviceDisconnected(Bf800DeviceDisconnected deviceDisconnectedObj){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Constants.isConnectionLostSBF75=true;
				ScaleInstalltionCompletedActivity.this.finish();
			}
		});	
	}
	@Subscribe public void  onAllInfoReceived(AllInfoReceived allInfoReceivedObj){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// For each user without a date of birth, an info request is posted after 100 ms.
				// The scale status for the current BF800 user is requested only when no date is
				// missing. For example, with three users and the second without a date, one
				// request is posted and no status request follows.
				List<DeviceClientDetails> users = Constants.BF800DeviceConfiguration.getUsersOnDevices();
				boolean anyDobMissing = false;

				for(DeviceClientDetails obj : users)
				{
					Log.d(TAG, "onAllInfoReceived-> Initial :"+obj.getInitial()+", isSelcted: "+obj.IsSelected()+", DOB: "+obj.getDob());

					// A user without a date of birth gets its details requested 100 ms later.
					if(obj.getDob() == null || obj.getDob().equals(""))
					{
						allInfoReceived = false;
						anyDobMissing = true;
						final long uuid = obj.getUuid();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {								
								mBleApi.getUserInfo(uuid);
							}
						}, 100);
					}
					else
					{
						allInfoReceived = true;
						Log.d(TAG, "onAllInfoReceived->Notified");
					}
				}             

				// Both checks are needed: allInfoReceived reflects only the last user, while
				// anyDobMissing covers all of them. An empty list keeps allInfoReceived from
				// before, which onGetUsersList sets to false.
				if(allInfoReceived && !anyDobMissing)
				{
					Log.d(TAG, "allInfoReceived");
					// The shared flag set in onGetUsersList is cleared. Users are sorted in their
					// natural order, and the status request goes out 500 ms later.
					BleConstants.mIsAllInfoReceived = false;
					Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
						}
					}, 500);
				}
			}
		});	

	}

	@Subscribe public void onScaleBatteriesLow(ScaleBatteriesLow obj)
	{
		// The global flag is raised before the dialog shows. Because the dialog cannot be
		// cancelled, only its OK button lowers the flag again.
		Constants.isScaleBatteryDialogVisible = true;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder batteryLevelLowBuilder = new AlertDialog.Builder(ScaleInstalltionCompletedActivity.this);
				batteryLevelLowBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				batteryLevelLowBuilder.setCancelable(false);
				batteryLevelLowBuilder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Low_Message);
				batteryLevelLowBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Constants.isScaleBatteryDialogVisible = false;
						// Show message only one time. SharedPreferences with boolean value used.
						if( scaleBatteriesSharedPreferences != null) {
							// commit() writes the flag to the "ScaleBatteriesPreferences" file
							// synchronously before the dialog closes.
							SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
							editor.putBoolean("ScaleBattriesMsgShowAlready", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
				AlertDialog batteriesLow = batteryLevelLowBuilder.create();
				batteriesLow.show();
			}
		});
	}

	@Subscribe public void onScaleBatteriesEmpty(ScaleBatteriesEmpty obj)
	{
		// Same handling as the low-battery dialog, with the very-low message. It sets the same
		// preference key on OK.
		Constants.isScaleBatteryDialogVisible = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder batteriesEmptyBuilder = new AlertDialog.Builder(ScaleInstalltionCompletedActivity.this);
				batteriesEmptyBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				batteriesEmptyBuilder.setCancelable(false);
				batteriesEmptyBuilder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Scale_Battery_Level_Very_Low_Message);
				batteriesEmptyBuilder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Constants.isScaleBatteryDialogVisible = false;
						// Show message only one time. SharedPreferences with boolean value used.
						if( scaleBatteriesSharedPreferences != null) {
							SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
							editor.putBoolean("ScaleBattriesMsgShowAlready", true);
							editor.commit();
						}
						dialog.dismiss();
					}
				});
				AlertDialog batteriesEmpty = batteriesEmptyBuilder.create();
				batteriesEmpty.show();
			}
		});
	}

	@Subscribe public void onGetUsersList(GetUsersList obj)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loop only logs users up to and including the first selected one. The info
				// round always starts with the first user in the list. An empty list starts no
				// round.
				List<DeviceClientDetails> users =Constants.BF800DeviceConfiguration.getUsersOnDevices();

				for(DeviceClientDetails obj : users)
				{
					Log.d(TAG, "OnGetUsersList-> Initial :"+obj.getInitial()+", isSelcted: "+obj.IsSelected());
					if(obj.IsSelected()){
						break;
					}
				}
				allInfoReceived = false;
				if(users.size() > 0) {
					// Raised here and cleared in onAllInfoReceived once every user has a date of
					// birth.
					BleConstants.mIsAllInfoReceived = true;
					mBleApi.getUserInfo(users.get(0).getUuid());
				}
			}
		});
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tvNext:

			// Set from deviceName before the branch below; any name other than SBF75, including
			// SBF77, is recorded as SBF76.
			BleConstants.currentScaleName = deviceName.equalsIgnoreCase("SBF75") ? "SBF75" : "SBF76";

			if(!TextUtils.isEmpty(deviceName) && ("SBF76".equalsIgnoreCase(deviceName) || "SBF77".equalsIgnoreCase(deviceName))){
				try {
					// onPreExecute runs on this thread inside executeOnExecutor and makes the
					// button clickable again.
					tvNext.setClickable(false);

					//Destroy existing task.
					TabbedActivity.destroyAsyncTask(writeDateTimeServiceTask);

					writeDateTimeServiceTask = new WatchServiceTask();
					writeDateTimeServiceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				if(searchingForScaleDialog != null && searchingForScaleDialog.isVisible())
					searchingForScaleDialog.dismiss();

				// Scales other than SBF76 and SBF77 go straight to the settings screen without the
				// bundle.
				Intent intent = new Intent(getApplicationContext(), Bf800SelectedScaleSettings.class);
				intent.putExtra("DeviceName", deviceName);
				finish();
				startActivity(intent);
			}
			break;
		}
	}
		/**
		 * Description: Shows the searching dialog and starts the scale service for sbf76 or sbf77
		 * to write date and time and to read the scale setting and battery level.
		 */
		private class WatchServiceTask extends AsyncTask<Void, Void, String> {
			/**
			 * Built in doInBackground and started in onPostExecute on the UI thread. onPreExecute
			 * resets it to null so a run that builds nothing starts no service.
			 */
			Intent watchService;

			@Override
			protected void onPreExecute() {	
				if(searchingForScaleDialog == null)
					searchingForScaleDialog = SearchingForScaleDialog.getInstance();
				
				tvNext.setClickable(true);
				searchingForScaleDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				// Shown before the service starts. Until a user-list response, a disconnect or
				// onPause dismisses it, the dialog stays up and cannot be cancelled.
				searchingForScaleDialog.show(getFragmentManager(), TAG);
				searchingForScaleDialog.setCancelable(false);
				watchService = null;
			}

			@Override
			protected String doInBackground(Void... paramVarArgs) {

				// Android's Bluetooth LE API starts at API level 18, so below it only a log line
				// is written.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){

					// One Intent requests all three: date and time write, scale settings read and
					// battery level read. The service's answers arrive as the broadcasts handled
					// above.
					watchService = new Intent(getApplicationContext(),"SBF77".equalsIgnoreCase(deviceName) ? 
							SBF77ScaleService.class : SBF76ScaleService.class);

					watchService.putExtra("writeDateTime", true);
					watchService.putExtra("ReadScaleSetting",true);
					watchService.putExtra("ReadOnlyBatteryLevel", true);
				}else{
					log.debug(TAG+" Your android version is below JELLY_BEAN_MR2 : Api 18");
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if(watchService != null)
					startService(watchService);
			}
		}
}
