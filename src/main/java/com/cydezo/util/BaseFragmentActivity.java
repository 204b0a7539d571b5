/*
 * Base activity for the app's screens: it keeps the shared static state in Constants in step with
 * the signed-in user, the Bluetooth LE connection and the app's background/foreground moves.
 * onCreate and onResume load the user's trusted device configurations from the encrypted database
 * into Constants and get or create the BleApi instance. onPause records the permission status and
 * whether a PIN exists, and onRestart marks the return from background. The next onResume then
 * shows the PIN lock or the NFC and Bluetooth prompts, and restarts or stops scanning. It also
 * offers sign-out and delete helpers that clear Constants, a process-wide crash handler, and
 * show/dismiss wrappers that do nothing once the activity is finishing.
 */
package com.cydezo.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.CrashDialog;
import com.obbetia.connect.healthmanager.core.util.RequestIdentifier;
import com.obbetia.connect.healthmanager.core.util.Enumeration.CVSDeviceId;
import com.obbetia.connect.healthmanager.core.util.Enumeration.HealthCoachDeviceId;
import com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseHelper;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS82;
import com.dalnenor.bleapi.ScannerServiceSAS87;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.InitialSplashScreen;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.widget.cs_button.HFButtonRobotoMedium;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Subclasses get all of the behaviour below only while their own lifecycle overrides call through
 * to super, which Android requires anyway.
 */
public abstract class BaseFragmentActivity extends HFYAppCompatActivity {

	/**
	 * Static, so it is shared by every screen: an onPause in one activity can cancel a PIN dialog
	 * that another activity opened.
	 */
	private static PinDialog pinDialog;
	/**
	 * Set true when the PIN dialog is shown and false when the user cancels it. onPause cancels a
	 * dialog that is still showing only while this is true, then clears it, so the next resume
	 * builds a new dialog.
	 */
	private static boolean isPinDialogCancelled;
	private EditText ed_Password;
	/**
	 * Holds the NFC prompt, so that onPause and the prompt's own buttons can dismiss the same
	 * instance.
	 */
	private AlertDialog alertDialog;

	/**
	 * Assigned inside CheckUserTask on its background thread each time the task runs.
	 */
	private Gson gson;
	private String pinNo = null;

	/**
	 * Replaced by a new GPSTracker on every call to the three-argument checkLocationService.
	 */
	public GPSTracker gps;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The tag joins the class name and the callback, so the log shows which screen and
		// lifecycle step reported the thread state.
		Log.i("CrashCheck", ApplicationMgmt.getIsAppThreadDead(getClass().getSimpleName() + "_onCreate"));

		// checkApplicationPermissions calls checkSelfPermission, which exists only from API 23,
		// hence the guard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			checkApplicationPermissions();
		}

		// Replaces the default handler for the whole process on every create, so the most recently
		// created activity is the one that builds the crash report. The handler never returns
		// normally, because displayDialog kills the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{

			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				displayDialog(ex);
			}
		});

		// scaleBatteriesSharedPreferences is later used by onRestart, and sharedPreferences by
		// resetConnectionPreferences and updateActiveUser.
		scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", Activity.MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("ConnectionPreferences", Activity.MODE_PRIVATE);

		// displayDialog formats the crash date with this pattern before it replaces the field with
		// a time pattern.
		dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		deviceDataHelper = new DeviceDataHelper(this);
		userDataHelper = new UserDataHelper();

		// Both flags start false for each new screen; onPause sets IS_IN_BACKGROUNG only when the
		// user has a PIN.
		Constants.IS_NEW_TASK = false;
		Constants.IS_IN_BACKGROUNG = false;

		// An IllegalStateException here is treated as an uninitialised DatabaseManager. The catch
		// initialises it when its helper is null and retries once; a second failure propagates out
		// of onCreate.
		try
		{
			showSelectedDevices(true);
		} catch (IllegalStateException e)
		{
			if (DatabaseManager.mDatabaseHelper == null)
			{
				// The application object's context is preferred when ApplicationMgmt.app is set,
				// and the activity's application context is used otherwise.
				DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() : getApplicationContext()));
			}

			showSelectedDevices(true);
		}

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			try
			{
				// Both BLE exceptions are only logged and leave mBleApi null. Every later BLE step
				// checks for null and is skipped, and onResume tries getInstance again.
				mBleApi = BleApi.getInstance(getApplicationContext());
				mBleApi.updateTrustedList();
			} catch (BleNotEnableException e)
			{
				log.error("Ble feature is not enabled." + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e)
			{
				log.error("Ble feature is not supported." + e.getMessage());
				e.printStackTrace();
			}
		}

		// Static code and the navigation in updateActiveUser and deleteUser build their intents
		// from this reference, so it always points at the most recently created or resumed screen.
		Constants.activityContext = this;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Same crash-check trace as onCreate, tagged for onRestart.
		Log.i("CrashCheck", ApplicationMgmt.getIsAppThreadDead(getClass().getSimpleName() + "_onRestart"));

		// isInBackground is set only here and only outside a new in-app task, so onResume shows
		// the lock and prompts only after a real return from the background. Resetting the battery
		// flag lets that message appear again.
		if (!Constants.IS_NEW_TASK)
		{
			isInBackground = true;
			if (scaleBatteriesSharedPreferences != null)
			{
				SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
				editor.putBoolean("ScaleBattriesMsgShowAlready", false);
				editor.commit();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Reset so that a screen destroyed mid-flow does not leave a pending new-task or locked
		// state for the next screen.
		Constants.IS_NEW_TASK = false;
		Constants.IS_IN_BACKGROUNG = false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Dismissing the NFC prompt here keeps a showing dialog from outliving its window when the
		// activity leaves the foreground.
		if (alertDialog != null && alertDialog.isShowing())
		{
			dismiss(TAG + "_onPause", alertDialog);
			Log.d(TAG, "alertDialog dismissed");
		}

		// Everything in this block is skipped while IS_NEW_TASK is true. That covers the
		// permission snapshot, the PIN lookup, the PIN dialog cancel and the BLE disconnect.
		if (!Constants.IS_NEW_TASK)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// Snapshot read back by checkApplicationPermissions on the next onCreate. Android
				// reports PERMISSION_GRANTED as 0 and PERMISSION_DENIED as -1, so a grant revoked
				// in the background shows up later as a smaller value.
				SharedPreferences sharedPreferences = getSharedPreferences("PermissionStatus", MODE_PRIVATE);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putString("ApplicationMode", "AppBackground");
				editor.putInt("LocationPermissionStatus", checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION));
				editor.putInt("WriteExternalStoragePermissionStatus", checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
				editor.commit();
			}

			// The user's SafeLoginPIN decides the lock. A non-empty value sets both
			// IS_IN_BACKGROUNG and isCodeLockActive; null or empty clears isCodeLockActive; no
			// matching row leaves both flags unchanged.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String SelectQueryUserId = "Select * from User Where UserId=" + Constants.USER_ID;

			Cursor cursor = null;

			try
			{
				cursor = db.rawQuery(SelectQueryUserId, null);

				if (cursor.getCount() > 0)
				{
					// Move to first row
					cursor.moveToFirst();
					if (cursor.getString(cursor.getColumnIndex("SafeLoginPIN")) != null)
					{
						if (cursor.getString(cursor.getColumnIndex("SafeLoginPIN")).length() != 0)
						{
							Constants.IS_IN_BACKGROUNG = true;
							Constants.isCodeLockActive = true;
						} else
						{
							Constants.isCodeLockActive = false;
						}
					} else
					{
						Constants.isCodeLockActive = false;
					}
				}
			} catch (Exception e)
			{
				log.error("onPause() - ", e);
			} finally
			{
				// Closes the cursor and then releases the database through DatabaseManager,
				// matching the openDatabase above. Every database method in this class pairs the
				// two the same way.
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}

				if (db != null && db.isOpen())
				{
					DatabaseManager.getInstance().closeDatabase();
				}
			}

			// A PIN dialog left open from the last resume is cancelled, so the next resume starts
			// with a fresh one.
			if (isPinDialogCancelled)
			{
				if (pinDialog != null && pinDialog.isShowing() && !isFinishing())
				{
					pinDialog.cancel();
				}
			}
			isPinDialogCancelled = false;

			// The device is dropped only when none of the scale, pulse-oximeter, temperature or
			// blood-pressure connection flags is set, so an active transfer survives the pause.
			if (mBleApi != null && !BleConstants.mIsScaleConnected && !BleConstants.mIsPO60DeviceConnected && !BleConstants.mIsTemperatureDeviceConnected && !BleConstants.mIsBPDeviceConnected)
			{
				mBleApi.disconnectDevice();
				mBleApi.forceDisconnect();
				mBleApi.stopScanning();
			}
		}

		// Scanning stops on every pause, even for an in-app task switch; onResume restarts it.
		if (mBleApi != null)
		{
			mBleApi.stopScanning();
		}

		// Clearing these one-time flags lets the NFC and Bluetooth prompts and the edit-mode state
		// start over after the next return.
		Constants.isBluetoothOpenedRecently = false;
		Constants.isNfcOpenedRecently = false;
		Constants.isEditModeChanged = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		Log.i("CrashCheck", ApplicationMgmt.getIsAppThreadDead(getClass().getSimpleName() + "_onResume"));

		boolean isNewTask = Constants.IS_NEW_TASK;
		// Cleared at once, so the next onPause does its bookkeeping unless a caller sets the flag
		// again before leaving.
		Constants.IS_NEW_TASK = false;

		// Consumed on the first resume after onRestart, so a second resume without a restart does
		// nothing here.
		if (isInBackground)
		{
			isInBackground = false;

			// IS_IN_BACKGROUNG was set by onPause only when a PIN exists. The lock dialog then
			// runs checkNfcBluetoothStatus itself after a correct PIN.
			if (Constants.IS_IN_BACKGROUNG)
			{
				showCodeLockAlertDialog();
			} else
			{
				checkNfcBluetoothStatus();
			}

			try
			{
				// Both calls share one try, so an exception from resetConnectionPreferences also
				// skips the rating prompt.
				resetConnectionPreferences();
				AppRater.rateApplication(this);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		try
		{
			// Device configurations are reloaded on every resume, with the same one-time
			// DatabaseManager retry as in onCreate.
			showSelectedDevices(false);
		} catch (IllegalStateException e)
		{
			if (DatabaseManager.mDatabaseHelper == null)
			{
				DatabaseManager.initializeInstance(DatabaseHelper.getInstance(ApplicationMgmt.app != null ? ApplicationMgmt.app.getApplicationContext() : getApplicationContext()));
			}
			showSelectedDevices(false);
		}

		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			try
			{
				// Created here only if onCreate could not get an instance, for example because
				// Bluetooth was off then.
				if (mBleApi == null)
				{
					mBleApi = BleApi.getInstance(getApplicationContext());
					mBleApi.updateTrustedList();
				}
			} catch (BleNotEnableException e)
			{
				log.error("Ble feature is not enabled." + e.getMessage());
				e.printStackTrace();
			} catch (BleNotSupportedException e)
			{
				log.error("Ble feature is not supported." + e.getMessage());
				e.printStackTrace();
			}
		}

		Constants.activityContext = this;

		if (mBleApi != null)
		{
			// With the AS80 flag set, scanning simply restarts. Otherwise the && chain
			// short-circuits: checkAndStartSPO55DeviceDataTransfer runs only when no scale is
			// connected. The device is reset and scanning restarted only when that call returns
			// false and no temperature or blood-pressure device is connected.
			if (BleConstants.mIsAS80Connected)
			{
				mBleApi.startScanning();
			} else if (!BleConstants.mIsScaleConnected && !mBleApi.checkAndStartSPO55DeviceDataTransfer() && !BleConstants.mIsTemperatureDeviceConnected && !BleConstants.mIsBPDeviceConnected)
			{
				mBleApi.disconnectDevice();
				mBleApi.forceDisconnect();

				mBleApi.startScanning();
			}
		}
	}

	/**
	 * NFC is checked first, and Bluetooth only when no NFC prompt is shown. When the NFC prompt is
	 * shown, its No button runs the same Bluetooth steps.
	 */
	private void checkNfcBluetoothStatus()
	{
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// Example: NFC present but off, not asked since the last pause, and the user has NFC
		// devices, so the prompt is shown. If any one of these fails, control falls to the
		// Bluetooth check.
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()
				&& !Constants.isNfcOpenedRecently && Constants.isNfcDevicesAdded)// allow maximum one time
		{
			showNFCAlertDialog();
		} else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)
			{
				// BluetoothManager needs API 18, which the JELLY_BEAN_MR2 check above ensures.
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

				if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						checkLocationService();
					}
				} else
				{
					// Set before the request is launched, so the user is asked at most once until
					// onPause clears the flag, whatever they answer.
					Constants.isBluetoothOpenedRecently = true;// allow maximum one time
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
				}
			}
		}
	}

	/**
	 * With no active code lock this goes straight to the NFC and Bluetooth checks; otherwise those
	 * checks wait for onOk.
	 */
	private void showCodeLockAlertDialog()
	{

		if (Constants.isCodeLockActive)
		{
			isPinDialogCancelled = true;
			pinDialog = new PinDialog(this, new PinDialog.PinDialogListener()
			{
				@Override
				public void onOk(Dialog dialog, String pin)
				{
					// The PIN is read again from the database on each OK rather than cached. A
					// wrong PIN only shows a toast and leaves the dialog open for another try.
					SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					String SelectQueryUserId = "Select SafeLoginPIN from User where UserId=" + Constants.USER_ID;

					Cursor cursor = null;
					try
					{
						cursor = db.rawQuery(SelectQueryUserId, null);

						if (cursor.getCount() > 0)
						{
							cursor.moveToFirst();
							pinNo = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));

							if (pinNo != null)
							{
								if (pinNo.length() > 0)
								{
									if (pinNo.equals(pin))
									{
										// A correct PIN clears the lock flags before the dialog is
										// dismissed, so later pauses and resumes start unlocked.
										Constants.IS_IN_BACKGROUNG = false;
										Constants.IS_NEW_TASK = false;
										dismiss(TAG + "_showCodeLockAlertDialog ok", dialog);
										checkNfcBluetoothStatus();
									} else
									{
										Toast.makeText(getApplicationContext(), getString(R.string.SecurityPIN_Lbl_InvalidPIN), Toast.LENGTH_SHORT).show();
									}
								} else
								{
									//no pin
									checkNfcBluetoothStatus();
								}
							} else
							{
								// no pin
								checkNfcBluetoothStatus();
							}
						} else
						{
							// no pin
							checkNfcBluetoothStatus();
						}
					} catch (Exception e)
					{
						log.error("showCodeLockAlertDialog()" + e);
					} finally
					{
						if (cursor != null && !cursor.isClosed())
						{
							cursor.close();
						}

						if (db != null && db.isOpen())
						{
							DatabaseManager.getInstance().closeDatabase();
						}
					}
				}

				// Cancelling the lock sends the user to the home screen in a new task, leaving
				// this screen behind it. The flag is cleared so onPause does not cancel the dialog
				// a second time.
				@Override
				public void onCancel(Dialog dialog)
				{
					dismiss(TAG + "_showCodeLockAlertDialog cancel", dialog);

					isPinDialogCancelled = false;
					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);
				}
			}, true, true);
			// Shown through the wrapper, which skips the dialog if the activity is already
			// finishing.
			show(TAG + "_showCodeLockAlertDialog", pinDialog);

		} else
		{
			checkNfcBluetoothStatus();
		}
	}

	private void showNFCAlertDialog()
	{
		// Marked before the dialog appears, so the NFC prompt appears at most once until onPause
		// resets the flag.
		Constants.isNfcOpenedRecently = true;// allow maximum one time

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String alertHeader = getResources().getString(R.string.Alert_Header);

		builder.setTitle(alertHeader);
		builder.setMessage(getString(R.string.turn_on_NFC));
		builder.setPositiveButton(R.string.btn_Yes, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				// Both branches use ENABLE_NFC, so onActivityResult handles the return from either
				// settings screen the same way.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
				{
					// Jump to NFC Settings screen
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					BaseFragmentActivity.this.startActivityForResult(intent, RequestIdentifier.ENABLE_NFC);
				} else
				{
					// Jump to Wireless Settings screen
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					BaseFragmentActivity.this.startActivityForResult(intent, RequestIdentifier.ENABLE_NFC);
				}
				dismiss(TAG + "_showNFCAlertDialog +ve", alertDialog);
			}
		});
		// The No button repeats the Bluetooth step of checkNfcBluetoothStatus, so declining NFC
		// still leads to the Bluetooth or location check.
		builder.setNegativeButton(R.string.btn_No, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismiss(TAG + "_showNFCAlertDialog -ve", alertDialog);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently)
				{
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

					if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
					{
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							checkLocationService();
						}
					} else
					{
						Constants.isBluetoothOpenedRecently = true;// allow maximum one time
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
					}
				}
			}
		});

		AlertDialog alert = builder.create();
		// Kept in the field so onPause and both buttons dismiss this same instance.
		alertDialog = alert;
		show(TAG + "_showNFCAlertDialog", alertDialog);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Returning from the NFC settings marks NFC as asked, then may ask for Bluetooth. A null
		// adapter also triggers the enable request, as does an adapter that is off when Bluetooth
		// devices are added and Bluetooth has not been asked yet.
		if (requestCode == RequestIdentifier.ENABLE_NFC)
		{
			Constants.isNfcOpenedRecently = true;
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();

				if (mBluetoothAdapter == null || (!mBluetoothAdapter.isEnabled() && Constants.isBluetoothDevicesAdded && !Constants.isBluetoothOpenedRecently))
				{// allow maximum one time
					Constants.isBluetoothOpenedRecently = true;
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, RequestIdentifier.ENABLE_BLUETOOTH);
				}
			}
		} else if (requestCode == RequestIdentifier.ENABLE_BLUETOOTH)
		{
			Constants.isBluetoothOpenedRecently = true;
			if (resultCode == Activity.RESULT_OK && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				checkLocationService();
			}
		}
	}

	/**
	 * Loads the current user's trusted devices into Constants, device name by device name. Nothing
	 * is returned; all results go into static fields.
	 */
	private void showSelectedDevices(boolean isCalledFromOnCreate)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		// Selects each distinct trusted device of the user; a null IsTrusted counts as 0, so those
		// devices are left out. Rows are ordered by DeviceID, and only DeviceName is collected.
		String SelectQueryUserId = "SELECT Distinct D.DeviceID, "
				+ "D.DeviceName FROM Devices as D " +
				"join DeviceClientRelationship DCR on D.DeviceId = DCR.DeviceId " +
				"Where DCR.UserId = "
				+ Constants.USER_ID + "  And ifNull(DCR."
				+ "IsTrusted, 0) = 1 Order By D."
				+ "DeviceID";

		try
		{
			cursor = db.rawQuery(SelectQueryUserId, null);

			ArrayList<String> arrDeviceList = new ArrayList<>();

			// An empty result leaves the list empty, so every device check below fails.
			if (cursor != null && cursor.moveToFirst())
			{
				while (!cursor.isAfterLast())// Capture all the records from the result cursor of the model data
				{
					arrDeviceList.add(cursor.getString(cursor.getColumnIndex("DeviceName")));
					cursor.moveToNext();
				}
			}
			// In this and the next five device blocks, Constants are overwritten only when a
			// relationship row is found; otherwise the earlier values stay. The client details are
			// loaded from the relationship's id. Every block also requires the BLE feature.
			if (arrDeviceList.contains("SBM67") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBM67.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBM67DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBM67User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM67DeviceConfiguration.getId());
					boolean isTrustedEnable = Constants.SBM67DeviceConfiguration.isTrusted();
					if (isTrustedEnable)
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter != null)
							{
								if (!mBluetoothAdapter.isEnabled())
								{

									// ToDo check for Bluetooth settings

								}
							}
						}
					}
				}
			}

			if (arrDeviceList.contains("SBM69") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBM69.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBM69DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBM69User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM69DeviceConfiguration.getId());
					boolean isTrustedEnable = Constants.SBM69DeviceConfiguration.isTrusted();
					if (isTrustedEnable)
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter != null)
							{
								if (!mBluetoothAdapter.isEnabled())
								{

									// ToDo check for Bluetooth settings

								}
							}
						}
					}
				}
			}

			if (arrDeviceList.contains("SBM68") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBM68.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBM68DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBM68User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM68DeviceConfiguration.getId());
					boolean isTrustedEnable = Constants.SBM68DeviceConfiguration.isTrusted();
					if (isTrustedEnable)
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter != null)
							{
								if (!mBluetoothAdapter.isEnabled())
								{

									// ToDo check for Bluetooth settings

								}
							}
						}
					}
				}
			}

			if(arrDeviceList.contains("BC57") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, CVSDeviceId.BC57.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.BC57DeviceConfiguration = deviceClientRelationship;
					Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
					boolean isTrustedEnable = Constants.BC57DeviceConfiguration.isTrusted();
					if (isTrustedEnable)
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter != null)
							{
								if (!mBluetoothAdapter.isEnabled())
								{

									// ToDo check for Bluetooth settings

								}
							}
						}
					}
				}
			}

			if (arrDeviceList.contains("SBM37") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthCoachDeviceId.SBM37.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBM37DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBM37User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBM37DeviceConfiguration.getId());
					boolean isTrustedEnable = Constants.SBM37DeviceConfiguration.isTrusted();
					if (isTrustedEnable)
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter != null)
							{
								if (!mBluetoothAdapter.isEnabled())
								{

									// ToDo check for Bluetooth settings

								}
							}
						}
					}
				}
			}

			if (arrDeviceList.contains("SBC53") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthCoachDeviceId.SBC53.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBC53DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBC53User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBC53DeviceConfiguration.getId());
					boolean isTrustedEnable = Constants.SBC53DeviceConfiguration.isTrusted();
					if (isTrustedEnable)
					{

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
							BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
							if (mBluetoothAdapter != null)
							{
								if (!mBluetoothAdapter.isEnabled())
								{

									// ToDo check for Bluetooth settings

								}
							}
						}
					}
				}
			}

			// Bluetooth-SPO2 SPO55 device configuration fetching
			Constants.SPO55DeviceConfiguration = new DeviceClientRelationship();
			// Unlike the earlier blocks, this and the following device blocks reset their
			// Constants to empty objects just above each check and also require a positive
			// USER_ID. A missing device therefore leaves a blank, non-null configuration instead
			// of the previous one.
			if (arrDeviceList.contains("SPO55") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Constants.USER_ID > 0)
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SPO55.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SPO55DeviceConfiguration = deviceClientRelationship;
					// data retrieval from device clint details not required for SPO2 device 
				}
			}

			// Bluetooth-Temp SFT76 device configuration fetching
			Constants.SFT76DeviceConfiguration = new DeviceClientRelationship();
			if (arrDeviceList.contains("SFT76") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Constants.USER_ID > 0)
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SFT76.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SFT76DeviceConfiguration = deviceClientRelationship;
					// data retrieval from device clint details not required for SFT device
				}
			}

			// Bluetooth-Temp SFT81 device configuration fetching
			Constants.SFT81DeviceConfiguration = new DeviceClientRelationship();
			if (arrDeviceList.contains("SFT81") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Constants.USER_ID > 0)
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SFT81.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SFT81DeviceConfiguration = deviceClientRelationship;
					// data retrieval from device clint details not required for SFT device 
				}
			}

			// Bluetooth-Fitness SBF76 device configuration fetching
			Constants.SBF76DeviceConfiguration = new DeviceClientRelationship();
			// The two blocks of this kind also reset and reload the current client details, which
			// the three preceding blocks do not load.
			Constants.currentSBF76User = new DeviceClientDetails();
			if (arrDeviceList.contains("SBF76") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Constants.USER_ID > 0)
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBF76.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBF76DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBF76User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF76DeviceConfiguration.getId());
				}
			}

			// Bluetooth-Fitness SBF77 device configuration fetching
			Constants.SBF77DeviceConfiguration = new DeviceClientRelationship();
			Constants.currentSBF77User = new DeviceClientDetails();
			if (arrDeviceList.contains("SBF77") && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && Constants.USER_ID > 0)
			{
				DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, HealthForYouDeviceId.SBF77.getValue());
				if (deviceClientRelationship != null)
				{
					Constants.SBF77DeviceConfiguration = deviceClientRelationship;
					Constants.currentSBF77User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.SBF77DeviceConfiguration.getId());
				}
			}
		} catch (Exception e)
		{
			// Any failure is only logged, so the Constants set before the failing block keep their
			// new values and the rest keep their old ones.
			log.error("showSelectedDevices()" + e);
		} finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}

			if (db != null && db.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Builds a one-button alert with the given message; the OK button closes it through dismiss().
	 */
	private void showError(String errorMessage)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.Alert_Header);
		builder.setMessage(errorMessage);

		builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dismiss(TAG + "_showError", dialog);
			}
		});

		AlertDialog alert = builder.create();
		show(TAG + "_showError", alert);
	}

	/**
	 * Writes the current IS_GUEST value into the user's row and returns the count of rows
	 * db.update changed, for example 1 when the row exists and 0 when it does not.
	 */
	public long makeGuestuser()
	{
		long lLogID = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Log.i("user final identfier", Constants.FINAL_IDENTIFIER);
		ContentValues userValues = new ContentValues();
		userValues.put("IsGuestUser", Constants.IS_GUEST);
		lLogID = db.update("User", userValues, "UserId=" + Constants.USER_ID, null);
		DatabaseManager.getInstance().closeDatabase();
		return lLogID;
	}

	private Context context = null;
	/**
	 * Null until BleApi.getInstance succeeds in onCreate or onResume; public so that subclasses
	 * can drive scanning and connections.
	 */
	public BleApi mBleApi = null;

	public void deleteUser()
	{
		deleteUser(true);
	}

	/**
	 * Deletes the user through UserDataHelper, removes their per-user secure preferences and
	 * clears the user-related Constants. Navigation runs in finally, so with the flag set the user
	 * reaches the welcome screen even when deletion throws.
	 */
	public void deleteUser(boolean navigateToWelcomeScreen)
	{
		try
		{
			userDataHelper.deleteUser(Constants.USER_ID, getApplicationContext());

			HFYSecurePreferences secured = new HFYSecurePreferences(this, "Synchronization", "SECURE_PREFERENCES_PASSWORD", true);
			// The keys embed USER_ID, for example "AccessToken_42" for user 42, so these removals
			// must run before USER_ID is zeroed below.
			secured.removeValue("AccessToken_" + Constants.USER_ID);
			secured.removeValue("SyncIntervalTime_" + Constants.USER_ID);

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
			Constants.SBM67DeviceConfiguration = null;
			Constants.SBM69DeviceConfiguration = null;
			Constants.SBM68DeviceConfiguration = null;
			Constants.SBM37DeviceConfiguration = null;
			Constants.SBC53DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.SPO55DeviceConfiguration = null;
			Constants.SFT76DeviceConfiguration = null;
			Constants.SFT81DeviceConfiguration = null;
			Constants.BC57DeviceConfiguration = null;
			Constants.currentBm75User = null;
			Constants.currentSBM67User = null;
			Constants.currentSBM69User = null;
			Constants.currentSBM68User = null;
			Constants.currentSBM37User = null;
			Constants.currentSBC53User = null;
			Constants.currentBc57User = null;
			// Activity-sensor and weight settings and the profile picture end as fresh empty
			// objects rather than null.
			Constants.currentUserActivitySensorSettings = null;
			Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
			Constants.currentUserWeightSettings = null;
			Constants.currentUserWeightSettings = new WeightSettings();
			Constants.isInformationNewsLetter = 0;
			Constants.isPersonalisedNewsletter = 0;
			Constants.ImageBlob = null;
			Constants.ImageData = "";
			Constants.currentUserProfilePicture = new UserProfilePicture();
		} catch (Exception ex)
		{
			Log.e(TAG, "deleteUser", ex);
			log.error("deleteUser - ", ex);
		} finally
		{
			if(navigateToWelcomeScreen)
			{
				// The intent uses Constants.activityContext, the most recently created or resumed
				// screen. This screen then finishes and the tabbed activity is closed.
				Intent welcomeScreenIntent = new Intent(Constants.activityContext, WelcomeScreenNew.class);
				startActivity(welcomeScreenIntent);
				finish();
				ApplicationMgmt.closeTabbedActivity();
			}
		}
	}

	/**
	 * Per instance: set by onRestart and consumed by the next onResume to decide whether the lock
	 * or the prompts run.
	 */
	private boolean isInBackground = false;

	public long updateActiveUser()
	{
		return updateActiveUser(true);
	}

	/**
	 * Signs the current user out: the row is marked not last active and IsDeleted = 1, the
	 * per-user permission preferences are removed, and Constants are cleared. The result is the
	 * row count from db.update, and stays 0 when the update throws.
	 */
	public long updateActiveUser(boolean navigateToWelcomeScreen)
	{
		long lLogID = 0;
		SQLiteDatabase db = null;

		try
		{
			db = DatabaseManager.getInstance().openDatabase();
			ContentValues userValues = new ContentValues();
			userValues.put("IsLastActive", false);// make current user as not last active
			userValues.put("IsDeleted", 1);
			lLogID = db.update("User", userValues, "UserId=" + Constants.USER_ID, null);
			log.error(TAG + " updateActiveUser make current user as User IsLast Active:" + lLogID);
		} catch (Exception e)
		{
			log.error(TAG + " updateActiveUser isLastActive - error:" + e.getMessage(), e);
		} finally
		{
			if (db != null && db.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		try
		{
			// Falls back to loading the preferences when the field is still null, such as a call
			// made before onCreate has run.
			if (sharedPreferences == null)
			{
				sharedPreferences = getSharedPreferences("ConnectionPreferences", Activity.MODE_PRIVATE);
			}

			// Both keys include USER_ID, for example "needToShowLocationPermissionForUser_42", so
			// they must be removed before clearConstantForCurrentUser zeroes the id.
			sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_" + Constants.USER_ID).apply();
			sharedPreferences.edit().remove("needToShowLocationPermissionForUser_" + Constants.USER_ID).apply();
		} catch (Exception e)
		{
			log.error(TAG + " updateActiveUser sharedPreferences - error:" + e.getMessage(), e);
		}

		//clear constant for current logged in user
		clearConstantForCurrentUser(Constants.activityContext);

		// With the flag false, the caller stays on the current screen with the Constants already
		// cleared.
		if (navigateToWelcomeScreen)
		{
			Intent welcomeScreenIntent = new Intent(Constants.activityContext, WelcomeScreenNew.class);
			startActivity(welcomeScreenIntent);
			finish();

			ApplicationMgmt.closeTabbedActivity();
		}

		return lLogID;
	}

	/**
	 * Static, so it can be called without an activity. It clears some fields that deleteUser
	 * leaves alone, such as EMAIL_ID, Height, currentDeviceId, the device-added flags and
	 * TargetWeight.
	 */
	public static void clearConstantForCurrentUser(Context context)
	{
		Constants.USER_ID = 0;
		Constants.PASSWORD = "";
		Constants.EMAIL_ID = "";
		Constants.FIRST_NAME = "";
		Constants.LAST_NAME = "";
		Constants.DOB = "";
		Constants.HeightCM = 0;
		Constants.HeightFeet = 0;
		Constants.HeightInch = 0;
		Constants.Height = "";
		Constants.IS_CLOUD = false;
		Constants.IS_GUEST = false;
		Constants.Gender = 0;
		Constants.APP_DEVICE_ID = null;
		Constants.FINAL_IDENTIFIER = "";
		Constants.BM75DeviceConfiguration = null;
		Constants.SBM67DeviceConfiguration = null;
		Constants.SBM69DeviceConfiguration = null;
		Constants.SBM68DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.SBM37DeviceConfiguration = null;
		Constants.SBC53DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;
		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM67User = null;
		Constants.currentSBM69User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		Constants.currentBc57User = null;
		Constants.isInformationNewsLetter = 0;
		Constants.isPersonalisedNewsletter = 0;
		Constants.currentDeviceId = 0;
		// With both flags false, checkNfcBluetoothStatus shows no NFC prompt and skips its
		// Bluetooth step until a device list sets them again.
		Constants.isBluetoothDevicesAdded = false;
		Constants.isNfcDevicesAdded = false;
		Constants.TargetWeight = 0;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
		Constants.currentUserWeightSettings = new WeightSettings();
		Constants.currentUserProfilePicture = new UserProfilePicture();
		Constants.ImageBlob = null;
		Constants.ImageData = "";

		// The unit-status preference is removed only when a context is passed; a null context
		// still clears every Constants field above.
		if (context != null)
		{
			context.getSharedPreferences("UnitStatusAPP", Activity.MODE_PRIVATE).edit().remove("UnitStatus").apply();
		}
	}

	/**
	 * Serialises the user's row to JSON and queues it in SynchronizationQueue under the user id
	 * and table name. It returns the new row id cast to int, -1 when SQLite's insert fails without
	 * throwing, or 0 when an exception is caught.
	 */
	public long manageHistory()
	{
		int lLogID = 0;
		Cursor cursor = null;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String SelectQueryUserId = "Select * from User Where UserId=" + Constants.USER_ID;
		try
		{
			cursor = db.rawQuery(SelectQueryUserId, null);
			// The extra strings have a column@type@pattern shape; the three date columns use the
			// same millisecond pattern as updateAccountSettings.
			String recordData = Utilities.getJSONString(this, cursor, "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
					"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
					"UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "DeviceId@String@");

			ContentValues userValues = new ContentValues();
			userValues.put("UserId", Constants.USER_ID);
			userValues.put("TableName", "User");
			userValues.put("RecordData", recordData);
			lLogID = (int) db.insert("SynchronizationQueue", null, userValues);
		} catch (Exception e)
		{
			log.error(TAG + " manageHistory()" + e);
		} finally
		{
			if (cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}

			if (db != null && db.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return lLogID;
	}

	/**
	 * Stores a new password hash for the current user. It reads the row's Source, derives
	 * UpdatedSource and writes the password, the UTC GlobalTime and the millisecond UpdatedDate.
	 * The e-mail and salt go into secure preferences, and the result is the count of rows updated.
	 */
	public long updateAccountSettings(String encryptedPassword, String salt)
	{
		long lLogID = 0;

		// Capture the local database entry for user id
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// The cursor is closed right after Source is read, but the database stays open for the
		// update below.
		Cursor cursor = db.query("User", null, "UserId=?",
				new String[]{"" + Constants.USER_ID}, null, null, null);

		String strLocalUpdatedSource = null;
		if (cursor != null && cursor.moveToFirst())
		{
			// Obtain the Source from the local database
			strLocalUpdatedSource = cursor.getString(cursor.getColumnIndex("Source"));
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}

		java.util.Date date = new java.util.Date();
		// This local format shadows the dd/MM/yyyy field and formats in UTC, so GlobalTime does
		// not depend on the device's time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		// The current epoch time in milliseconds, stored as a double.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new java.util.Date().getTime()));
		Constants.encryptedPassword = encryptedPassword;
		Constants.GLOBAL_TIME = dateFormat.format(date);

		HFYSecurePreferences secured = new HFYSecurePreferences(this, "LogInUserDetails", "SECURE_PREFERENCES_PASSWORD", true);
		secured.putString("E-Mail", Constants.EMAIL_ID);
		secured.putString("Salt", salt);

		// Keeps Source from its first "USE" onward. Example: Source "X1D9USE7" gives
		// APP_TYPE_AND_VERSION + APP_DEVICE_ID + "USE7". Source must be non-null and contain
		// "USE"; otherwise indexOf gives -1 and substring throws.
		String strWSUpdatedSource =
				Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + strLocalUpdatedSource.substring(strLocalUpdatedSource.indexOf("USE"), strLocalUpdatedSource.length());

		ContentValues userValues = new ContentValues();
		userValues.put("UserId", Constants.USER_ID);
		userValues.put("Password", encryptedPassword);
		userValues.put("GlobalTime", Constants.GLOBAL_TIME);
		userValues.put("UpdatedDate", Constants.UPDATE_DATE);
		userValues.put("UpdatedSource", strWSUpdatedSource);

		lLogID = db.update("User", userValues, "UserId=" + Constants.USER_ID, null);

		if (db != null && db.isOpen())
		{
			DatabaseManager.getInstance().closeDatabase();
		}
		return lLogID;
	}

	/**
	 * Validates the current account against the web service in the background. execute needs at
	 * least one argument, whose first value is sent with EMAIL_ID. The result decides between
	 * signing the user out and storing the new password.
	 */
	protected class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails>
	{
		@Override
		protected GetValidateUserDetails doInBackground(String... param)
		{
			GetValidateUserDetails objGetValidateUserDetails = null;

			try
			{
				gson = new Gson();
				String webserviceResponse = GetValidateUserService.callWebErvice(Constants.EMAIL_ID, param[0]);
				objGetValidateUserDetails = gson.fromJson(webserviceResponse, GetValidateUserDetails.class);

			} catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "CheckUserTask", e);
				log.error("CheckUserTask - ", e);
			}

			// Null on any failure, including a response that Gson cannot parse; onPostExecute then
			// does nothing.
			return objGetValidateUserDetails;
		}

		@Override
		protected void onPostExecute(GetValidateUserDetails result)
		{
			// the request failed, nothing to validate
			if (result == null)
			{
				return;
			}

			if (result.getEncryptedPassword() == null)
			{
				// Built on Constants.activityContext, so the alert attaches to whichever screen is
				// current when the task finishes.
				AlertDialog.Builder builder = new AlertDialog.Builder(Constants.activityContext);
				builder.setTitle(R.string.Alert_Header);
				builder.setMessage(getResources().getString(R.string.Invalid_Password));

				builder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dismiss(TAG + "_CheckUserTask", dialog);
						// A missing encrypted password signs the user out once they acknowledge
						// the alert.
						updateActiveUser();
					}
				});

				AlertDialog alert = builder.create();
				show(TAG + "_CheckUserTask", alert);
			} else
			{
				// The update runs before manageHistory, so the queued JSON already holds the new
				// password and UpdatedSource.
				updateAccountSettings(result.getEncryptedPassword(), result.getSalt());
				manageHistory();
			}
		}
	}

	public boolean haveInternet()
	{
		return Utilities.isInternetTobeUsed(this);
	}

	private SharedPreferences scaleBatteriesSharedPreferences = null, sharedPreferences = null;

	private SimpleDateFormat dateFormat = null;
	private UserDataHelper userDataHelper = null;
	private DeviceDataHelper deviceDataHelper = null;
	private NfcAdapter mNfcAdapter = null;
	/**
	 * Used as the log tag and as part of every show/dismiss tag passed by this class.
	 */
	private String TAG = BaseFragmentActivity.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(BaseFragmentActivity.class);

	/**
	 * Separate logger named "api_log" that records the permission request and result trail.
	 */
	private final Logger log_dataTransfer = LoggerFactory.getLogger("api_log");

	/**
	 * Builds a device and app report, opens CrashDialog in a new task with the throwable and this
	 * process id, then kills the process. The new-task flag and the order of the last steps
	 * matter: the crash screen is launched before the process ends.
	 */
	private void displayDialog(Throwable ex)
	{
		// Create a timestamp
		java.util.Date date = new java.util.Date();

		// Create device information to include in the error report
		String phoneModel = Build.MODEL;
		String androidVersion = Build.VERSION.RELEASE;
		String appversion = Utilities.getCurrentApplicationVersion(this);
		// The crash date uses the dd/MM/yyyy field. The field is then replaced with "h:mm a" for
		// the time, which is harmless because the process exits right after.
		String appDate = dateFormat.format(date);

		dateFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
		String appTime = dateFormat.format(date);
		// Example: a default locale of en_US is reported as "en-US".
		String appCulture = Locale.getDefault().toString().replace("_", "-");
		String deviceCulture = Utilities.getDefaultLocale();
		String isWiFi = String.valueOf(Utilities.haveWifi(this));
		String isMobileData = String.valueOf(Utilities.haveMobileDataConnection(this));
		String manufacturer = Build.MANUFACTURER;
		String user = Build.USER;
		String board = Build.BOARD;
		String brand = Build.BRAND;
		String device = Build.DEVICE;
		String host = Build.HOST;
		String buildNumber = Build.ID;
		String product = Build.PRODUCT;

		Intent intent = new Intent(this, CrashDialog.class);
		intent.putExtra("applicationName", getResources().getString(com.dalnenor.bleapi.R.string.app_name));
		intent.putExtra("throwable", ex); // send the throwable to the crash screen
		intent.putExtra("deviceInfo", "Phone Model: " + phoneModel + "\n" + "Android Version: " + androidVersion + "\n"
				+ "Application Version: " + appversion + "\n" + "Date: " + appDate + "\n" + "Time: " + appTime + "\n"
				+ "App Culture: " + appCulture + "\n" + "Device Culture: " + deviceCulture + "\n" + "Wi-fi: " + isWiFi + "\n" + "Mobild Data: " + isMobileData + "\n"
				+ "Manufacturer: " + manufacturer + "\n" + "User: " + user + "\n" + "Board: " + board + "\n"
				+ "Brand: " + brand + "\n" + "Device: " + device + "\n" + "Host: " + host + "\n" + "Build Number: "
				+ buildNumber + "\n" + "Product: " + product + "\n");

		intent.putExtra("pid", android.os.Process.myPid());
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // start the crash screen in a new task

		startActivity(intent);
		// System.exit runs only if killProcess returns without ending the process.
		android.os.Process.killProcess(android.os.Process.myPid()); // kill the current process
		System.exit(10);
	}

	/**
	 * Clears the stored connection flags on return from background. The scale and activity-sensor
	 * flags are kept while those devices still report a connection; the blood-pressure, glucose
	 * and pulse-oximeter flags are always cleared. commit writes them before the screen reads
	 * them.
	 */
	private void resetConnectionPreferences()
	{
		if (sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (!BleConstants.mIsScaleConnected)
			{
				editor.putBoolean("ConnectionStatus", false);
			}
			editor.putBoolean("ConnectionStatusBP", false);
			editor.putBoolean("ConnectionStatusGlucose", false);
			if (!ScannerService.AnalogWatchConnected)
			{
				editor.putBoolean("ConnectionStatusActivitySensor", false);
			}
			editor.putBoolean("pref_connection_status_pulse_oxi", false); // flag to check for SPO2 connection status
			editor.commit();
		}
	}

	/**
	 * Returns true when the permission is already granted or the device runs below API 23.
	 * Otherwise it requests the permission with request code 1 and returns false, and the answer
	 * arrives later in onRequestPermissionsResult.
	 */
	private boolean requestLocationPermission(String tagName, BaseFragmentActivity activity, String permission)
	{
		Log.d(tagName, "requestLocationPermission");
		log_dataTransfer.debug(tagName + " : " + "requestLocationPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Log.d(tagName, "device with Android-M");
			log_dataTransfer.debug(tagName + " " + "device with Android-M");
			int permissionStatus = activity.checkSelfPermission(permission);
			Log.d(tagName, "check permission(" + permission + ") status : " + permissionStatus);
			log_dataTransfer.debug(tagName + " : " + "check permission(" + permission + ") status : " + permissionStatus);


			if (permissionStatus != PackageManager.PERMISSION_GRANTED)
			{
				Log.d(tagName, "permission not granted, request for permission");
				log_dataTransfer.debug(tagName + " : " + "permission not granted, request for permission");
				Log.d(tagName, "permission : " + permission + " :: requestCode: 1");
				log_dataTransfer.debug(tagName + " : " + "permission : " + permission + " :: requestCode: 1");
				activity.requestPermissions(new String[]{permission}, 1);
				return false;
			}
		} else
		{
			Log.d(tagName, "device without Android-M");
			log_dataTransfer.debug(tagName + " : " + "device without Android-M");
		}

		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCodeForPermission, String[] permissions, int[] grantResults)
	{
		log_dataTransfer.debug(TAG + " : " + "onRequestPermissionsResult : requestCode : " + requestCodeForPermission + ((grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) ? " permissions or grantResults is not valid " : ""));
		// Null or empty arrays are only logged, and the method returns without touching them.
		if (grantResults == null || permissions == null
				|| grantResults.length == 0
				|| permissions.length == 0)
		{
			return;
		}

		switch (requestCodeForPermission)
		{

			// Only the first result is read. Example: permissions [ACCESS_FINE_LOCATION] with
			// grantResults[0] == 0 logs "permission granted".
			case 1:
				addPermissionStatusIntoLog(TAG, permissions, " permission " + (grantResults[0] == PackageManager.PERMISSION_GRANTED ? "granted" : "denied"));
		}
	}

	public void addPermissionStatusIntoLog(String methodTag, String[] permissions, String message)
	{
		Log.d(methodTag, Arrays.toString(permissions) + message);
		log_dataTransfer.debug(methodTag + " : " + Arrays.toString(permissions) + message);
	}

	/**
	 * Compares each permission's status now with the snapshot onPause stored. A smaller value
	 * means it was revoked in the background: a grant saved as 0 that now reads -1 restarts the
	 * app at the splash screen. With the default "AppStart" mode nothing is checked.
	 */
	private void checkApplicationPermissions()
	{
		SharedPreferences sharedPreferences = getSharedPreferences("PermissionStatus", MODE_PRIVATE);
		String applicationMode = sharedPreferences.getString("ApplicationMode", "AppStart");

		// the application was sent to background before
		if (applicationMode.equals("AppBackground"))
		{
			//check location permission
			int locationPermissionStatus = sharedPreferences.getInt("LocationPermissionStatus", 0);
			if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) < locationPermissionStatus)
			{
				ApplicationMgmt.closeTabbedActivity();
				Intent i = new Intent(this, InitialSplashScreen.class);
				startActivity(i);
				// finish() does not stop onCreate, so the rest of onCreate still runs after this
				// method returns.
				finish();
			} else
			{
				//check write_external_storage permission
				int storagePermissionStatus = sharedPreferences.getInt("WriteExternalStoragePermissionStatus", 0);
				// Storage is checked only when location has not already forced the restart.
				if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) < storagePermissionStatus)
				{
					ApplicationMgmt.closeTabbedActivity();
					Intent i = new Intent(this, InitialSplashScreen.class);
					startActivity(i);
					finish();
				}
			}
		}
	}

	/**
	 * asks for location permission if permission is not granted
	 *
	 * @return whether permission is already granted or not
	 */
	public boolean checkLocationService()
	{
		return checkLocationService(getLocationPermissionName());
	}

	/**
	 * These overloads fill in defaults for the activity (this), the tag (TAG) and the permission
	 * (getLocationPermissionName()), and all end in the three-argument form.
	 */
	public boolean checkLocationService(BaseFragmentActivity activity)
	{
		return checkLocationService(activity, getLocationPermissionName());
	}

	public boolean checkLocationService(String permission)
	{
		return checkLocationService(this, permission);
	}

	public boolean checkLocationService(BaseFragmentActivity activity, String permission)
	{
		return checkLocationService(TAG, activity, permission);
	}

	/**
	 * When GPSTracker reports that no location can be obtained, its settings alert is shown and
	 * false is returned without asking for the permission. Otherwise the result is that of
	 * requestLocationPermission.
	 */
	public boolean checkLocationService(String tagName, BaseFragmentActivity activity, String permission)
	{
		gps = new GPSTracker(activity);
		if (gps.canGetLocation() == false)
		{
			gps.showSettingsAlert();
			return false;
		} else
		{
			return requestLocationPermission(tagName, activity, permission);
		}
	}

	/**
	 * Dismisses any of the listed dialog types. It returns false when the object is null, the
	 * activity is finishing or destroyed, or dismissing throws, and true otherwise, even for an
	 * object that matches no branch.
	 */
	public boolean dismiss(String TAGName, Object object)
	{
		try
		{
			// Showing or dismissing a dialog for a finishing or destroyed activity can throw; this
			// guard and the catch below turn that into a false return.
			if (object != null && !isFinishing() && !isDestroyed())
			{
				if (object instanceof ProgressDialog)
				{
					ProgressDialog progressDialog = (ProgressDialog) object;
					progressDialog.dismiss();
				} else if (object instanceof PinDialog)
				{
					PinDialog pinDialog = (PinDialog) object;
					pinDialog.dismiss();
				} else if (object instanceof TimePickerDialog)
				{
					TimePickerDialog timePickerDialog = (TimePickerDialog) object;
					timePickerDialog.dismiss();
				} else if (object instanceof AlertDialog)
				{
					AlertDialog alertDialog = (AlertDialog) object;
					alertDialog.dismiss();
				} else if (object instanceof Dialog)
				{
					Dialog dialog = (Dialog) object;
					dialog.dismiss();
				} else if (object instanceof DialogFragment)
				{
					DialogFragment dialogFragment = (DialogFragment) object;
					dialogFragment.dismiss();
				} else if (object instanceof DialogInterface)
				{
					DialogInterface dialogInterface = (DialogInterface) object;
					dialogInterface.dismiss();
				} else if (object instanceof GIFHorizontalProgressDialog)
				{
					GIFHorizontalProgressDialog gifProgressDialog = (GIFHorizontalProgressDialog) object;
					gifProgressDialog.dismiss();
				}
			} else
			{
				return false;
			}

			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	public boolean show(String TAGName, Object object)
	{
		return show(TAGName, object, null, null);
	}

	public boolean show(String TAGName, Object object, FragmentManager fragmentManager)
	{
		return show(TAGName, object, fragmentManager, null);
	}

	/**
	 * With a FragmentManager only a DialogFragment is shown, under fragmentTag or "" when that is
	 * null. Without one, the plain dialog types are shown directly, and a
	 * GIFHorizontalProgressDialog goes through the activity's fragment manager under TAG. Returns
	 * as dismiss does.
	 */
	public boolean show(String TAGName, Object object, FragmentManager fragmentManager, String fragmentTag)
	{
		try
		{
			if (object != null && !isFinishing() && !isDestroyed())
			{
				if (fragmentManager != null)
				{
					if (fragmentTag == null)
					{
						fragmentTag = "";
					}

					if (object instanceof DialogFragment)
					{
						DialogFragment dialogFragment = (DialogFragment) object;
						dialogFragment.show(fragmentManager, fragmentTag);
					}
				} else
				{
					if (object instanceof ProgressDialog)
					{
						ProgressDialog progressDialog = (ProgressDialog) object;
						progressDialog.show();
					} else if (object instanceof TimePickerDialog)
					{
						TimePickerDialog timePickerDialog = (TimePickerDialog) object;
						timePickerDialog.show();
					} else if (object instanceof PinDialog)
					{
						PinDialog pinDialog = (PinDialog) object;
						pinDialog.show();
					} else if (object instanceof AlertDialog)
					{
						AlertDialog alertDialog = (AlertDialog) object;
						alertDialog.show();
					} else if (object instanceof Dialog)
					{
						Dialog dialog = (Dialog) object;
						dialog.show();
					} else if (object instanceof GIFHorizontalProgressDialog)
					{
						GIFHorizontalProgressDialog gifProgressDialog = (GIFHorizontalProgressDialog) object;
						gifProgressDialog.show(getFragmentManager(), TAG);
					}
				}
			} else
			{
				return false;
			}

			return true;
		} catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Asks ScannerService to disconnect by starting it with disconnectService = true. The three
	 * variants below do the same for their own scanner service classes. Below API 18 each one only
	 * logs.
	 */
	protected void disconnetDevice()
	{
		BleUtilities.writeDetailLogs(this, "Detailed Logs : ", "disconnetDevice", 1, true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent serviceIntent = new Intent(this, ScannerService.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	protected void disconnetDeviceSAS82()
	{
		BleUtilities.writeDetailLogs(this, "Detailed Logs : ", "disconnetDevice", 1, true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent serviceIntent = new Intent(this, ScannerServiceSAS82.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	protected void disconnetDeviceSAS87()
	{
		BleUtilities.writeDetailLogs(this, "Detailed Logs : ", "disconnetDevice", 1, true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent serviceIntent = new Intent(this, ScannerServiceSAS87.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	protected void disconnetDeviceSAS88()
	{
		BleUtilities.writeDetailLogs(this, "Detailed Logs : ", "disconnetDevice", 1, true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			Intent serviceIntent = new Intent(this, ScannerServiceSAS88.class);
			serviceIntent.putExtra("disconnectService", true);
			startService(serviceIntent);
		} else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	/**
	 * Shows a non-cancelable dialog that only its OK button closes. A missing view or failed cast
	 * is caught, and the method returns false.
	 */
	public boolean showLostConnectionPopup()
	{
		try
		{
			final Dialog dialog = new Dialog(this, com.gardedex.connect.HealthForYou.R.style.CustomDialogUnknown);

			dialog.setContentView(com.gardedex.connect.HealthForYou.R.layout.layout_connectionlostsbf75_dialog);

			HFButtonRobotoMedium btnOk = (HFButtonRobotoMedium) dialog.findViewById(com.gardedex.connect.HealthForYou.R.id.btnOk);

			btnOk.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					dialog.dismiss();
				}
			});

			dialog.setCancelable(false);
			dialog.show();

			return true;
		} catch (Exception e)
		{
			log.error(TAG + " showLostConnectionPopup", e);
			return false;
		}
	}

	/**
	 * used to pass location permission which is used for getting locations and scan
	 *
	 * @return permission required by activity
	 */
	public String getLocationPermissionName()
	{
		// The permission used by the no-argument checkLocationService and by
		// checkLocationService(activity); subclasses can override it to request a different one.
		return Manifest.permission.ACCESS_FINE_LOCATION;
	}
}
