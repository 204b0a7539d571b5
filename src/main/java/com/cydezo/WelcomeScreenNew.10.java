package com.cydezo;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClassDurationSetting;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.util.ArrayList;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeScreenNew extends AppCompatActivity implements View.OnClickListener,
		View.OnFocusChangeListener {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);
	private TextView btn_guest_user=null;
	private CommonDataHelper commonDataHelper = null;
	private GIFHorizontalProgressDialog progressDialog=null;
	private ArrayList<String> deviceClassNames = null;
	private SharedPreferences deviceClassSharedPreferences = null;
	private UserDataHelper userDataHelper=null;
	private SettingsDataHelper settingsDataHelper;
	private PostCreateNewUserDetails newUserDetails;
	private String clickedOn = null;
	private SharedPreferences sharedPreferences = null;
	private HFYSecurePreferences securePreferences = null;


	private class UpdateUserTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// setDetails runs before updateUser, off the UI thread. The next screen is started
			// only in onPostExecute, after both have finished.
			setDetails();
			updateUser();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			insetDeviceClassDefault();
			SharedPreferences pref = getSharedPreferences("pref", 0);
			boolean isAppUpgrade = pref.getBoolean("IS_APP_UPGRADE", false);
			Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Unlike DeletionTask, this task leaves IS_GUEST and the BF800 state as they are and resets no
	 * device class preferences.
	 */
	private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected Integer doInBackground(Integer... params) {
			// The per-user preference keys are built from USER_ID, so they must be removed before
			// USER_ID is reset to 0 below.
			userDataHelper.deleteUser(Constants.USER_ID, WelcomeScreenNew.this);
			// Remove AccessToken and SyncIntervalTime from secure preferences
			securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
			securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
			sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_"
					+ Constants.USER_ID).commit();
			sharedPreferences.edit().remove("needToShowLocationPermissionForUser_"
					+ Constants.USER_ID).commit();
			Constants.USER_ID = 0;
			Constants.PASSWORD = "";
			Constants.FIRST_NAME = "";
			Constants.LAST_NAME = "";
			Constants.DOB = "";
			Constants.HeightCM = 0;
			Constants.HeightFeet = 0;
			Constants.HeightInch = 0;
			Constants.IS_CLOUD = false;
			Constants.Gender = 0;
			Constants.FINAL_IDENTIFIER = "";
			Constants.APP_DEVICE_ID = null;
			Constants.BM75DeviceConfiguration = null;
			Constants.SBM68DeviceConfiguration = null;
			Constants.SBM37DeviceConfiguration = null;
			Constants.SBC53DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.SPO55DeviceConfiguration = null;
			Constants.SFT76DeviceConfiguration = null;
			Constants.SFT81DeviceConfiguration = null;
			Constants.currentBm75User = null;
			Constants.currentSBM68User = null;
			Constants.currentSBM37User = null;
			Constants.currentSBC53User = null;

			// Settings objects are replaced by fresh empty instances rather than left null.
			Constants.currentUserActivitySensorSettings=null;
			Constants.currentUserActivitySensorSettings=new ActivitySensorSettings();
			Constants.currentUserWeightSettings=null;
			Constants.currentUserWeightSettings=new WeightSettings();
			Constants.currentUserProfilePicture=new UserProfilePicture();
			Constants.ImageBlob=null;
			Constants.ImageData="";
			Constants.currentUserAsDeviceSettingsForSAS80=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS82=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS87=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS88=new ASDeviceSettings();

			// params[0] picks the next screen: 1 opens personal info and 3 opens login. Any other
			// value only clears state. Calling with no argument throws.
			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {

			if (result == 1) {
				startPersonalInfoScreen(true);
			} else if (result == 3) {
				startLogInScreenNew();
			}
		}

	}

	private class DeletionTask extends AsyncTask<Integer, Void, Integer> {

		@Override
		protected void onPreExecute() {
			// The dialog is a shared instance. The visibility and static isShowing checks keep it
			// from being shown twice.
			if (null == progressDialog) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			userDataHelper.deleteUser(Constants.USER_ID, WelcomeScreenNew.this);
			securePreferences.removeValue("AccessToken_" + Constants.USER_ID);
			securePreferences.removeValue("SyncIntervalTime_" + Constants.USER_ID);
			sharedPreferences.edit().remove("needToShowCallTextPermissionForUser_"
					+ Constants.USER_ID).commit();
			sharedPreferences.edit().remove("needToShowLocationPermissionForUser_"
					+ Constants.USER_ID).commit();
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
			Constants.SBM68DeviceConfiguration = null;
			Constants.SBM37DeviceConfiguration = null;
			Constants.SBC53DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.BF800DeviceConfiguration = null;
			Constants.SPO55DeviceConfiguration = null;
			Constants.SFT76DeviceConfiguration = null;
			Constants.SFT81DeviceConfiguration = null;

			// BF800 configuration and user are set null and then recreated, so they end as new
			// empty objects.
			Constants.BF800DeviceConfiguration =
					new DeviceClientRelationship();
			Constants.currentBm75User = null;
			Constants.currentSBM68User = null;
			Constants.currentSBM37User = null;
			Constants.currentSBC53User = null;
			Constants.currentBF800User = null;
			Constants.currentBF800User = new DeviceClientDetails();

			Constants.currentUserActivitySensorSettings=null;
			Constants.currentUserActivitySensorSettings=new ActivitySensorSettings();
			Constants.currentUserWeightSettings=null;
			Constants.currentUserWeightSettings=new WeightSettings();
			Constants.currentUserProfilePicture=new UserProfilePicture();
			Constants.ImageBlob=null;
			Constants.ImageData="";
			Constants.currentUserAsDeviceSettingsForSAS80=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS82=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS87=new ASDeviceSettings();
			Constants.currentUserAsDeviceSettingsForSAS88=new ASDeviceSettings();
			// Every known device class is switched on again.
			deviceClassNames = commonDataHelper.getDeviceClasses();
			SharedPreferences.Editor editor = deviceClassSharedPreferences.edit();
			for (String name : deviceClassNames) {
				editor.putBoolean(name, true);
			}
			// Keys "0" to "5" each store their index plus one, for example "0" gives 1 and "5"
			// gives 6.
			editor.putInt("0", 1);
			editor.putInt("1", 2);
			editor.putInt("2", 3);
			editor.putInt("3", 4);
			editor.putInt("4", 5);
			editor.putInt("5", 6);
			// commit writes synchronously, which is acceptable on this background thread.
			editor.commit();

			return params[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			// IS_GUEST is set only after doInBackground has reset it to false. Setting it earlier
			// would be undone.
			if (!TextUtils.isEmpty(clickedOn) && clickedOn.equals(btn_guest_user.getText().toString())) {
				Constants.IS_GUEST = true;
			}
			startPersonalInfoScreen(true);
		}
	}


	private class UpdateGuestUser extends AsyncTask<Void, String, Integer> {

		/**
		 * Result codes returned by doInBackground and mapped to a screen or an error message in
		 * onPostExecute.
		 */
		public static final int START_TABBED_ACTIVITY = 0;
		public static final int INVALID_USER_DETAILS = 1;
		public static final int ACCOUNT_BLOCKED = 2;
		public static final int ERROR = 3;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				// Not cancelable, so the dialog stays up until dismissProgressDialog runs in
				// onPostExecute.
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Send request for existing user
			if (haveInternet()) {
				try {
					if (Constants.IS_CLOUD) {
						String strExistingUser = callExistingUserWebService();
						Gson gson = new Gson();
						newUserDetails = gson.fromJson(strExistingUser, PostCreateNewUserDetails.class);
						// A null parse result, for example from an empty response, is reported as
						// ACCOUNT_BLOCKED, the same as a set max-failed-password flag.
						if (newUserDetails != null && !newUserDetails.getsendMaxFailedPasswordAttemptEmail()) {
							if (newUserDetails.getFinalIdentifier() != null) {
								SQLiteDatabase sqLiteDatabase =
										DatabaseManager.getInstance().openDatabase();
								String tempDeviceId = newUserDetails.getDeviceId();
								Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
								Constants.EMAIL_ID = newUserDetails.getEmail();
								// Checking the device ID is updated for the user
								Cursor cursor = sqLiteDatabase.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
								cursor.moveToFirst();
								// The server's device ID wins. Without one, the locally stored
								// DeviceId is kept unless it is null, missing, or the "******"
								// placeholder, and in those cases a new ID is requested.
								if (tempDeviceId == null) {
									// moveToFirst on an empty cursor leaves no current row, so the
									// count is checked before any getString call.
									if (cursor.getCount() > 0 && cursor.getString(cursor.getColumnIndex("DeviceId")) != null) {

										if (cursor.getString(cursor.getColumnIndex("DeviceId")).equals("******")) {
											Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(),
													"AN", Utilities.getVersionNumber(1));
										} else {
											Constants.APP_DEVICE_ID = cursor.getString(cursor.getColumnIndex("DeviceId"));
										}
									} else {
										Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(),
												"AN", Utilities.getVersionNumber(1));
									}
								} else {
									Constants.APP_DEVICE_ID = tempDeviceId;
								}

								// Replace the old source prefix of the user's records with the cloud app type and device ID
								//Table name array
								String tableName[] = {"User", "Settings", "GlucoseSettings", "ASSettings",
										"DeviceClassDurationSettings", "Measurements", "ScaleMeasurements", "GlucoseMeasurements", "Medication",
										"UserDevices", "MeasurementMedicationRef", "DeviceClientRelationship", "ASMeasurementDetails", "ASMeasurements", "SleepMaster",
										"WeightSettings", "WaterSettings" ,"TemperatureMeasurements" ,"WaterMeasurements", "UserProfilePicture", "ASDeviceSettings"};


								// This is built from APP_DEVICE_ID, so the device ID block above
								// must run first. Otherwise the old prefix would be replaced with
								// a null or stale device ID.
								String strcloudAppTypeANDDeviceID = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
								Cursor cursSource = sqLiteDatabase.query("User", new String[]{"Source"}, "UserId=" + Constants.USER_ID, null,
										null, null, null);
								if (cursSource != null && cursSource.getCount() > 0) {
									cursSource.moveToFirst();
									// Only the first 11 characters of the stored User.Source are
									// used as the prefix to swap. A Source shorter than 11
									// characters or a null Source throws here, and the catch below
									// turns that into ERROR.
									String oldSource = cursSource.getString(0).substring(0, 11); // get only first 11 characters
									for (int i = 0; i < tableName.length; i++) {

										// LIKE with oldSource followed by % picks rows whose
										// Source or UpdatedSource starts with the prefix.
										// replace() then swaps every occurrence of it in both
										// columns, not only the leading one.
										sqLiteDatabase.execSQL("Update " + tableName[i] + " Set Source = replace(Source, ?, ?)" +
												", UpdatedSource = replace(UpdatedSource, ?, ?) " +
												"where UserId = " + Constants.USER_ID + " And (Source like ? OR UpdatedSource like ?)",
												new Object[]{oldSource, strcloudAppTypeANDDeviceID, oldSource, strcloudAppTypeANDDeviceID,
														oldSource + "%%", oldSource + "%%"});
									}
									// This table is updated without a UserId condition, so
									// matching rows of every user are rewritten.
									sqLiteDatabase.execSQL("Update DeviceClientDetails Set Source = replace(Source, ?, ?)" +
											", UpdatedSource = replace(UpdatedSource, ?, ?) " +
											"where (Source like ? OR UpdatedSource like ?)",
											new Object[]{oldSource, strcloudAppTypeANDDeviceID, oldSource, strcloudAppTypeANDDeviceID,
													oldSource + "%%", oldSource + "%%"});
									sqLiteDatabase.execSQL("Update SleepDetails Set Source = replace(Source, ?, ?) " +
											"where UserId = " + Constants.USER_ID + " And (Source like ?)",
											new Object[]{oldSource, strcloudAppTypeANDDeviceID, oldSource + "%%"});
									// Queued sync payloads are rewritten as plain text with no
									// LIKE filter. Every occurrence of the old prefix inside
									// RecordData changes for this user's queue.
									sqLiteDatabase.execSQL("Update SynchronizationQueue Set RecordData = replace(RecordData, ?, ?) " +
											"where UserId = " + Constants.USER_ID,
											new Object[]{oldSource, strcloudAppTypeANDDeviceID});
									cursSource.close();
								}

								// No local row for USER_ID means the downloaded details cannot be
								// merged and are rejected. In that case cursSource was empty too,
								// so no prefix rewrite took place.
								if (cursor.getCount() > 0) {
									// updating user details to user table
									sqLiteDatabase.update("User", getUpdateduserCV(),
											"UserId=" + Constants.USER_ID, null);
									// updating PA settings to ASSettings table

									ActivitySensorSettings activitySensorSettings = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
									settingsDataHelper.updateASSettingsForHC(activitySensorSettings);


									WeightSettings weightSettings=null;
									weightSettings=getCurrentWeightSettings(newUserDetails.getWeightSettings());
									settingsDataHelper.updateWeightSettingsForHC(weightSettings);

									WaterSettings waterSettings=null;
									waterSettings=getCurrentWaterSettings(newUserDetails.getWaterSettings());
									settingsDataHelper.updateWaterSettingsForHFY(waterSettings);

									UserProfilePicture userProfilePicture=null;
									userProfilePicture=getCurrentUserProfilePictureData(newUserDetails.getUserProfilePicture());
									commonDataHelper.updateUserProfilePictureForHC(userProfilePicture);

									// updating BG settings  to GlucoseSettings  table
									sqLiteDatabase.update("GlucoseSettings", getUpdatedGlucoseSettingsCV(),
											"UserId=" + Constants.USER_ID, null);
									// Updating duration settings according to device class
									if (newUserDetails.getDeviceClassDurationSetting().size() != 0) {
										for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
											sqLiteDatabase.update("DeviceClassDurationSettings", getUpdatedDevicesettingsCV(i),
													"UserId=? and Duration=?", new String[]
															{Constants.USER_ID + "", ((DeviceClassDurationSetting) newUserDetails.getDeviceClassDurationSetting()
																	.get(i)).getDuration()});

										}
									}
									// Marks this user last active, then clears the flag on every
									// other user, leaving exactly one active row. If the user row
									// is missing, only the clearing runs.
									Cursor cursorLastActiveUser = sqLiteDatabase.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
									if (null != cursorLastActiveUser && cursorLastActiveUser.getCount() > 0) {
										if (cursorLastActiveUser.moveToFirst()) {
											ContentValues contentValues = new ContentValues();
											contentValues.put("IsLastActive", true);
											sqLiteDatabase.update("User", contentValues,
													"UserId=" + Constants.USER_ID, null);
										}
									}
									cursorLastActiveUser.close();
									sqLiteDatabase.execSQL("Update User set IsLastActive=0 where UserId <>" + Constants.USER_ID);
									//now insert SyncRecordhistory
									WelcomeScreenNew.this.insert_SyncRecordHistory();
									WelcomeScreenNew.this.insertUserSyncSettings();
									DatabaseManager.getInstance().closeDatabase();
									// Both flags are cleared before synchronization starts. A
									// later run of this task would then skip the cloud branch and
									// return ERROR.
									Constants.IS_CLOUD = false;
									Constants.IS_GUEST = false;
									// publishProgress swaps the dialog text on the UI thread
									// through onProgressUpdate while sync starts.
									publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
									// Any open tabbed screen is closed here. onPostExecute opens a
									// fresh one on START_TABBED_ACTIVITY.
									ApplicationMgmt.closeTabbedActivity();
									Synchronization synchronization = new Synchronization(WelcomeScreenNew.this);
									synchronization.startSynchronization();
									return START_TABBED_ACTIVITY;
								} else {
									return INVALID_USER_DETAILS;
								}
							} else {
								return INVALID_USER_DETAILS;
							}
						} else {
							return ACCOUNT_BLOCKED;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "performTask()", e);
					log.error("performTask() - ", e);
					return ERROR;
				}
			}
			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... message) {
			progressDialog.setMessage(message[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			if (result == START_TABBED_ACTIVITY) {
				Constants.IS_LANGUAGE = true;
				WelcomeScreenNew.this.insetDeviceClassDefault();
				Intent intent = new Intent(WelcomeScreenNew.this, TabbedActivity.class);
				startActivity(intent);
				finish();
			} else if (result == INVALID_USER_DETAILS) {
				// Skips the error dialog when the activity is already finishing.
				if (!isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
			} else if (result == ACCOUNT_BLOCKED) {
				if (!isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
			} else if (result == ERROR) {
				if (!isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

}
