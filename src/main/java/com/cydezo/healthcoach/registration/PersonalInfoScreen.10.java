package com.cydezo.healthcoach.registration;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import com.obbetia.connect.healthmanager.core.R;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.settings.Synchronization;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;
import java.text.ParseException;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Registration screen that runs its network and database work in AsyncTasks. All of these tasks
 * share one progress dialog, held in progressDialog.
 */
public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener,
		OnDateSetListener, OnDateCancelListener, View.OnFocusChangeListener {

	private static final String TAG = PersonalInfoScreen.class.getSimpleName();

	private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

	private GIFHorizontalProgressDialog progressDialog;

	private PostCreateNewUserDetails newUserDetails;

	private PostUpdateRegistrationDetails updateDetails;

	private boolean isProfileTrue = false;

	String imgeinbase64 = null;

	private class NewUserRegistrationTask extends AsyncTask<Void, String, Integer> {
		private static final int START_DEVICE_INFO_SCREEN 	= 1;
		private static final int ACCOUNT_BLOCKED			= 2;
		private static final int ERROR 						= 3;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			log.error("Start New User Registration");
			// The dialog is shown only when neither this instance nor any other dialog instance is
			// visible. A task that starts while another still shows the dialog reuses it and only
			// changes its text.
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				// Only the guest flag is cleared here, so updateUser runs once per guest request.
				// The cloud flag is left unchanged.
				if(Constants.isGuestUserWantsToRegister || Constants.isCloudUserWantsToRegister){
					Constants.isGuestUserWantsToRegister = false;
					updateUser();
				}
				final String response = callWebService();
				if (response != null) {
					// The response is parsed and the picture uploaded only when a profile picture
					// was chosen and its base64 text is non-empty.
					if (isProfileTrue && !TextUtils.isEmpty(imgeinbase64)) {
						Gson gson = new Gson();
						newUserDetails = gson.fromJson(response, PostCreateNewUserDetails.class);
						checkUploadProfilePic("NewUserRegistrationTask", gson, newUserDetails);
					}
				}
				// Runs after the call whether or not the response was null.
				logOutUser();
			} catch (Exception e) {
				log.error("NewUserRegistrationTask : Error while registration");
				e.printStackTrace();
				log.error("Error while registration", e);
				return ERROR;
			}
			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... messages) {
			progressDialog.setMessage(messages[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			// The confirmation screen opens whatever result doInBackground returned.
			startConfirmationActivity();
		}
	}

	private class GuestUserTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			Constants.APP_DEVICE_ID = "******";
			return insertGuestUserData();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			if (result) {
				log.error("Log in AS Guest User");
				SharedPreferences preferences = getSharedPreferences("pref", MODE_PRIVATE);
				preferences.getBoolean("IS_APP_TOUR_SHOWN", false);
				nextScreen();
			}
		}
	}

	private class UpdateSiteUserRegistrationTask extends AsyncTask<Void, String, Integer> {
		private static final int START_DEVICE_INFO_SCREEN 	= 1;
		private static final int ACCOUNT_BLOCKED			= 2;
		private static final int ERROR 						= 3;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				final String response = callUpdateSiteWebService();
				Gson gson = new Gson();
				updateDetails = gson.fromJson(response, PostUpdateRegistrationDetails.class);
				// FinalIdentifier is required because the User row inserted next is found again by
				// it to read the local UserId.
				if (updateDetails != null && updateDetails.getFinalIdentifier() != null) {
					SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
					try {
						database.insert("User", null, getUpdateSiteUserContentValues());
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					Cursor cursor = database.rawQuery("Select * from User Where FinalIdentifier=?",
							new String[]{String.valueOf(updateDetails.getFinalIdentifier())});
					cursor.moveToFirst();
					// Constants.USER_ID is set from the new row before the Settings and other
					// per-user inserts below run.
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					cursor.close();
					database.insert("Settings", null, getUpdateSiteUserSystemSettingsContentValues());
					setDOBForUpdateSiteUser();
					insertActivitySensorSettings(updateDetails.getActivitySensorSettings());
					insertWeightSettings(updateDetails.getWeightSettings());
					insertWaterSettingsDetails(updateDetails.getWaterSettings());
					insertUserProfilePicture(updateDetails.getUserProfilePicture());
					insetDeviceClassDefault();
					ContentValues values;
					for (int i = 0; i < updateDetails.getDeviceClassDurationSetting().size(); i++) {
						values = getUpdateSiteUserDeviceClassSettingsContentValues(i);
						database.insert("DeviceClassDurationSettings", null, values);
					}
					database.insert("GlucoseSettings", null, getUpdateSiteUserGlucoseSettingsContentValues());
					insertSyncRecordHistory();
					insertUserSyncSettings();
					// The database is closed before the synchronization starts.
					DatabaseManager.getInstance().closeDatabase();
					// The account is marked as neither cloud nor guest before it is synchronized.
					Constants.IS_CLOUD = false;
					Constants.IS_GUEST = false;
					try {
						setDetailsForUpdateSiteUser();
					} catch (ParseException exception) {
						exception.printStackTrace();
					}
					publishProgress(getString(R.string.Progress_Synchronization));
					Synchronization synchronization = new Synchronization(PersonalInfoScreen.this);
					int result = synchronization.startSynchronization();
					// 3: invalid user, 4: deleted user, 5: user locked, 0: synchronization successful
					if (result == 3 || result == 4 || result == 5) {

					} else if (result == 0){
						publishProgress(getString(R.string.Progress_Synchronization_Completed));
						return START_DEVICE_INFO_SCREEN;
					}
				} else {
					return ERROR;
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(("Error while perform UpdateSiteUserRegistrationTask : " + e.getMessage()));
				return ERROR;
			}
			return ERROR;
		}

		@Override
		protected void onProgressUpdate(String... messages) {
			progressDialog.setMessage(messages[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			// The tabbed screen opens for every result. Any error message is shown after it has
			// been started.
			startTabbedActivity();
			if (result == ACCOUNT_BLOCKED) {
				showError(getResources().getString(R.string.Account_Blocked));
			} else if (result == ERROR) {
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Synchronization run after registration. Result 1 means success; 3 covers every failure code
	 * and every unknown code.
	 */
	private class startSynchronization extends AsyncTask<Void, String, Integer> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			log.error("Start New User Registration");
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected void onProgressUpdate(String... messages) {
			progressDialog.setMessage(messages[0]);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			publishProgress(getString(R.string.Progress_Synchronization));
			log.error("Synchronization Start After UserRegistration");
			Synchronization synchronization = new Synchronization(PersonalInfoScreen.this);
			int result = synchronization.startSynchronization();
			// Codes 3 to 5 are only logged here and then reach the final return of 3.
			if (result == 3) {
				log.error("Synchronization : INVALID_USER");
			} else if (result == 4) {
				log.error("Synchronization : DELETED_USER");
			} else if (result == 5) {
				log.error("Synchronization : USER_LOKED");
			} else if (result == 0) {
				log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
				log.error("Synchronization : Registration Successful");
				publishProgress(getString(R.string.Progress_Synchronization_Completed));
				return 1;
			}
			else{
				log.error("NewUserRegistrationTask : Regstration Response or Final Identifier was null");
				return 3;
			}
			return 3;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}
			if (result == 1) {
				// Finishes the welcome screen before the tabs open, so Back cannot lead to it.
				WelcomeScreenNew.instance.finish();
				Intent intent = new Intent(getApplicationContext(), TabbedActivity.class);
				ApplicationMgmt.closeWelcomeScreenNew();
				// Set before startActivity so the flag is already in place when TabbedActivity
				// starts.
				TabbedActivity.isFromOtherActivity = true;
				startActivity(intent);
				// Closes this activity and the ones below it in the same task.
				finishAffinity();
			} else if (result == 2) {
				showError(getResources().getString(R.string.Account_Blocked));
			} else if (result == 3) {
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Compares the server's sync version before the user operation runs. 7 continues, 8 reports a
	 * mismatch, and 9 reports a request failure.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			log.info("Check Sync Version");
			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		// 7: version match, 8: version not match, 9: other error
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				String response = CheckSyncVersionService.callWebErvice();
				log.error("Synchronization Version Response : "+ response);
				// A body containing a "Message" key is treated as a server error object, not as a
				// boolean.
				if(!response.contains("\"Message\"")) {
					// Boolean.valueOf is true only for "true", ignoring case. "false", an empty
					// body or any other text give false, so they map to 8.
					boolean flag = Boolean.valueOf(response);
					if(flag) {
						log.error("Synchronization Version Match");
						return 7;
					}
					else if(!flag) {
						log.error("Synchronization Version Not Match");
						return 8;
					}else {
						log.error("Getting Other Error");
						return 9;
					}
				}
				else{
					log.error("Response contain message : Other Error");
					return 9;
				}
			} catch (Exception exception) {
				Log.e(TAG, "CheckSyncVersion", exception);
				log.error("CheckSyncVersion - ", exception);
				return 9;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The dialog is closed on 8 and on 9 only. On 7 it stays up while UserOperationTask
			// continues.
			if(result == 8){
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.dismiss();
				}
				showError(getResources().getString(R.string.Synchronization_Version_NotMatched));
			}else if(result == 7){
				// THREAD_POOL_EXECUTOR runs the task in parallel instead of queuing it behind
				// other AsyncTasks on the serial executor.
				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else if(result == 9){
				if (progressDialog != null && progressDialog.isVisible()) {
					progressDialog.dismiss();
				}
				showError(getResources().getString(R.string.ServerRequest_Msg_Failed));
			}
		}
	}
}
