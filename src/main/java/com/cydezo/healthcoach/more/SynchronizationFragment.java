/*
 * Runs a manual data synchronization from a single button and handles what the server reports
 * back. A click checks connectivity and the static Constants flags, then starts
 * SynchronizationTask on a background thread. Its integer result picks the next step: an error
 * dialog, a success toast, a logout, a choice to keep or delete the local profile, or a prompt for
 * the current password. That prompt runs CheckUserTask, which rewrites the stored password, queues
 * the User row and restarts synchronization. Session state lives in static Constants fields,
 * mainly USER_ID and IS_MANUAL_SYNC_RUNNING, and both tasks share one progress dialog field.
 */
package com.cydezo.healthcoach.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * An activity, not a fragment, since it extends BaseActivity; it owns the synchronization screen
 * and every follow-up dialog.
 */
public class SynchronizationFragment extends BaseActivity {
	private Button btnSynchronization = null;
	/**
	 * Null until the first task's onPreExecute fills it from
	 * GIFHorizontalProgressDialog.getInstance(); both tasks then show and dismiss this same
	 * instance.
	 */
	private GIFHorizontalProgressDialog progressDialog = null;
	private String TAG = "SynchronizationFragment";
	private final Logger log = LoggerFactory.getLogger(SynchronizationFragment.class);
	/**
	 * Set only while the code-3 password dialog is built, and read later by that dialog's Set
	 * button.
	 */
	private EditText ed_Password;
	/**
	 * Replaced with a new instance on every CheckUserTask background run.
	 */
	private Gson gson;
	/**
	 * Created in onCreate; deleteUser relies on it, so it must not be called before onCreate.
	 */
	private UserDataHelper userDataHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_syncronization);
		Drawable navBackground = getResources().getDrawable(R.drawable.navigationbar);
		getSupportActionBar().setBackgroundDrawable(navBackground);
		getSupportActionBar().setTitle("");
		// -- hide the action bar home icon
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		userDataHelper = new UserDataHelper();
		btnSynchronization = (Button) findViewById(R.id.btnSynchronization);
		btnSynchronization.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (haveInternet()) {
					// A run starts only when neither a background sync nor a manual sync is
					// active. With BACKGROUND_SYNC false and IS_MANUAL_SYNC_RUNNING true, the user
					// gets the "already in progress" message instead. The flag is set here on the
					// UI thread before the task is queued, so a fast second tap is refused.
					// SynchronizationTask.onPostExecute clears it.
					if (!(Constants.BACKGROUND_SYNC || Constants.IS_MANUAL_SYNC_RUNNING)) {
						Constants.IS_MANUAL_SYNC_RUNNING = true;
						// The thread-pool executor lets this task run alongside other AsyncTasks
						// instead of waiting in the default serial queue.
						new SynchronizationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Msg_AlreadyInProgress));
					}
				} else {
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
				}
			}
		});
	}

	/**
	 * Copies the current value of Constants.IS_GUEST into the IsGuestUser column of the signed-in
	 * user's row and returns the number of rows updated, which is 0 when no row matches. Callers
	 * must set IS_GUEST first, as the code-4 "keep profile" button does.
	 */
	public long makeGuestuser() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		long Update = 0;
		ContentValues values = new ContentValues();
		values.put("IsGuestUser", Constants.IS_GUEST);
		Update = db.update("User", values, "UserId=" + Constants.USER_ID, null);
		Log.i("Update..", "" + Update);
		DatabaseManager.getInstance().closeDatabase();
		return Update;
	}

	/**
	 * Reads the user's Source column, then writes the new encrypted password, fresh timestamps and
	 * a rebuilt UpdatedSource to the User row. The e-mail and salt go to the "LogInUserDetails"
	 * secure preferences. Returns the number of rows updated.
	 */
	@Override
	public long updateAccountSettings(String encPass, String salt) {
		// ###### Update Password from backend #####//
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.query("User", null, "UserId=?", new String[] { Constants.USER_ID + "" }, null, null, null);
		String source = null;
		if (cursor != null && cursor.moveToFirst()) {
			source = cursor.getString(cursor.getColumnIndex("Source"));
		}
		if (cursor != null) {
			cursor.close();
		}
		Date date = new Date();
		// GLOBAL_TIME is formatted in UTC with millisecond precision, independent of the device's
		// zone and locale.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Stores the same epoch-millisecond count that Date.getTime() gives, held as a double.
		Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
		Constants.encryptedPassword = encPass;
		Constants.GLOBAL_TIME = sdf.format(date);
		HFYSecurePreferences hfySecurePreferences = new HFYSecurePreferences(this, "LogInUserDetails",
				"SECURE_PREFERENCES_PASSWORD", true);
		hfySecurePreferences.putString("E-Mail", Constants.EMAIL_ID);
		hfySecurePreferences.putString("Salt", salt);
		// Keeps the stored Source from its first "USE" onward, so Source must be non-null and
		// contain "USE". With Source "XY12USER", indexOf gives 4, the suffix is "USER", and
		// UpdatedSource becomes APP_TYPE_AND_VERSION + APP_DEVICE_ID + "USER".
		String source_m = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
				+ source.substring(source.indexOf("USE"), source.length());
		ContentValues initialValues = new ContentValues();
		initialValues.put("UserId", Constants.USER_ID);
		initialValues.put("Password", encPass);
		// ###inser PASSWORD###//
		initialValues.put("GlobalTime", Constants.GLOBAL_TIME);
		initialValues.put("UpdatedDate", Constants.UPDATE_DATE);
		// ###### Store TIMESTAMP of password change ####//
		initialValues.put("UpdatedSource", source_m);
		// ###### Updated Source for Password Change ####//
		long status = db.update("User", initialValues,
				"UserId=" + Constants.USER_ID, null);
		DatabaseManager.getInstance().closeDatabase();
		return status;
	}

	/**
	 * Turns the current User row into a JSON string through CommonDataHelper.getJSONString, with
	 * extra hints for the DOB, CreatedDate, UpdatedDate and DeviceId columns. It then inserts that
	 * string into SynchronizationQueue with TableName "User". The row id from insert is cast to
	 * int and returned; SQLite insert gives -1 on failure. It runs after updateAccountSettings, so
	 * the queued snapshot already carries the new password and timestamps.
	 */
	public long manageHistory() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = db.rawQuery("Select * from User Where UserId="
				+ Constants.USER_ID, null);
		String selectParam = CommonDataHelper.getJSONString(this, cursor, "DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS", "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
				"DeviceId@String@");
		ContentValues initialValues = new ContentValues();
		initialValues.put("UserId", Constants.USER_ID);
		initialValues.put("TableName", "User");
		initialValues.put("RecordData", selectParam);
		int resultCode = (int) db.insert("SynchronizationQueue", null, initialValues);
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return resultCode;
	}

	/* Inactivate last active user */
	public long updateActiveUser() {
		long status = 0;
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Log.i("UserId", Constants.USER_ID + "");
		Cursor cursor = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID,
				null);
		// Both the count check and moveToFirst must succeed before the update runs; an empty
		// result leaves status at 0.
		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			ContentValues updateActiveUser = new ContentValues();
			updateActiveUser.put("IsLastActive", false);
			status = db.update("User", updateActiveUser, "UserId=" + Constants.USER_ID, null);
			Log.i("User IsLast Active", "true");
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		// Session globals are cleared once the User row is marked inactive.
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
		Constants.BM75DeviceConfiguration = null;//Bluetooth BM75 Configuration Details
		Constants.SBM68DeviceConfiguration = null;//Bluetooth SBM68 Configuration Details
		Constants.BC57DeviceConfiguration = null;//Bluetooth BC57 Configuration Details
		Constants.SBM37DeviceConfiguration = null;//Bluetooth SBM37 Configuration Details
		Constants.SBC53DeviceConfiguration = null;//Bluetooth SBC53 Configuration Details
		Constants.GL50DeviceConfiguration = null;//Bluetooth GL50 Configuration Details
		Constants.SPO55DeviceConfiguration = null; //Bluetooth SPO55 Configuration Details
		Constants.SFT76DeviceConfiguration = null;//Bluetooth SFT76 Configuration Details
		Constants.SFT81DeviceConfiguration = null;//Bluetooth SFT81 Configuration Details
		Constants.currentBc57User = null;//Current User details in BC57 Body composition Scale
		Constants.currentBm75User = null;//Current User details in BM75
		Constants.currentSBM68User = null;//Current User details in SBM68
		Constants.currentSBM37User = null;//Current User details in SBM37
		Constants.currentSBC53User = null;//Current User details in SBC53
		// Navigation happens after the globals are reset, so the welcome screen starts with no
		// signed-in user.
		Intent intent = new Intent(getApplicationContext(), com.cydezo.WelcomeScreenNew.class);
		startActivity(intent);
		// Goes through the overridden finish(), which also sets IS_NEW_TASK.
		finish();
		ApplicationMgmt.closeTabbedActivity();
		return status;
	}

	/**
	 * Deletes the local user through UserDataHelper, removes that user's synchronization keys, and
	 * resets every session global and per-user device setting. The finally block opens the welcome
	 * screen and closes this activity even if any step throws. Any exception is only logged.
	 */
	public void deleteUser() {
		
		try {
			// Delete user
			userDataHelper.deleteUser(Constants.USER_ID, this);
			HFYSecurePreferences hfy = new HFYSecurePreferences(this, "Synchronization",
					"SECURE_PREFERENCES_PASSWORD", true);
			// The keys are built from USER_ID, so they must be removed before USER_ID is reset to
			// 0. With USER_ID 12, this removes "AccessToken_12" and "SyncIntervalTime_12".
			hfy.removeValue("AccessToken_" + Constants.USER_ID);
			hfy.removeValue("SyncIntervalTime_" + Constants.USER_ID);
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
			Constants.BM75DeviceConfiguration = null;//Bluetooth BM75 Configuration Details
			Constants.SBM68DeviceConfiguration = null;//Bluetooth SBM68 Configuration Details
			Constants.SBM67DeviceConfiguration = null;//Bluetooth SBM67 Configuration Details
			Constants.SBM69DeviceConfiguration = null;//Bluetooth SBM69 Configuration Details
			Constants.BC57DeviceConfiguration = null;//Bluetooth BC57 Configuration Details
			Constants.SBM37DeviceConfiguration = null;//Bluetooth SBM37 Configuration Details
			Constants.SBC53DeviceConfiguration = null;//Bluetooth SBC53 Configuration Details
			Constants.GL50DeviceConfiguration = null;//Bluetooth GL50 Configuration Details
			Constants.SPO55DeviceConfiguration = null; //Bluetooth SPO55 Configuration Details
			Constants.SFT76DeviceConfiguration = null;//Bluetooth SFT76 Configuration Details
			Constants.SFT81DeviceConfiguration = null;//Bluetooth SFT81 Configuration Details
			Constants.currentBm75User = null;//Current User details in BM75
			Constants.currentSBM68User = null;//Current User details in SBM68
			Constants.currentSBM67User = null;//Current User details in SBM67
			Constants.currentSBM69User = null;//Current User details in SBM69
			Constants.currentSBM37User = null;//Current User details in SBM37
			Constants.currentSBC53User = null;//Current User details in SBC53
			Constants.currentBc57User = null;//Current User details in BC57 Body composition Scale
			Constants.currentUserActivitySensorSettings = null;//Current User Activity Sensor Settings
			// The activity-sensor settings, weight settings and profile picture are replaced with
			// new empty objects, not left null.
			Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
			Constants.currentUserWeightSettings = null;
			Constants.currentUserWeightSettings = new WeightSettings();
			Constants.ImageBlob = null;
			Constants.ImageData="";
			Constants.currentUserProfilePicture= new UserProfilePicture();
		} catch (Exception e) {
			Log.e(TAG, "deleteUser()", e);
			log.error("deleteUser() - ", e);
		} finally {
			// Runs whether the deletion succeeded or failed, so the user always leaves this
			// screen.
			Intent intent = new Intent(getApplicationContext(), com.cydezo.WelcomeScreenNew.class);
			startActivity(intent);
			finish();
			ApplicationMgmt.closeTabbedActivity();
		}
	}

	@Override
	public boolean haveInternet() {
		boolean result = false;
		NetworkInfo info = getActiveNetworkInfo();
		if (info != null) {
			if (info.isConnected()) {
				result = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	private NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	@Override
	public void finish() {
		// Every exit from this activity sets IS_NEW_TASK, including the exits made by
		// updateActiveUser and deleteUser.
		Constants.IS_NEW_TASK = true;
		super.finish();
	}

	/**
	 * Shows a titled alert whose single OK button only dismisses it and triggers nothing else.
	 */
	private void showError(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		alertDialog.setMessage(message);
		alertDialog.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}

	/**
	 * Checks the sync version, then runs the full synchronization. It reports the outcome as an
	 * integer code: 8 for a version mismatch, 9 for any exception, -1 when the version reply
	 * contains a "Message" field, and otherwise whatever startSynchronization returns.
	 */
	private class SynchronizationTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String version = CheckSyncVersionService.callWebErvice();
				// A reply of "true" starts synchronization. Boolean.valueOf accepts only "true",
				// ignoring case, so "false" or any other text gives false and code 8. A JSON reply
				// containing "Message" gives -1.
				if (!version.contains("\"Message\"")) {
					Boolean isMatched = Boolean.valueOf(version);
					if (isMatched) {
						Synchronization synchronization = new Synchronization(SynchronizationFragment.this);
						return synchronization.startSynchronization();
					} else {
						// sync version not matched
						return 8;
					}
				} else {
					return -1;
				}
			} catch (Exception e) {
				Log.e(TAG, "SynchronizationTask", e);
				log.error("SynchronizationTask - ", e);
				// web service error
				return 9;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread. The manual-sync flag is cleared for every code, so the button
			// can start a new run.
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			Constants.IS_MANUAL_SYNC_RUNNING = false;
			// Only code 0 counts as success; code 1 (sync unsuccessful) is shown as a failed request.
			// Codes 3, 4 and 5 come from startSynchronization and ask the user to act.
			if (result == 8) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));
			} else if (result == 9) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			} else if (result == 0) {
				Toast.makeText(SynchronizationFragment.this, getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization_Completed), Toast.LENGTH_SHORT).show();
			} else if (result == 1) {
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			} else if (result == 5) {
				// account blocked
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SynchronizationFragment.this);
				alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				alertDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
				alertDialog.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateActiveUser();
					}
				});
				// The dialog cannot be dismissed from outside, so the only way out is OK, which
				// logs the user out.
				alertDialog.setCancelable(false);
				alertDialog.create().show();
			} else if (result == 3) {
				// password changed, ask for the current one
				final Dialog dialog = new Dialog(SynchronizationFragment.this);
				dialog.setContentView(R.layout.dialog_current_password);
				dialog.setTitle(getString(com.dalnenor.bleapi.R.string.app_name));
				// The field is read later by the Set button's listener, after this method has
				// returned.
				ed_Password = (EditText) dialog.findViewById(R.id.edPassword);
				Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
				Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
				buttonSet.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Blank or whitespace-only input is ignored and the dialog stays open.
						// Non-blank input closes it and is sent untrimmed to CheckUserTask.
						if (ed_Password.getText().toString().trim().length() > 0) {
							dialog.dismiss();
							if (haveInternet()) {
								try {
									new CheckUserTask().execute(ed_Password.getText().toString());
								} catch (Exception e) {
									Log.e(TAG, "SynchronizationTask", e);
									log.error(TAG + " SynchronizationTask - ", e);
								}
							} else {
								showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
							}
						}
					}
				});
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						// Cancelling the password prompt logs the user out instead of leaving the
						// account half-synchronized.
						updateActiveUser();
					}
				});
				// Back and outside taps are blocked, so the user must choose Set or Cancel.
				dialog.setCancelable(false);
				dialog.show();
			} else if (result == 4) {
				// profile deleted on the web
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SynchronizationFragment.this);
				alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				alertDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Deleted_Profile_Web));
				alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Alert_btn_KeepProfile, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Must come before makeGuestuser, which writes the current IS_GUEST value
						// into the user's row.
						Constants.IS_GUEST = true;
						makeGuestuser();
					}
				});
				alertDialog.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.Alert_btn_DeleteProfile, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Removes the local profile and returns to the welcome screen.
						deleteUser();
					}
				});
				alertDialog.setCancelable(false);
				alertDialog.create().show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and fetches the shared dialog instance
			// on first use.
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			// Shown only when this instance is not visible and the static isShowing flag is false,
			// so a dialog already on screen is not shown a second time.
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}
	}

	/**
	 * Checks the password typed in the code-3 dialog against the server for Constants.EMAIL_ID and
	 * parses the JSON reply into GetValidateUserDetails. Any exception, whether in the call or in
	 * parsing, makes the result null.
	 */
	private class CheckUserTask extends AsyncTask<String, Void, GetValidateUserDetails> {
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected GetValidateUserDetails doInBackground(String... params) {
			try {
				gson = new Gson();
				// params[0] is the raw text from the password field, passed in by the Set button.
				String jsonString = GetValidateUserService.callWebErvice(Constants.EMAIL_ID, params[0]);
				return gson.fromJson(jsonString, GetValidateUserDetails.class);
			} catch (Exception e) {
				Log.e(TAG, "CheckUserTask", e);
				log.error("CheckUserTask - ", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(GetValidateUserDetails result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			// A null result means the request or parsing failed; an error is shown and the user
			// stays signed in.
			if (result == null) {
				showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
				return;
			}
			// A reply with no encrypted password counts as a wrong password; OK then logs the user
			// out.
			if (result.getEncryptedPassword() == null) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(SynchronizationFragment.this);
				// Setting Dialog Title
				alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
				alertDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Invalid_Password));
				alertDialog.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						updateActiveUser();
					}
				});
				// Showing Alert Message
				alertDialog.create().show();
			} else {
				// Order matters here. The password and timestamps are written first, then the
				// updated row is queued, and only then does synchronization restart. The flag is
				// set again because the previous SynchronizationTask cleared it in its
				// onPostExecute.
				updateAccountSettings(result.getEncryptedPassword(), result.getSalt());
				manageHistory();
				Constants.IS_MANUAL_SYNC_RUNNING = true;
				new SynchronizationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}
}
