/*
 * Base Activity that installs a process-wide crash handler, asks the user to turn on NFC or
 * Bluetooth when devices that need them are registered, and locks the app behind a PIN when it
 * comes back from the background. onPause arms the lock by setting Constants.IS_IN_BACKGROUNG when
 * the current user has a stored PIN, onRestart marks the instance as returning, and onResume then
 * shows the PIN dialog, clears connection flags, reloads trusted devices and restarts BLE
 * scanning. Much of the state sits in static Constants fields shared with other screens, so this
 * lifecycle order matters. callSyncUploadRequest runs an upload task whose integer result picks a
 * follow-up dialog, and the password path chains CheckUserTask, updateAccountSettings and
 * manageHistory. Each method that opens the database through DatabaseManager closes it again
 * before it returns normally.
 */
package com.cydezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.CrashDialog;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.settings.Synchronization;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public abstract class BaseActivityLandscape extends Activity
{
	/**
	 * Static, so a dialog shown by one instance can still be cancelled from a later onPause, even
	 * on another instance.
	 */
	private static PinDialog pinDialog;
	/**
	 * Set true when showCodeLockAlertDialog shows a dialog. onPause cancels a showing dialog only
	 * while this is true, then clears it.
	 */
	private static boolean isPinDialogCancelled = false;
	/**
	 * The PIN last read from the User row in onOk, which is compared with the PIN the user
	 * entered.
	 */
	private String pinNo = null;
	/**
	 * The password field of the re-entry dialog for result 3. The Set button reads it again to
	 * start CheckUserTask.
	 */
	private EditText ed_Password;
	/**
	 * Holds the NFC prompt so its button handlers and onPause can dismiss it.
	 */
	private AlertDialog alertDialog;
	private Gson gson;

	/**
	 * Set by onRestart and used once by onResume, so the lock check runs only when the screen
	 * returns from the background, never on first creation.
	 */
	private boolean isInBackground = false;

	private DeviceDataHelper deviceDataHelper = null;
	
/**
 * Stays null on hardware without NFC, which skips the NFC prompt.
 */
private NfcAdapter mNfcAdapter = null;
	
	private String TAG = BaseActivityLandscape.class.getSimpleName();
	/**
	 * Assigned from the Context passed to SynchronizationUploadTask, and showError builds its
	 * dialog on it. Every caller of showError here runs after that assignment.
	 */
	private Context context = null;
	private UserDataHelper userDataHelper = null;

	/**
	 * Starts with a day/month/year pattern for the crash report's date. displayDialog replaces it
	 * with a time-only pattern.
	 */
	private SimpleDateFormat dateFormat = null;
	
	/**
	 * Holds the per-device connection status flags that resetConnectionPreferences clears.
	 */
	private SharedPreferences sharedPreferences = null;
	/**
	 * Holds the flag that stops a repeated scale battery message. onRestart sets it back to false.
	 */
	private SharedPreferences scaleBatteriesSharedPreferences = null;
	
	/**
	 * Public so subclasses can use it. It stays null when the device lacks BLE or when getInstance
	 * throws, and onResume tries again.
	 */
	public BleApi mBleApi = null;
		
	private final Logger log = LoggerFactory.getLogger(BaseActivityLandscape.class);


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Replaces the default handler for every thread in the process. Any uncaught exception
		// then goes to displayDialog, which opens the crash screen and kills the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() 
		{
			@Override
			public void uncaughtException(Thread thread, Throwable e) 
			{
				displayDialog(e);
			}
		});
		
		dateFormat =  new SimpleDateFormat("dd/MM/yyyy",  Locale.getDefault());
		scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);
		
			// A newly created screen clears both flags, so a fresh start never asks for the PIN.
			Constants.IS_NEW_TASK = false;
		    Constants.IS_IN_BACKGROUNG = false;
		
		deviceDataHelper = new DeviceDataHelper(this); 
		
		userDataHelper =  new UserDataHelper();
		
		try
		{
			// The NFC prompt comes first. The Bluetooth request runs here only when the NFC branch
			// is skipped; otherwise it is chained from the dialog's No button or from
			// onActivityResult.
			mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
			if(mNfcAdapter != null && !mNfcAdapter.isEnabled() && !Constants.isNfcOpenedRecently && Constants.isNfcDevicesAdded)
			{
				showNFCAlertDialog();
			}
			else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)
	        {
				BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
		        if( bluetoothAdapter == null || !bluetoothAdapter.isEnabled() )
		        {
		        	// The flag is set before the request is sent, so later onCreate or onResume
		        	// calls don't prompt again until onPause clears it.
		        	Constants.isBluetoothOpenedRecently = true; 
		        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
		        }
	        }
		}
		catch(IllegalStateException e)
		{
			// An IllegalStateException from this block is handled by setting up the database
			// manager, using ApplicationMgmt.app's context when it exists and this activity's
			// application context otherwise.
			if(DatabaseManager.mDatabaseHelper == null )
				 DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null ?ApplicationMgmt.app.getApplicationContext(): getApplicationContext()));
			
		}
		
		/* Initialize the BLE SDK */
		boolean isBleSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		// Errors from the BLE SDK are only logged and leave mBleApi null. onResume tries again.
		if(isBleSupported)
		{
			try {
				mBleApi = BleApi.getInstance(getApplicationContext());
				mBleApi.updateTrustedList();
			} catch (BleNotEnableException e) {
				/* Ble is not available in this Android: please check if Ble is on */
				log.error("Ble feature is not enabled.", e);
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				/* This Android does not support Ble */
				log.error("Ble feature is not supported.", e);
				e.printStackTrace();
			}
		}	

		
		// Published so that dialogs started from background tasks attach to the screen currently
		// in front.
		Constants.activityContext = this;
	}
	
	/**
	 * Marks NFC as prompted before the dialog shows, so it is asked at most once until onPause
	 * clears the flag. Yes opens settings with ENABLE_NFC, and onActivityResult then chains the
	 * Bluetooth request. No goes straight to the Bluetooth request.
	 */
	private void showNFCAlertDialog()
	{
		Constants.isNfcOpenedRecently = true; 
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.Alert_Header));
		builder.setMessage(getString(R.string.turn_on_NFC));
		builder.setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, final int which)
			{
				// On JELLY_BEAN_MR2 and later this opens the NFC settings screen; older versions
				// get the general wireless settings. Both use ENABLE_NFC so that onActivityResult
				// handles the return.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivityForResult(intent,RequestIdentifier.ENABLE_NFC);
				}
				else
				{
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivityForResult(intent,RequestIdentifier.ENABLE_NFC);
				}
				
				alertDialog.dismiss();
			}
		});
		
		builder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, final int which)
			{
				alertDialog.dismiss();
				
				// Uses the same condition as the Bluetooth branch in onCreate, so declining NFC
				// still leads to the Bluetooth request when it is needed.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)
		        {
					BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
			        if( bluetoothAdapter == null || !bluetoothAdapter.isEnabled() )
			        {
			        	Constants.isBluetoothOpenedRecently = true; 
			        	Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
			        }
		        }
			}
		});

		alertDialog = builder.create();
		alertDialog.show();

	}
	
	
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// When IS_NEW_TASK is set, the restart is not treated as a return from the background, and
		// neither the lock nor the battery flag is touched.
		if(!Constants.IS_NEW_TASK)
		{
			isInBackground = true;

			if (scaleBatteriesSharedPreferences!=null)
			{
				SharedPreferences.Editor editor=scaleBatteriesSharedPreferences.edit();
				// Clearing this flag lets the scale battery message appear again after the app
				// returns.
				editor.putBoolean("ScaleBattriesMsgShowAlready", false);
				editor.commit();

			}
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Clears the lock flag so a destroyed screen leaves no pending PIN request behind.
		Constants.IS_IN_BACKGROUNG = false;
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();

		// The NFC prompt is dismissed here so it does not outlive the paused window.
		if(alertDialog != null && alertDialog.isShowing())
		{
			alertDialog.dismiss();
			log.debug(TAG,"alertDialog dismissed");
		}
		
		if(!Constants.IS_NEW_TASK)
		{
			// The lock is armed only when the current user's row has a non-empty SafeLoginPIN. For
			// example, "1234" sets IS_IN_BACKGROUNG to true and the next returning onResume shows
			// the PIN dialog. A null or "" PIN leaves the flag as it was.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			Cursor cursor = db.rawQuery ("Select * from User Where UserId=" + Constants.USER_ID,null);
			
			if(cursor.getCount()>0)
			{
				cursor.moveToFirst();
				
				if(cursor.getString(cursor.getColumnIndex("SafeLoginPIN")) != null)
				{
					if(cursor.getString(cursor.getColumnIndex("SafeLoginPIN")).length() != 0)
					{
						Constants.IS_IN_BACKGROUNG = true;	
					}
				}
			}
			
			cursor.close();
			DatabaseManager.getInstance().closeDatabase();

			// A PIN dialog still open at pause is cancelled. showCodeLockAlertDialog builds a new
			// one on the next resume that needs it.
			if(isPinDialogCancelled && pinDialog != null && pinDialog.isShowing())
			{
				pinDialog.cancel();
			}

			isPinDialogCancelled= false;

		}
		
   // Both branches disconnect and stop scanning; they differ only in call order. forceDisconnect
   // runs first when a scale is connected.
   if(mBleApi != null){
			
			 if(BleConstants.mIsScaleConnected){
					mBleApi.forceDisconnect();
					mBleApi.disconnectDevice();
				 	mBleApi.stopScanning();

			}else{
				 	mBleApi.disconnectDevice();
					mBleApi.forceDisconnect();
					mBleApi.stopScanning();
			}
			
		}
		
		// Clearing both flags allows the NFC and Bluetooth prompts to appear again on the next
		// create or result.
		Constants.isBluetoothOpenedRecently = false; 
		Constants.isNfcOpenedRecently = false; 
	
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// The new-task flag is used up here, so only the first resume after it is set sees it.
		boolean isNewTask = Constants.IS_NEW_TASK;
		if(isNewTask)
			Constants.IS_NEW_TASK = false;
		
		// isInBackground is set only by onRestart, so this block runs once each time the app
		// returns from the background.
		if(isInBackground)
		{
			isInBackground = false;
			
			if(Constants.IS_IN_BACKGROUNG)
			{
				showCodeLockAlertDialog();
			}
			try
			{
				// Connection status flags are cleared on return. Any failure is printed and
				// ignored so the resume can go on.
				resetConnectionPreferences();	
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			
		}
		
		try
		{
			// On IllegalStateException the database manager is set up as in onCreate, and the
			// device load is tried one more time.
			showSelectedDevices(false);
		}
		catch(IllegalStateException e){
			if(DatabaseManager.mDatabaseHelper == null )
				 DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null ?ApplicationMgmt.app.getApplicationContext(): getApplicationContext()));
			
			showSelectedDevices(false);
		}
	
		boolean isBleSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		if(isBleSupported)
		{
			try {
				// A BLE instance is created here only when onCreate could not create one.
				if(mBleApi == null)
				{
					mBleApi = BleApi.getInstance(getApplicationContext());
					mBleApi.updateTrustedList();
				}
			} catch (BleNotEnableException e) {
				/* Ble is not available in this Android: please check if Ble is on */
				log.error("Ble feature is not enabled." + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e) {
				/* This Android does not support Ble */
				log.error("Ble feature is not supported." + e.getMessage());
				e.printStackTrace();
			}

		}
		
		
		Constants.activityContext = this;
        if(mBleApi != null){
			
			 // When mIsAS80Connected is set, the connection is kept and only scanning restarts.
			 // Otherwise any connection is dropped before scanning starts again.
			 if(BleConstants.mIsAS80Connected){
                 mBleApi.startScanning();
             }
			 else if(BleConstants.mIsScaleConnected){
					mBleApi.forceDisconnect();
					mBleApi.disconnectDevice();
				 	mBleApi.startScanning();

			}else{
				 	mBleApi.disconnectDevice();
					mBleApi.forceDisconnect();
				 	mBleApi.startScanning();			
				 	}
		}
	}
	
	
	/**
	 * Shows the PIN lock. In onOk, a PIN matching the stored one clears both flags and dismisses
	 * the dialog, and a wrong PIN shows a toast and leaves the dialog open. onCancel sends the
	 * user to the home screen.
	 */
	private void showCodeLockAlertDialog()
	{
		isPinDialogCancelled = true;
		pinDialog = new PinDialog(BaseActivityLandscape.this, new PinDialog.PinDialogListener()
		{

			@Override
			public void onOk(Dialog dialog , String pinNumber)
			{
				SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				Cursor cursor = db.rawQuery("Select SafeLoginPIN from User where UserId=" + Constants.USER_ID, null);
				if(cursor.getCount()>0)
				{
					cursor.moveToFirst();
					pinNo= cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
					// When the row is missing or the stored PIN is empty, nothing happens and the
					// dialog stays open.
					if(pinNo != null && pinNo.length() > 0)
					{
						if(pinNo.equals(pinNumber))
						{
							Constants.IS_IN_BACKGROUNG = false;
							Constants.IS_NEW_TASK = false;
							dialog.dismiss();
							
						}
						else
						{
							Toast.makeText(getApplicationContext(), getString(R.string.SecurityPIN_Lbl_InvalidPIN),Toast.LENGTH_SHORT).show();
						}

					}
				}
				cursor.close();
				DatabaseManager.getInstance().closeDatabase();
			}
			
			@Override
			public void onCancel(Dialog dialog)
			{
				dialog.dismiss();
				isPinDialogCancelled= false;
				// Launches the home screen as a new task, which sends the app to the background.
				// IS_IN_BACKGROUNG is left set.
				Intent startMain = new Intent(Intent.ACTION_MAIN);
    			startMain.addCategory(Intent.CATEGORY_HOME);
    			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			startActivity(startMain);
			}
		}, true, true);

		pinDialog.show();
		
	}
	
	//Result of nfc intent
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// On return from NFC settings, whatever the outcome, this requests Bluetooth when the
		// adapter is missing, or when it is off, Bluetooth devices are registered and no prompt
		// has been made yet.
		if(requestCode == RequestIdentifier.ENABLE_NFC)
		{
			Constants.isNfcOpenedRecently = true;
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
				
				if(mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled() && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently))
		        {
		        	Constants.isBluetoothOpenedRecently = true;
			        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			        startActivityForResult(enableBtIntent,RequestIdentifier.ENABLE_BLUETOOTH);
		        }
			}
		}
		else if(requestCode == RequestIdentifier.ENABLE_BLUETOOTH)
		{
			// Marks Bluetooth as prompted whatever the user answered, so it is not asked again
			// until onPause clears the flag.
			Constants.isBluetoothOpenedRecently = true;
		}
		
	}
	
	/**
	 * Collects the names of the devices the current user trusts; ifNull counts a null IsTrusted as
	 * 0. For two known device names, it stores that user's relationship record in Constants for
	 * other screens to read.
	 */
	private void showSelectedDevices(boolean isNewTask)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("SELECT Distinct D.DeviceID, D.DeviceName FROM Devices as D join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId Where DCR.UserId = "+ Constants.USER_ID+"  And ifNull(DCR.IsTrusted, 0) = 1 Order By D.DeviceID", null);
		
		ArrayList<String> deviceNameList = new ArrayList<String>();
		
		if(cursor != null  && cursor.moveToFirst())
		{
			while(!cursor.isAfterLast())
			{
				String deviceName = cursor.getString(cursor.getColumnIndex("DeviceName"));
				deviceNameList.add(deviceName);
				
				cursor.moveToNext();
			}
		}
		
		if(deviceNameList.contains("BM85") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			// The relationship for this device is looked up by the number 19. The second lookup
			// below uses the name string instead. Both the record and its client details go into
			// Constants.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 19);
			
			if(deviceClientRelationship != null)
			{
				Constants.BM85DeviceConfiguration = deviceClientRelationship;
				Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
				
				if(Constants.BM85DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					BluetoothAdapter mBluetoothAdapter = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
			        if( mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() )
			        {
			        }
				}
			}
		}
		
		if(deviceNameList.contains("GL50EVO") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, "GL50EVO");
			
			if(deviceClientRelationship != null)
			{
				Constants.GL50DeviceConfiguration = deviceClientRelationship;
				
				if(Constants.GL50DeviceConfiguration.isTrusted() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					BluetoothAdapter mBluetoothAdapterGL60 = ((BluetoothManager) getSystemService(BLUETOOTH_SERVICE)).getAdapter();
			        if( mBluetoothAdapterGL60 != null && !mBluetoothAdapterGL60.isEnabled() )
			        {
			        }
				}
			}
		}
		
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	
	/**
	 * Runs only when BACKGROUND_SYNC is set. The Context passed in becomes the host for showError
	 * dialogs.
	 */
	public void callSyncUploadRequest(Context context)
	{
		if(Constants.BACKGROUND_SYNC)
		{
			SynchronizationUploadTask synchronizationUploadTask = new SynchronizationUploadTask();
			synchronizationUploadTask.execute(context);			
		}
	}
	
	/**
	 * Result codes: -1 when the server returns a message body, 8 on a version mismatch, 9 on any
	 * exception, and otherwise whatever uploadSynchronizationRequest returns. onPostExecute acts
	 * only on 8, 4, 3 and 5.
	 */
	private class SynchronizationUploadTask extends AsyncTask<Context, Void, Integer>
	{

		@Override
		protected void onPreExecute() 
		{
			// IS_MANUAL_SYNC_RUNNING stays true from before the background work until
			// onPostExecute clears it.
			Constants.IS_MANUAL_SYNC_RUNNING = true;
			super.onPreExecute();
		}
		
		@Override
		protected Integer doInBackground(Context...params)
		{
			try
			{
				context = params[0];
				String response = CheckSyncVersionService.callWebErvice();
				// A body containing a "Message" key is treated as an error. Any other body is
				// parsed with Boolean.valueOf, so "true" in any case starts the upload and
				// anything else returns 8.
				if(! response.contains("\"Message\""))
				{
					boolean isSynchronizationVersionMatched = Boolean.valueOf(response);
					
					if(isSynchronizationVersionMatched)
					{
						return new Synchronization(getApplicationContext()).uploadSynchronizationRequest();
					}
					else
					{
						return 8;
					}
				}
				else
				{
					return -1;
				}
			}
			catch (Exception e) 
			{
				Log.e(TAG, "SynchronizationUploadTask", e);
				log.error("SynchronizationUploadTask - ", e);
				return 9;
			}
			
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			Constants.IS_MANUAL_SYNC_RUNNING = false;

			
			if(result == 8)
			{
				showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
			}
			else if(result == 4)
			{
				// Result 4: the profile was deleted on the web. Keep Profile marks the local user
				// as a guest, and Delete Profile removes the user and returns to the welcome
				// screen. The dialog can't be cancelled, so the user must choose one.
				final AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
				builder.setTitle(R.string.Alert_Header);
				builder.setMessage(getResources().getString(R.string.Deleted_Profile_Web));
				builder.setPositiveButton(R.string.Alert_btn_KeepProfile, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, final int which)
					{
						dialog.dismiss();
						Constants.IS_GUEST = true;
						makeGuestuser();
					}
				});

				builder.setNegativeButton(R.string.Alert_btn_DeleteProfile, new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						deleteUser();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
			else if(result == 3)
			{
			
				// Result 3 asks for the password again. Empty or blank input does nothing. With a
				// network, CheckUserTask checks the password; without one, an error shows. Cancel
				// signs the user out through updateActiveUser.
				final Dialog dialog = new Dialog(Constants.activityContext);
				dialog.setContentView(com.gardedex.connect.HealthForYou.R.layout.dialog_current_password);
				dialog.setTitle(getString(com.dalnenor.bleapi.R.string.app_name));
  
				ed_Password = (EditText) dialog.findViewById(com.gardedex.connect.HealthForYou.R.id.edPassword);
				
				Button btnSet = (Button) dialog.findViewById(com.gardedex.connect.HealthForYou.R.id.buttonSet);
				Button btnCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
				
				btnSet.setOnClickListener(new View.OnClickListener() 
				{
					@Override
					public void onClick(View v)
					{
						if(ed_Password.getText().toString().trim().length() > 0)
						{
							dialog.dismiss();
							
							if(haveInternet())
							{
								try
								{
									//validate user password
									CheckUserTask checkUserTask= new CheckUserTask();
									checkUserTask.execute(ed_Password.getText().toString());							
								}
								catch (Exception e) 
								{
									Log.e(TAG,"SynchronizationUploadTask", e);
									log.error(TAG + " SynchronizationUploadTask - ", e);
								}
							}
							else
							{
								showError(getString(R.string.ServerRequest_Msg_Failed));
							}							
						}
					}
				});
				
				btnCancel.setOnClickListener(new View.OnClickListener() 
				{
					
					@Override
					public void onClick(View v) 
					{
						dialog.dismiss();
						updateActiveUser();
					}
				});
				dialog.setCancelable(false);
				dialog.show();

				
			}
			else if(result == 5)
			{
				// Result 5 reports a blocked account. OK signs the user out.
				final AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
				builder.setTitle(R.string.Alert_Header);
				builder.setMessage(getResources().getString(R.string.Account_Blocked));
				builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, final int which)
					{
						dialog.dismiss();
						updateActiveUser();
					}
				});
				builder.setCancelable(false);
				builder.create().show();
			}
		}
	}
	
	private void showError(String message)
	{
		// Builds on the context field, which is set in SynchronizationUploadTask.doInBackground.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Alert_Header);
		builder.setMessage(message);
		builder.setNeutralButton(R.string.Btn_Ok,new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Sends the stored EMAIL_ID and the entered password to the validation service and parses the
	 * JSON reply with Gson. It returns null on any exception.
	 */
	private class CheckUserTask extends AsyncTask<String,Void,GetValidateUserDetails>
	{

		@Override
		protected GetValidateUserDetails doInBackground(String...params)//params[0] String password
		{
			try
			{
				gson = new Gson();
				String response = GetValidateUserService.callWebErvice(Constants.EMAIL_ID,params[0]);
				
				GetValidateUserDetails getValidateUserDetails = gson.fromJson(response,GetValidateUserDetails.class);
				return getValidateUserDetails;
			}
			catch (Exception e) 
			{
				Log.e(TAG,"CheckUserTask", e);
				log.error("CheckUserTask - ", e);
				return null;
			}
			
		}
		
		@Override
		protected void onPostExecute(GetValidateUserDetails getValidateUserDetails)
		{
			if(getValidateUserDetails == null)
			{
				showError(getString(R.string.ServerRequest_Msg_Failed));
				return;
			}
			// A missing encrypted password means the password was rejected, and the user is signed
			// out after OK. Otherwise the new encrypted password and salt are saved first, and the
			// User row is then queued for sync, so the queued JSON holds the updated row.
			if(getValidateUserDetails.getEncryptedPassword() == null)
			{
				final AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
				builder.setTitle(R.string.Alert_Header);
				builder.setMessage(getResources().getString(R.string.Invalid_Password));
				builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, final int which)
					{
						dialog.dismiss();
						updateActiveUser();
					}
				});
				builder.create().show();
			}
			else
			{
				updateAccountSettings(getValidateUserDetails.getEncryptedPassword(),getValidateUserDetails.getSalt()); //Update User Account settings in local DB
				manageHistory();
			}
		}
	}
	
	/**
	 * Writes IS_GUEST, which the caller sets to true, into IsGuestUser for the current user. It
	 * returns the number of updated rows.
	 */
	private long makeGuestuser()
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Log.i("user final identfier", Constants.FINAL_IDENTIFIER);
		ContentValues values = new ContentValues();
		long result = 0;
		
		
		values.put("IsGuestUser", Constants.IS_GUEST);
		result=db.update("User", values, "UserId="+Constants.USER_ID, null);
		DatabaseManager.getInstance().closeDatabase();
		return result;
	
	}
	
	/**
	 * Deletes the user through the helper, then resets the session fields to their defaults. The
	 * finally block opens the welcome screen and closes the tabbed activity even when deletion
	 * throws.
	 */
	private void deleteUser()
	{
		try
		{
			userDataHelper.deleteUser(Constants.USER_ID, getApplicationContext());
			Constants.USER_ID = 0;
			Constants.PASSWORD = "";
			Constants.FIRST_NAME = "";
			Constants.LAST_NAME = "";
			Constants.DOB = "";
			Constants.HeightCM = 0;
			Constants.HeightFeet = 0;
			Constants.HeightInch = 0;
			Constants.IS_CLOUD = false;
			Constants.IS_GUEST = false;
			Constants.Gender = 0;
			Constants.FINAL_IDENTIFIER = "";
			
			Constants.APP_DEVICE_ID = null;
			Constants.BM75DeviceConfiguration = null;
			Constants.BM85DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.currentBm75User = null;
			Constants.currentBm85User = null;
			Constants.currentUserActivitySensorSettings = null;
			// The settings and profile-picture holders are left as new empty instances, not null.
			Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
			Constants.currentUserWeightSettings = null;
			Constants.currentUserWeightSettings = new WeightSettings();
			Constants.ImageBlob = null;
			Constants.ImageData = "";
			Constants.currentUserProfilePicture = new UserProfilePicture();
		}
		catch(Exception e)
		{
			Log.e(TAG, "deleteUser()", e);
			log.error(TAG + " : deleteUser() - ", e);
		}
		finally
		{    			  			
			Intent intent = new Intent(getApplicationContext(), WelcomeScreenNew.class);    			
			startActivity(intent);
			finish();
			ApplicationMgmt.closeTabbedActivity();
		}		
	}
	
	/**
	 * Clears IsLastActive on the current user's row if it exists, resets the session fields, and
	 * opens the welcome screen. It returns the number of rows updated, which is 0 when no row
	 * matches.
	 */
	private long updateActiveUser()
	{
		long result = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Log.i("UserId", ""+Constants.USER_ID);
		
		Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
		if(cursor != null && cursor.getCount() != 0 && cursor.moveToFirst())
		{
			ContentValues updateValue = new ContentValues();
			updateValue.put("IsLastActive",false);
			result = db.update("User", updateValue, "UserId="+Constants.USER_ID, null);
			Log.i("User IsLast Active", "true");
		}
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		// The reset must come after the update, because the update's WHERE clause uses USER_ID.
		// This reset also clears the SPO55, SFT76 and SFT81 configurations, which deleteUser does
		// not.
		Constants.USER_ID = 0;
		Constants.PASSWORD = "";
		Constants.FIRST_NAME = "";
		Constants.LAST_NAME = "";
		Constants.DOB = "";
		Constants.HeightCM = 0;
		Constants.HeightFeet = 0;
		Constants.HeightInch = 0;
		Constants.IS_CLOUD = false;
		Constants.IS_GUEST = false;
		Constants.Gender = 0;
		Constants.FINAL_IDENTIFIER = "";
		
		Constants.APP_DEVICE_ID = null;
		Constants.BM75DeviceConfiguration = null;
		Constants.BM85DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;
		Constants.currentBm75User = null;
		Constants.currentBm85User = null;
		
		Intent intent = new Intent(getApplicationContext(),WelcomeScreenNew.class);
		startActivity(intent);
		finish();
		ApplicationMgmt.closeTabbedActivity();
		return result;
	}
	
	
	/**
	 * Turns the current User row into JSON and inserts it into SynchronizationQueue for upload. It
	 * returns the new row id, cast to int, and SQLiteDatabase.insert gives -1 when the insert
	 * fails.
	 */
	private long manageHistory()
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		Cursor cursor = db.rawQuery("Select * from User Where UserId=" + Constants.USER_ID,null);
		String recordJson = CommonDataHelper.getJSONString(this,cursor,"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS","CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS","UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS","DeviceId@String@");
				
		ContentValues values = new ContentValues();
		values.put("UserId", Constants.USER_ID);
		values.put("TableName", "User");
		values.put("RecordData", recordJson);
		
		int historyID = (int) db.insert("SynchronizationQueue",null,values);	
		
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		return historyID;
	}
	
	
	/**
	 * Reads the row's Source, records the update time, saves the email and salt to secure
	 * preferences, and writes the new password, times and UpdatedSource to the User row. It
	 * returns the number of rows changed.
	 */
	public long updateAccountSettings(String encryptedPassword,String saltString)
	{
		long affectedRows = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		Cursor sourceCursor = db.query("User", null, "UserId=?", new String[] {"" + Constants.USER_ID}, null, null, null);
		String updatedSource = null;
		if (sourceCursor != null && sourceCursor.moveToFirst())
		{
			updatedSource = sourceCursor.getString(sourceCursor.getColumnIndex("Source"));
		}
		
		sourceCursor.close();
		
		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		// UPDATE_DATE holds the current time as milliseconds since the epoch, stored as a double.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
		Constants.encryptedPassword=encryptedPassword;
		// GLOBAL_TIME uses the UTC pattern built above, with no zone suffix in the text.
		Constants.GLOBAL_TIME = dateFormat.format(date);
		
		HFYSecurePreferences prefs = new HFYSecurePreferences(this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
		prefs.putString("E-Mail",Constants.EMAIL_ID );
		prefs.putString("Salt", saltString);
		
		// Keeps Source from the first "USE" onward, then puts APP_TYPE_AND_VERSION and
		// APP_DEVICE_ID in front. For example, "abcUSEx" becomes the prefix followed by "USEx".
		int startIndex= updatedSource.indexOf("USE");
		updatedSource = updatedSource.substring(startIndex ,updatedSource.length());
		updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + updatedSource;
		
		ContentValues values = new ContentValues();
		values.put("UserId",Constants.USER_ID);
		values.put("Password", encryptedPassword);
		values.put("GlobalTime",Constants.GLOBAL_TIME);
		values.put("UpdatedDate",Constants.UPDATE_DATE);
		values.put("UpdatedSource", updatedSource);
		
		affectedRows = db.update("User", values, "UserId=" + Constants.USER_ID, null);
		
		DatabaseManager.getInstance().closeDatabase();
	
		return affectedRows;
	}
	
	/**
	 * Returns true only when an active network exists and reports itself as connected; it does not
	 * test whether a server can be reached.
	 */
	public boolean haveInternet()
	{
	  NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

	  if(info == null || !info.isConnected())
	  {
	    return false;
	    //NO internet
	  }
	  
	  return true;
	}

	/**
	 * Builds a text report of device and app details and starts CrashDialog in a new task with the
	 * throwable, the report and the process id. It then kills its own process and exits with
	 * status 10, so the failing thread never continues.
	 */
	private void displayDialog(Throwable e)
	{		
		Date dateTime = new Date();
		String model = android.os.Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;
		String appVersionName = com.obbetia.connect.healthmanager.core.util.Utilities.getCurrentApplicationVersion(this);
		// The date must be formatted before the next line replaces dateFormat with the time
		// pattern.
		String date = dateFormat.format(dateTime);
		dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		String time = dateFormat.format(dateTime);
		// Turns a locale such as en_US into en-US.
		String appLocae = Locale.getDefault().toString().replace("_", "-");
		String devicelocal = com.obbetia.connect.healthmanager.core.util.Utilities.getDefaultLocale();
		String wifi = String.valueOf(com.obbetia.connect.healthmanager.core.util.Utilities.haveWifi(this));
		String mobileData = String.valueOf(com.obbetia.connect.healthmanager.core.util.Utilities.haveMobileDataConnection(this));

		String manufacturer = Build. MANUFACTURER;
		String user = Build. USER;
		String board = Build. BOARD;
		String brand = Build. BRAND;
		String device = Build. DEVICE;
		String host = Build. HOST;
		String id = Build. ID ;
		String product = Build. PRODUCT ;
		
		String deviceInfo = "Phone Model: " + model + "\n" 
							+ "Android Version: " + androidVersion  + "\n" 
							+ "Application Version: " + appVersionName  + "\n" 
							+ "Date: " + date + "\n"
							+ "Time: " + time + "\n" 
							+ "App Culture: " + appLocae + "\n"
							+ "Device Culture: " + devicelocal + "\n" 
							+ "Wi-fi: " + wifi + "\n"
							+ "Mobild Data: " + mobileData + "\n" 
							+ "Manufacturer: " + manufacturer + "\n"
							+ "User: " + user + "\n"
							+ "Board: " + board + "\n"
							+ "Brand: " + brand + "\n"
							+ "Device: " + device + "\n"
							+ "Host: " + host + "\n"
							+ "Build Number: " + id + "\n"
							+ "Product: " + product + "\n";

		Intent intent = new Intent(this, CrashDialog.class);
		intent.putExtra("throwable", e);
		intent.putExtra("deviceInfo", deviceInfo);
		intent.putExtra("pid", android.os.Process.myPid());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(10);
	}
	
	/**
	 * Sets five connection status flags to false. commit writes them before returning.
	 */
	private void resetConnectionPreferences()
	{
		if(sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();

			editor.putBoolean("ConnectionStatus", false);
			editor.putBoolean("ConnectionStatusBP", false);
			editor.putBoolean("ConnectionStatusGlucose", false);
			editor.putBoolean("ConnectionStatusActivitySensor", false);
			editor.putBoolean("pref_connection_status_pulse_oxi", false);
			editor.commit();	
		}
	}
}
