/*
 * A login fragment that checks the typed email and password, signs the user in through web
 * services and mirrors the account into the local SQLCipher database before opening the next
 * screen. A login click validates the fields and then takes one of two routes, chosen by
 * Constants.IS_CLOUD. One route is UpdateGuestUser, which posts the local profile and rewrites the
 * stored user's rows from the server reply. The other is checkLoginUser, an optional PIN prompt
 * and guest deletion, CheckSyncVersion, WebServiceTask, userOperations and then UserOperationTask,
 * which inserts or refreshes the user's rows. The tasks share one ProgressDialog, the fields
 * webResponse, validateUser, newUserDetails and flag, and many static Constants fields that the
 * row builders read, so those fields must be set before the builders run. The insert and update
 * paths mark one User row as last active, start a synchronization and then open the next screen,
 * while a forgot-password label requests a password mail.
 */
package com.cydezo.healthcoach.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.CheckSyncVersionService;
import com.obbetia.connect.healthmanager.core.webservices.ExpireAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetAccessTokenService;
import com.obbetia.connect.healthmanager.core.webservices.GetDeviceIdService;
import com.obbetia.connect.healthmanager.core.webservices.GetSendUserForgotPasswordService;
import com.obbetia.connect.healthmanager.core.webservices.GetValidateUserService;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.controls.PinDialog;
import com.cydezo.healthcoach.registration.DeviceInfoListScreen;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.healthcoach.settings.Synchronization;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * Serves as the click listener for both the login button and the forgot-password label; onClick
 * tells the two apart by comparing view ids.
 */
public class LogInScreen extends Fragment implements View.OnClickListener {

	/** __LOG TAG */
	private static final String TAG = LogInScreen.class.getSimpleName();
	private View loginScreenFragment = null;
	private AlertDialog alertDialog;
	private Button btnLoginNext;
	private final Logger log = LoggerFactory.getLogger(LogInScreen.class);
	private EditText etLogInEmail = null, etLogInPassword = null;
	/**
	 * One dialog is shared by every task in this class: each onPreExecute creates it on first use
	 * and later tasks reuse it. UserOperationTask does not show it again when WebServiceTask has
	 * left it open, so the user sees one continuous progress dialog.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * Filled by validation() from the two text fields; createUserInfoMap and WebServiceTask send
	 * these values, so validation() must run before either of them.
	 */
	private String userEmail = "", userPassword = "";
	private TextView lblForgotYourPassword = null;
	/**
	 * Reply strings compared in ForgotPasswordTask.onPostExecute; ERROR_IN_MAIL_SENDING is also
	 * produced locally when the mail request throws IOException.
	 */
	private static final String ERROR_IN_MAIL_SENDING = "ErrorInMailSending";
	private static final String USER_DOES_NOT_EXIST = "UserDoesNotExist";
	/**
	 * Gate for performTask, which starts UpdateGuestUser only while this is true. It starts true;
	 * userOperations and the No button of userExistDialog set it false, and every start of
	 * UserOperationTask sets it true again.
	 */
	private boolean flag = true;
	private UserDataHelper userDataHelper = null;
	private SettingsDataHelper settingsDataHelper = null;
	/**
	 * webResponse keeps the raw JSON of the last login or create-user call, and userOperations and
	 * UserOperationTask each parse it again. currentAccessToken is stored by getDeviceIdForDevice
	 * and read by getAccessTokenJsonData(false) to expire that same token.
	 */
	private String webResponse , currentAccessToken;
	/**
	 * Parsed login reply; UserOperationTask sets it, and setDetails and all the insert builders
	 * read it, so it must be parsed before any of them runs.
	 */
	private GetValidateUserDetails validateUser;
	private CommonDataHelper commonDataHelper = null;
	/**
	 * Parsed create-user reply from UpdateGuestUser; the getUpdated* and getCurrent* methods read
	 * it, so they may only run after that parse has succeeded.
	 */
	private PostCreateNewUserDetails newUserDetails;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		commonDataHelper = new CommonDataHelper(getActivity());
		loginScreenFragment = inflater.inflate(R.layout.fragment_login_screen,
				container, false);
		etLogInEmail = (EditText) loginScreenFragment
				.findViewById(R.id.ed_login_emailadd);
		etLogInPassword = (EditText) loginScreenFragment
				.findViewById(R.id.ed_login_password);
		btnLoginNext = (Button) loginScreenFragment
				.findViewById(R.id.btnLoginNext);
		lblForgotYourPassword = (TextView) loginScreenFragment
				.findViewById(R.id.lblForgotYourPassword);
		// The label text is wrapped in underline and bold tags and rendered through Html.fromHtml,
		// so the label looks like a link.
		String fPass = "<u><b>"
				+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ForgotPassword)
				+ "</b></u>";
		lblForgotYourPassword.setText(Html.fromHtml(fPass));
		btnLoginNext.setOnClickListener(this);
		lblForgotYourPassword.setOnClickListener(this);
		// The data helpers are created with the view; onResume recreates settingsDataHelper if it
		// is ever null.
		userDataHelper = new UserDataHelper();
		settingsDataHelper = new SettingsDataHelper(getActivity());
		return loginScreenFragment;
	}

	@Override
	public void onClick(View view) {
		// Login button: validation() shows its own dialog on failure, so nothing else happens
		// then, and without a connection only a toast is shown.
		if (view.getId() == btnLoginNext.getId()) {
			try {
				if (validation()) {
					if (haveInternet()) {
						// With Constants.IS_CLOUD set, the login goes through UpdateGuestUser via
						// performTask; otherwise IS_GUEST is cleared and checkLoginUser decides
						// whether a guest prompt or a PIN prompt must come before the server
						// login.
						if (Constants.IS_CLOUD) {
							performTask();
						} else {
							Constants.IS_GUEST = false;
							log.error("Login Start");
							checkLoginUser();
						}
					} else {
						Toast.makeText(getActivity(),com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet,Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				// Exceptions thrown while starting the login are only logged; the user sees no
				// message.
				Log.e(TAG, "onClick()", e); 
				log.error("onClick() - ", e);
			}
		} else if (view.getId() == lblForgotYourPassword.getId()) {
			// The forgot-password path only requires a non-empty email; the format check in
			// validation() is not applied, so a value such as abc is sent as typed.
			if (etLogInEmail.getText().length() > 0) {
				if (haveInternet()) {
					try {
						new ForgotPasswordTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,etLogInEmail.getText().toString());
					} catch (Exception e) {
						Log.e(TAG, "Error in ForgotPasswordTask : " + e);
						log.error(TAG, "Error in ForgotPasswordTask : " + e);
					}
				} else {
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
				}
			} else {
				showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage));
			}
		}
	}

	/**
	 * Returns true when the input passes. hasError is set to true when any check fails, and then
	 * all messages are shown in a single dialog. With both fields empty the message is the
	 * required-field text, then the email label, then the password label, one per line. The format
	 * check is skipped when the email is empty.
	 */
	private boolean validation() {
		boolean hasError = false;
		boolean isEmailEmpty = false;
		String errorMessage = "";
		// Reading the fields here also stores them in userEmail and userPassword, which the later
		// server calls use.
		userEmail = etLogInEmail.getText().toString();
		userPassword = etLogInPassword.getText().toString();

		if (userEmail.length() == 0) {
			errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage) + "\n"+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email);
			isEmailEmpty = true;
			hasError = true;
		}

		if (userPassword.length() == 0) {
			if (errorMessage.length() == 0)
				errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
			errorMessage = errorMessage + "\n"+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password);
			hasError = true;
		}

		// Worked case: email abc with an empty password gives the required-field text, a line with
		// the password label, then a line with the email validation text, because the email is not
		// empty and fails validateEmail().
		if (!isEmailEmpty) {
			if (!validateEmail()) {
				if (errorMessage.length() != 0)
					errorMessage = errorMessage + "\n"+ getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage);
				else
					errorMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage);

				hasError = true;
			}
		}

		if (hasError) {
			showError(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Shows a one-button alert with the given text. The dialog is kept in the alertDialog field so
	 * the neutral button's listener can dismiss it; each call replaces that field with the new
	 * dialog.
	 */
	private void showError(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
		builder.setMessage(errorMessage);
		builder.setNeutralButton(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok),new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								alertDialog.dismiss();
							}
						});

		alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * Check the data format is valid or not
	 * 
	 * @return true or false
	 */
	private boolean validateEmail() {
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
		Matcher matcher = pattern.matcher(userEmail);
		if (matcher.matches()) {
			return matcher.matches();
		}
		return false;
	}

	/**
	 * Reads the Language column of the user's Settings row into Constants.LANGUAGE and applies it
	 * through Utilities.setLocale. With no row, both the language and the locale are left
	 * unchanged. UserOperationTask calls it after the rows are written, so the saved language
	 * takes effect.
	 */
	private void changeLocale() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * From Settings where UserId="+ Constants.USER_ID, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
				Utilities.setLocale(Constants.LANGUAGE, getActivity());
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Runs on the UI thread after WebServiceTask returns, and decides what the login reply leads
	 * to: the account-blocked message, the invalid-credentials message, a prompt to replace
	 * another stored user, or UserOperationTask.
	 */
	private void userOperations() {

		final Gson gson = new Gson();
		// A reply that is not the expected JSON makes this throw; WebServiceTask.onPostExecute
		// catches that and shows the server-failure message.
		validateUser = gson.fromJson(webResponse, GetValidateUserDetails.class);
		boolean isValid = Boolean.valueOf(validateUser.getIsValidUser());
		log.error("Check Response :: IsValidUser : " + isValid);

		// The max-failed-attempts flag is checked before validity, so a reply that is both valid
		// and blocked still ends in Account_Blocked.
		if (!validateUser.getsendMaxFailedPasswordAttemptEmail()) {
			if (isValid) {
				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
				Cursor cursor = database.query("User", null, "UPPER(EmailId)<>?",new String[] { userEmail.toUpperCase() }, null,null, null);
				try {
					if (cursor != null && cursor.moveToFirst()) {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						// Another user is stored: its id goes into Constants.USER_ID, so that a
						// Yes in userExistDialog starts UserOperationTask(true), which deletes
						// exactly this user before inserting the new one.
						Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
						userExistDialog();
					} else {
						// No other user is stored: the task starts without deleting anything. The
						// progress dialog from WebServiceTask is left showing, and
						// UserOperationTask.onPreExecute does not show it a second time.
						flag = true;
						new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
					}
				} catch (Exception e) {
					Log.e(TAG, "userOperations()", e);
					log.error("userOperations() - ", e);
				} finally {
					cursor.close();
					DatabaseManager.getInstance().closeDatabase();
				}
			} else {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				flag = false;
				log.error("userOperations : InvalidCredentials");
				showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
			}
		} else {
			log.error("userOperations : Account_Blocked");
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			flag = false;
			showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
		}
	}

	/**
	 * Alert Dialog which display for user when Another user exist.
	 */

	private void userExistDialog() {
		// Asks whether to replace the stored user; back-button cancel is disabled, so one of the
		// two buttons must be chosen. Yes sets flag and starts UserOperationTask(true); No sets
		// flag false and the screen stays as it is.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
		alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		alertDialog
				.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								dialog.dismiss();
								flag = true;
								new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
							}
						});
		alertDialog.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int which) {
						flag = false;
						dialog.dismiss();
					}
				});
		alertDialog.create().show();
	}

	/**
	 * Webservice request of forgot password when user clicks over forgot
	 * password text.
	 */
	private class ForgotPasswordTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(
					com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... param) {
			// The email is read from the text field again rather than from the task argument. An
			// IOException becomes ERROR_IN_MAIL_SENDING, so onPostExecute can still choose a
			// message.
			String response = "";
			try {
				response = GetSendUserForgotPasswordService.getUserForgotPasswordMail(etLogInEmail.getText().toString());
			} catch (IOException e) {
				e.printStackTrace();
				response = ERROR_IN_MAIL_SENDING;
			}
			Log.d(TAG, "ForgotPassword Response : " + response);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			/**
			 * Show the message matching the mail sending result
			 */
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Maps the reply to a message: USER_DOES_NOT_EXIST shows the email validation text,
			// ERROR_IN_MAIL_SENDING shows the sending-failed text, and any other reply shows the
			// mail-sent text.
			String result1 = result.equals(USER_DOES_NOT_EXIST) ? getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage): result.equals(ERROR_IN_MAIL_SENDING) ? getString(com.obbetia.connect.healthmanager.core.R.string.ForgotPassword_MailSendingFailed): getString(com.obbetia.connect.healthmanager.core.R.string.ForgotPassword_MailSent);
			// No dialog is shown once the host activity is finishing.
			if (!getActivity().isFinishing())
				showError(result1);
		}
	}

	/**
	 * This method is used to update user when Site tags other user.
	 * 
	 */
	private class UpdateGuestUser extends AsyncTask<Void, String, Integer> {
		/**
		 * Result codes from doInBackground, mapped to a screen or a message in onPostExecute.
		 * ERROR is the default value of output, so no network, Constants.IS_CLOUD being false, or
		 * any exception all end in the server-failure message.
		 */
		public static final int START_TABBED_ACTIVITY = 0;
		public static final int INVALID_USER_DETAILS = 1;
		public static final int ACCOUNT_BLOCKED = 2;
		public static final int ERROR = 3;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			int output = UpdateGuestUser.ERROR;
			boolean databaseOpen = false;
			Cursor cursor = null;
			// Without a connection, doInBackground returns ERROR without calling any service.
			if (haveInternet()) {
				try {
					/**
					 * Check that User is Cloud user or not if user is true then
					 * calling PostCreateNewUserService.
					 */
					if (Constants.IS_CLOUD) {
						// Posts the locally stored profile and settings; the reply describes the
						// account as the server holds it and drives every update below.
						String json = callExistingUserWebService();
						final Gson gson = new Gson();
						newUserDetails = gson.fromJson(json,PostCreateNewUserDetails.class);
						// A reply that parses to null, or one that sets the max-failed-attempts
						// flag, ends as ACCOUNT_BLOCKED.
						if (newUserDetails == null || newUserDetails.getsendMaxFailedPasswordAttemptEmail()) {
							output = UpdateGuestUser.ACCOUNT_BLOCKED;
						} else if (newUserDetails.getFinalIdentifier() != null) {
							SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
							// Records that this method holds the database open, so finally closes
							// it only when the success path has not already done so.
							databaseOpen = true;
							String deviceId = newUserDetails.getDeviceId();
							// EMAIL_ID and encryptedPassword are set before any
							// getDeviceIdForDevice call, because getAccessTokenJsonData builds the
							// token request from them.
							Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
							Constants.EMAIL_ID = newUserDetails.getEmail();
							cursor = database.rawQuery("Select * from User Where UserId=" + Constants.USER_ID, null);
							cursor.moveToFirst();
							// When the reply has no device id, a stored DeviceId is reused unless
							// it equals the literal compared on the next line. In that case, or
							// when nothing is stored, a new id is requested. When the reply does
							// carry a device id, Constants.APP_DEVICE_ID keeps its earlier value.
							if (deviceId == null) {
								if (cursor.getCount() > 0 && cursor.getString(cursor.getColumnIndex("DeviceId")) != null) {
									if (cursor.getString(cursor.getColumnIndex("DeviceId")).equals("******")) {
										Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
									} else {
										Constants.APP_DEVICE_ID = cursor.getString(cursor.getColumnIndex("DeviceId"));
									}
								} else {
									Constants.APP_DEVICE_ID = getDeviceIdForDevice(newUserDetails.getFinalIdentifier(), "AN", Utilities.getVersionNumber(1));
								}
							}
							// The 20 tables whose Source and UpdatedSource columns are rewritten
							// for this user in the loop below.
							String ids[] = { "User", "Settings", "GlucoseSettings", "ASSettings", 	"DeviceClassDurationSettings", "Measurements", "ScaleMeasurements",
									"GlucoseMeasurements", "Medication", "UserDevices", "MeasurementMedicationRef","DeviceClientRelationship",
									"ASMeasurementDetails","ASMeasurements","SleepMaster",
									"WeightSettings","WaterSettings","TemperatureMeasurements","WaterMeasurements","UserProfilePicture"};
							// The new prefix is the app type and version string followed by the
							// device id resolved above, so the device id must be settled before
							// this line.
							String newSource = Constants.APP_TYPE_AND_VERSION+ Constants.APP_DEVICE_ID;
							String oldSource = "";
							Cursor cursorTemp = database.query("User", new String[] { "Source" }, "UserId=" + Constants.USER_ID,null, null, null, null);
							if (cursorTemp != null) {
								if (cursorTemp.getCount() > 0) {
									cursorTemp.moveToFirst();
									// oldSource is the first 11 characters of the user's stored
									// Source. A Source shorter than that throws
									// StringIndexOutOfBoundsException; the catch logs it and the
									// task returns ERROR.
									oldSource = cursorTemp.getString(0).substring(0, 11);
									for (int i = 0; i < ids.length; i++) {
										// For each table, SQLite's replace() swaps every
										// occurrence of oldSource for newSource in both columns.
										// Only this user's rows where either column starts with
										// oldSource are touched; a doubled percent sign in LIKE
										// matches the same as a single one.
										String query = "Update "
												+ ids[i]
												+ " Set Source = replace(Source, '"
												+ oldSource
												+ "', '"
												+ newSource
												+ "'), UpdatedSource = replace(UpdatedSource, '"
												+ oldSource
												+ "', '"
												+ newSource
												+ "') where UserId = "
												+ Constants.USER_ID
												+ " And (Source like '"
												+ oldSource
												+ "%%' OR UpdatedSource like '"
												+ oldSource + "%%')";
										database.execSQL(query);
									}
									// DeviceClientDetails has no UserId filter here, so matching
									// rows of every user are rewritten.
									String query = "Update DeviceClientDetails Set Source = replace(Source, '"
											+ oldSource
											+ "', '"
											+ newSource
											+ "'), UpdatedSource = replace(UpdatedSource, '"
											+ oldSource
											+ "', '"
											+ newSource
											+ "') where (Source like '"
											+ oldSource
											+ "%%' OR UpdatedSource like '"
											+ oldSource + "%%')";
									database.execSQL(query);
									// SleepDetails only has its Source column rewritten, again
									// limited to rows starting with oldSource.
									query = "Update SleepDetails Set Source = replace(Source, '"
											+ oldSource
											+ "', '"
											+ newSource
											+ "') where UserId = "
											+ Constants.USER_ID
											+ " And (Source like '"
											+ oldSource + "%%')";
									database.execSQL(query);
									// SynchronizationQueue rewrites the text inside RecordData for
									// every queued row of this user, with no prefix check.
									query = "Update SynchronizationQueue Set RecordData = replace(RecordData, '"
											+ oldSource
											+ "', '"
											+ newSource
											+ "') where UserId = "
											+ Constants.USER_ID;
									database.execSQL(query);
									cursorTemp.close();
								}
							}
							// The row updates run only when the local User row exists. Without
							// one, the Source query above also found nothing, so nothing has been
							// changed and the result is INVALID_USER_DETAILS.
							if (cursor.getCount() > 0) {
								// getUpdateduserCV reads Constants.APP_DEVICE_ID, so the device id
								// has to be resolved first. It also overwrites the User row's
								// rewritten Source with the server's Source.
								database.update("User",
										getUpdateduserCV(),
										"UserId=" + Constants.USER_ID, null);
								database.update(
										"Settings",
										getUpdatedSystemSettingsCV(),
										"UserId=" + Constants.USER_ID, null);
								// Activity sensor, weight, water and picture settings go through
								// the data helpers. Each getCurrent* method copies the reply into
								// the shared object in Constants only when a local row exists, and
								// the helper then writes that object.
								ActivitySensorSettings currentAS = getCurrentActivitySensorSettings(newUserDetails.getActivitySensorSettings());
								settingsDataHelper.updateASSettingsForHC(currentAS);
								database.update("GlucoseSettings",
										getUpdatedGlucoseSettingsCV(),
										"UserId=" + Constants.USER_ID, null);

								WeightSettings currentWeightSetting = getCurrentWeightSettings(newUserDetails.getWeightSettings());
								settingsDataHelper.updateWeightSettingsForHC(currentWeightSetting);

								WaterSettings currentWater = getCurrentWaterSettings(newUserDetails.getWaterSettings());
								settingsDataHelper.updateWaterSettingsForHFY(currentWater);

								UserProfilePicture currentProfile = getCurrentUserProfilePictures(newUserDetails.getUserProfilePicture());
								commonDataHelper.updateUserProfilePictureForHC(currentProfile);

								// Each duration entry in the reply updates the local row with the
								// same user and Duration; an entry with no matching local row
								// changes nothing.
								if (newUserDetails.getDeviceClassDurationSetting().size() != 0) {
									for (int i = 0; i < newUserDetails.getDeviceClassDurationSetting().size(); i++) {
										database.update("DeviceClassDurationSettings",
														getUpdatedDevicesettingsCV(i),
														"UserId=? and Duration=?",
														new String[] {"" + Constants.USER_ID,
																newUserDetails.getDeviceClassDurationSetting().get(i).getDuration()});
									}
								}
								// Marks this user as last active and then clears the flag on every
								// other user, so only this row keeps it set.
								Cursor c = database.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
								if (c != null && c.getCount() > 0) {
									if (c.moveToFirst()) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("IsLastActive", true);
										database.update("User", contentValues, "UserId=" + Constants.USER_ID,null);
									}
								}
								c.close();
								database.execSQL("Update User set IsLastActive=0 where UserId <>" + (Constants.USER_ID));
								// Seeds sync history and sync settings for the user before the
								// synchronization starts.
								insert_SyncRecordHistory();
								insertUserSyncSettings();
								closeCursors(cursor);
								// The database is closed and databaseOpen cleared before
								// synchronizing, so finally does not close it a second time.
								DatabaseManager.getInstance().closeDatabase();
								databaseOpen = false;
								// Clearing both mode flags sends later login clicks to the
								// checkLoginUser path in onClick.
								Constants.IS_CLOUD = false;
								Constants.IS_GUEST = false;
								// Switches the dialog text to the synchronization message through
								// onProgressUpdate while startSynchronization runs on this
								// background thread; its result is not checked.
								publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
								ApplicationMgmt.closeTabbedActivity();
								Synchronization synch = new Synchronization(
										getActivity());
								synch.startSynchronization();
								output = UpdateGuestUser.START_TABBED_ACTIVITY;
							} else {
								output = UpdateGuestUser.INVALID_USER_DETAILS;
							}
						} else {
							output = UpdateGuestUser.INVALID_USER_DETAILS;
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "performTask()", e);
					log.error("performTask() - ", e);
				} finally {
					closeCursors(cursor);
					if (databaseOpen) {
						DatabaseManager.getInstance().closeDatabase();
					}
				}
			}
			return output;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// Success sets Constants.IS_LANGUAGE, opens TabbedActivity and finishes the host
			// activity. Every other code shows its message unless the activity is finishing.
			if (result == UpdateGuestUser.START_TABBED_ACTIVITY) {
				Constants.IS_LANGUAGE = true;
				Intent intent = new Intent(getActivity(), TabbedActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else if (result == UpdateGuestUser.INVALID_USER_DETAILS) {
				if (!getActivity().isFinishing())
					showError(getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
			} else if (result == UpdateGuestUser.ACCOUNT_BLOCKED) {
				if (!getActivity().isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Account_Blocked));
			} else if (result == UpdateGuestUser.ERROR) {
				if (!getActivity().isFinishing())
					showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * performTask is used to create user or insert user details into local
	 * database. If it is already exist then it will update the user details
	 * according to global time.
	 */
	private void performTask() {
		// Runs nothing while flag is false, which is the case after a rejected, blocked or
		// declined login until UserOperationTask is started again.
		if (flag)
			new UpdateGuestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * This method is used to fetch GlucoseSettings table values and call
	 * PostCreateNewUser webservice.
	 * 
	 * @return Map
	 */
	private Map<Object, Object> getGlucoseSettingsMap() {
		// Reads the first GlucoseSettings row of the user into Constants and then copies those
		// Constants into the map. The loop always breaks after one pass, and with no row the map
		// carries whatever Constants already held. The key GLOBAL_TIME differs from the column
		// name GlobalTime.
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("GlucoseSettings", null, "UserId="+ Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex("DisplayUnit"));
					Constants.TargetStartValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mmol"));
					Constants.TargetEndValue_mmol = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mmol"));
					Constants.TargetStartValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetStartValue_mgdl"));
					Constants.TargetEndValue_mgdl = cursor.getFloat(cursor.getColumnIndex("TargetEndValue_mgdl"));
					Constants.GLOBAL_TIME = cursor.getString(cursor.getColumnIndex("GlobalTime"));
					break;
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		map.put("DisplayUnit", Constants.DisplayUnit);
		map.put("TargetStartValue_mmol", Constants.TargetStartValue_mmol);
		map.put("TargetEndValue_mmol", Constants.TargetEndValue_mmol);
		map.put("TargetStartValue_mgdl", Constants.TargetStartValue_mgdl);
		map.put("TargetEndValue_mgdl", Constants.TargetEndValue_mgdl);
		map.put("GLOBAL_TIME", Constants.GLOBAL_TIME);
		return map;
	}

	/**
	 * This method is used to fetch ASSettings table values and call
	 * PostCreateNewUser webservice.
	 * 
	 * @return Map
	 */
	private Map<Object, Object> getASSettingsMap() {
		// Same pattern for ASSettings: the step goal and the six stride lengths come from the
		// first row or, with no row, from the current Constants.
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("ASSettings", null, "UserId="+ Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
					Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
					Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
					Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
					Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
					Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
					Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
					break;
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		map.put("GoalSteps", Constants.GoalSteps);
		map.put("StrideWalkCm", Constants.StrideWalkCm);
		map.put("StrideWalkFt", Constants.StrideWalkFt);
		map.put("StrideWalkInch", Constants.StrideWalkInch);
		map.put("StrideRunCm", Constants.StrideRunCm);
		map.put("StrideRunFt", Constants.StrideRunFt);
		map.put("StrideRunInch", Constants.StrideRunInch);
		return map;
	}

	/**
	 * This method is used to fetch WaterSettings table values and call
	 * PostCreateNewUser webservice.
	 * 
	 * @return Map
	 */
	private Map<Object, Object> getWaterSettingsMap() {
		// Same pattern for the water target: one value read from the first WaterSettings row, or
		// the current Constants value when there is none.
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("WaterSettings", null,
				"UserId=" + Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Constants.TargetWater = cursor.getFloat(cursor
							.getColumnIndex("TargetWater"));
					break;

				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		map.put("TargetWater", Constants.TargetWater);

		return map;
	}

	/**
	 * This method is used to fetch WeightSettings table values and call
	 * PostCreateNewUser webservice.
	 * 
	 * @return Map
	 */
	private Map<Object, Object> getWeightSettingsMap() {
		// Same pattern for the weight targets in kilograms and pounds; the map keys match the
		// column names.
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("WeightSettings", null, "UserId="+ Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
					Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));
					break;
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		map.put("TargetWeightKg", Constants.TargetWeightKG);
		map.put("TargetWeightLb", Constants.TargetWeightLB);
		return map;
	}

	/**
	 * This method is used to fetch UserProfilePicture table values and call
	 * PostCreateNewUser webservice.
	 * 
	 * @return Map
	 */
	private Map<Object, Object> getUserProfilePictureMap() {
		// Same pattern for the profile picture: both the image blob and the image text go into the
		// map, or the current Constants values when the table has no row.
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("UserProfilePicture", null,
				"UserId=" + Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
					Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));
					break;
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		map.put("ImageBlob", Constants.ImageBlob);
		map.put("ImageData", Constants.ImageData);
		return map;
	}

	/**
	 * This method is used to fetch system settings from the local database into
	 * map and it is used for createUserInfoMap().
	 * 
	 * @return Map(systemSettings)
	 */
	private Map<Object, Object> getSystemSettingsMap() {
		// Same pattern for the Settings row. It also refreshes Constants.LANGUAGE, which
		// createUserInfoMap then sends as culture.
		Map<Object, Object> map = new HashMap<Object, Object>();
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("Settings", null,
				"UserId=" + Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Constants.DATE_FORMAT = cursor.getString(cursor
							.getColumnIndex("DateFormat"));
					Constants.TIME_FORMAT = cursor.getString(cursor
							.getColumnIndex("TimeFormat"));
					Constants.METRIC_FORMAT = cursor.getString(cursor
							.getColumnIndex("MetricFormat"));
					Constants.LANGUAGE = cursor.getString(cursor
							.getColumnIndex("Language"));
					Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor
							.getColumnIndex("FirstDayOfWeek"));
					break;
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		map.put("TimeFormat", Constants.TIME_FORMAT);
		map.put("DateFormat", Constants.DATE_FORMAT);
		map.put("MetricFormat", Constants.METRIC_FORMAT);
		map.put("Language", Constants.LANGUAGE);
		map.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		return map;
	}

	/**
	 * This is the webservice which is used when Cloud user overwrite it
	 * requires all the details from existing cloud user details. His details
	 * would be merged with local database details.
	 * 
	 * @return PostCreateNewUser webservice response
	 * @throws IOException
	 */
	private String callExistingUserWebService() throws IOException {
		// Loads DOB, heights and gender of the stored user into Constants first, because
		// createUserInfoMap reads them from there.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.query("User", null,"UserId=" + Constants.USER_ID, null, null, null, null);
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					// DOB is stored as epoch milliseconds. The calendar moves it to midnight in
					// the device's default time zone and formats it with milliseconds, so any
					// stored time of day becomes T00:00:00.000.
					long dob = cursor.getLong(cursor.getColumnIndex("DOB"));
					Date date = new Date(dob);
					Calendar cal = Calendar.getInstance();
					cal.setTime(date);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					cal.set(Calendar.MILLISECOND, 0);
					Date timeChanged = new Date(cal.getTimeInMillis());
					Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(timeChanged);
					Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
					Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));
					Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
					Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
					break;
				}
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		PostCreateNewUserService service = new PostCreateNewUserService();
		// The reply is kept in webResponse as well as returned, so it replaces any earlier login
		// reply held there.
		webResponse = service.callWebErvice("https://sync.api.example/BHMCWebAPI/User/PostCreateNewUser/", createUserInfoMap());
		return webResponse;
	}

	/**
	 * This is the webservice which is used when new user be created. It
	 * requires all the details for new user of local database details.
	 * 
	 * @return CreateUserInfo map
	 */
	private Map<Object, Object> createUserInfoMap() {
		// The nested maps are built while this map is filled, and each one reads the database. The
		// culture entry is read after getSystemSettingsMap has refreshed Constants.LANGUAGE, so it
		// matches the stored Settings row.
		Map<Object, Object> createUserInfoMap = new HashMap<Object, Object>();
		createUserInfoMap.put("Email", userEmail);
		// The typed password is sent here, not the encrypted one.
		createUserInfoMap.put("Password", userPassword);
		createUserInfoMap.put("FirstName", Constants.FIRST_NAME);
		createUserInfoMap.put("LastName", Constants.LAST_NAME);
		createUserInfoMap.put("Gender", Constants.Gender);
		// The entries from UserLevel to KeyIdentifier, and the null DeviceClassDurationSetting,
		// are fixed values sent on every call.
		createUserInfoMap.put("UserLevel", "Advanced");
		createUserInfoMap.put("DOB", Constants.DOB);
		createUserInfoMap.put("HeightCm", Constants.HeightCM);
		createUserInfoMap.put("HeightFeet", Constants.HeightFeet);
		createUserInfoMap.put("HeightInch", Constants.HeightInch);
		createUserInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		createUserInfoMap.put("IsCreateFromIPhone", true);
		createUserInfoMap.put("IsAlreadyCloudUser", true);
		createUserInfoMap.put("KeyIdentifier", null);
		createUserInfoMap.put("Settings", getSystemSettingsMap());
		createUserInfoMap.put("GlucoseSettings", getGlucoseSettingsMap());
		createUserInfoMap.put("ActivitySensorSettings", getASSettingsMap());
		createUserInfoMap.put("DeviceClassDurationSetting", null);
		createUserInfoMap.put("culture", Constants.LANGUAGE);
		createUserInfoMap.put("WeightSettings", getWeightSettingsMap());
		createUserInfoMap.put("WaterSettings", getWaterSettingsMap());
		createUserInfoMap.put("UserProfilePicture", getUserProfilePictureMap());
		createUserInfoMap.put("VersionNumber", Constants.APP_VERSION_Nr);
		createUserInfoMap.put("SourcePlatform", "Android");
		return createUserInfoMap;
	}

	/**
	 * This method is used to update content values into Settings table.
	 * 
	 * @return ContentValues which will be pass in update query
	 */
	private ContentValues getUpdatedSystemSettingsCV() {
		// Returns values only when a Settings row exists for the user; otherwise the ContentValues
		// stays empty. FirstDayOfWeek keeps the local value that getSystemSettingsMap loaded,
		// while the other columns come from the reply. It also sets Constants.LANGUAGE to the
		// server's language.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * From Settings where UserId="+ Constants.USER_ID, null);
		ContentValues systemSettingsCV = new ContentValues();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				systemSettingsCV.put("UserId", Constants.USER_ID);
				systemSettingsCV.put("DateFormat", newUserDetails.getSettings().getDateFormat());
				systemSettingsCV.put("TimeFormat", newUserDetails.getSettings().getTimeFormat());
				systemSettingsCV.put("MetricFormat", newUserDetails.getSettings().getMetricFormat());
				systemSettingsCV.put("Language", newUserDetails.getSettings().getLanguage());
				systemSettingsCV.put("Version", newUserDetails.getSettings().getVersion());
				systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
				systemSettingsCV.put("GlobalTime", newUserDetails.getSettings().getGlobalTime());
				systemSettingsCV.put("CreatedDate", newUserDetails.getSettings().getCreatedDate());
				systemSettingsCV.put("UpdatedDate",newUserDetails.getSettings().getUpdatedDate());
				systemSettingsCV.put("Revision", newUserDetails.getSettings().getRevision());
				systemSettingsCV.put("DeletedDate",newUserDetails.getSettings().getDeletedDate());
				systemSettingsCV.put("IsDeleted", newUserDetails.getSettings().getIsDeleted());
				systemSettingsCV.put("IsNewRecord",newUserDetails.getSettings().getIsNewRecord());
				systemSettingsCV.put("Source", newUserDetails.getSettings().getSource());
				Constants.LANGUAGE = newUserDetails.getSettings().getLanguage();
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return systemSettingsCV;
	}

	/**
	 * This method is used to update content values into GlucoseSettings table.
	 * 
	 * @return ContentValues which will be pass in update query
	 */
	private ContentValues getUpdatedGlucoseSettingsCV() {
		// Same existence check for GlucoseSettings; IsNewRecord is always written as true rather
		// than taken from the reply.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(
				"Select * From GlucoseSettings where UserId="
						+ Constants.USER_ID, null);
		ContentValues glucoseSettingsCV = new ContentValues();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				glucoseSettingsCV.put("UserId", Constants.USER_ID);
				glucoseSettingsCV.put("DisplayUnit",newUserDetails.getGlucoseSettings().getDisplayUnit());
				glucoseSettingsCV.put("TargetStartValue_mmol",newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
				glucoseSettingsCV.put("TargetEndValue_mmol",newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());
				glucoseSettingsCV.put("TargetStartValue_mgdl",newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
				glucoseSettingsCV.put("TargetEndValue_mgdl",newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
				glucoseSettingsCV.put("Revision",newUserDetails.getGlucoseSettings().getRevision());
				glucoseSettingsCV.put("IsDeleted",newUserDetails.getGlucoseSettings().getIsDeleted());
				glucoseSettingsCV.put("IsNewRecord", true);
				glucoseSettingsCV.put("GlobalTime",newUserDetails.getGlucoseSettings().getGlobalTime());
				glucoseSettingsCV.put("Source",newUserDetails.getGlucoseSettings().getSource());
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return glucoseSettingsCV;
	}

	/**
	 * This method is used to update content values into ASSettings table.
	 * 
	 * @return ContentValues which will be pass in update query
	 */
	private ContentValues getUpdatedAsSettingCV() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * From ASSettings where UserId="+ Constants.USER_ID, null);
		ContentValues asSettingsCV = new ContentValues();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				asSettingsCV.put("UserId", Constants.USER_ID);
				asSettingsCV.put("WeightPound",newUserDetails.getActivitySensorSettings().getWeightPound());
				asSettingsCV.put("WeightKg",newUserDetails.getActivitySensorSettings().getWeightKg());
				asSettingsCV.put("StrideWalkCM",newUserDetails.getActivitySensorSettings().getStrideWalkCM());
				asSettingsCV.put("StrideWalkFt",newUserDetails.getActivitySensorSettings().getStrideWalkFt());
				asSettingsCV.put("StrideWalkInch",newUserDetails.getActivitySensorSettings().getStrideWalkInch());
				asSettingsCV.put("StrideRunCM",newUserDetails.getActivitySensorSettings().getStrideRunCM());
				asSettingsCV.put("StrideRunFt",newUserDetails.getActivitySensorSettings().getStrideRunFt());
				asSettingsCV.put("StrideRunInch",newUserDetails.getActivitySensorSettings().getStrideRunInch());
				asSettingsCV.put("CreatedDate",newUserDetails.getActivitySensorSettings().getCreatedDate());
				asSettingsCV.put("UpdatedDate",newUserDetails.getActivitySensorSettings().getUpdatedDate());
				asSettingsCV.put("Revision",newUserDetails.getActivitySensorSettings().getRevision());
				asSettingsCV.put("DeletedDate",newUserDetails.getActivitySensorSettings().getDeletedDate());
				asSettingsCV.put("IsDeleted",newUserDetails.getActivitySensorSettings().getIsDeleted());
				asSettingsCV.put("IsNewRecord",newUserDetails.getActivitySensorSettings().getIsNewRecord());
				asSettingsCV.put("GlobalTime",newUserDetails.getActivitySensorSettings().getGlobalTime());
				asSettingsCV.put("Source",newUserDetails.getActivitySensorSettings().getSource());
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return asSettingsCV;
	}

	/**
	 * This method is used to get Current Activity Sensor settings from local
	 * database for webservice response.
	 * 
	 * @param ActivitySensorSettings
	 * @return activitySensorSettings object.
	 */
	private ActivitySensorSettings getCurrentActivitySensorSettings(
			ActivitySensorSettings newActivitySensorSettings) {
		// Copies the server's activity sensor values into the shared Constants object, but only
		// when the user has a local ASSettings row. The shared object is returned either way, so
		// with no row the caller writes back whatever it already held. UpdatedDate and GlobalTime
		// are not copied and keep their earlier values.
		String Query = "Select * From ASSettings where UserId="+ Constants.USER_ID;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(Query, null);
		try {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
					Constants.currentUserActivitySensorSettings.setGoalSteps(newActivitySensorSettings.getGoalSteps());
					Constants.currentUserActivitySensorSettings.setGoalUnit(newActivitySensorSettings.getGoalUnit());
					Constants.currentUserActivitySensorSettings.setGoalSleep(newActivitySensorSettings.getGoalSleep());
					Constants.currentUserActivitySensorSettings.setWeightKg(newActivitySensorSettings.getWeightKg());
					Constants.currentUserActivitySensorSettings.setWeightPound(newActivitySensorSettings.getWeightPound());
					Constants.currentUserActivitySensorSettings.setStrideWalkCM(newActivitySensorSettings.getStrideWalkCM());
					Constants.currentUserActivitySensorSettings.setStrideWalkFt(newActivitySensorSettings.getStrideWalkFt());
					Constants.currentUserActivitySensorSettings.setStrideWalkInch(newActivitySensorSettings.getStrideWalkInch());
					Constants.currentUserActivitySensorSettings.setStrideRunCM(newActivitySensorSettings.getStrideRunCM());
					Constants.currentUserActivitySensorSettings.setStrideRunFt(newActivitySensorSettings.getStrideRunFt());
					Constants.currentUserActivitySensorSettings.setStrideRunInch(newActivitySensorSettings.getStrideRunInch());
					Constants.currentUserActivitySensorSettings.setCreatedDate(newActivitySensorSettings.getCreatedDate());
					Constants.currentUserActivitySensorSettings.setRevision(newActivitySensorSettings.getRevision());
					Constants.currentUserActivitySensorSettings.setDeletedDate(newActivitySensorSettings.getDeletedDate());
					Constants.currentUserActivitySensorSettings.setIsDeleted(newActivitySensorSettings.getIsDeleted());
					Constants.currentUserActivitySensorSettings.setIsNewRecord(newActivitySensorSettings.getIsNewRecord());
					Constants.currentUserActivitySensorSettings.setSource(newActivitySensorSettings.getSource());
					Constants.currentUserActivitySensorSettings.setUpdatedSource(newActivitySensorSettings.getUpdatedSource());
					Constants.currentUserActivitySensorSettings.setAlarmStatus(newActivitySensorSettings.getAlarmStatus());
					Constants.currentUserActivitySensorSettings.setAlarmHour(newActivitySensorSettings.getAlarmHour());
					Constants.currentUserActivitySensorSettings.setAlarmMinute(newActivitySensorSettings.getAlarmMinute());
					Constants.currentUserActivitySensorSettings.setMacAddress(newActivitySensorSettings.getMacAddress());
					Constants.currentUserActivitySensorSettings.setOver100PctGoal(newActivitySensorSettings.getOver100PctGoal());
					Constants.currentUserActivitySensorSettings.setActiveMode(newActivitySensorSettings.getActiveMode());
					Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(newActivitySensorSettings.getCalorieBurnedPerStep());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserActivitySensorSettings;
	}

	/**
	 * This method is used to get Current Weight settings from local database
	 * for webservice response.
	 * 
	 * @param WeightSettings
	 * @return weightSettings object.
	 */
	private WeightSettings getCurrentWeightSettings(
			WeightSettings newWeightSettings) {
		// Same pattern for weight settings: the reply is copied only when a local row exists, and
		// UpdatedDate and GlobalTime keep their earlier values.
		String Query = "Select * From WeightSettings where UserId="+ Constants.USER_ID;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(Query, null);
		try {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWeightSettings.setTargetWeightKG(newWeightSettings.getTargetWeightKG());
					Constants.currentUserWeightSettings.setTargetWeightLB(newWeightSettings.getTargetWeightLB());
					Constants.currentUserWeightSettings.setCreatedDate(newWeightSettings.getCreatedDate());
					Constants.currentUserWeightSettings.setRevision(newWeightSettings.getRevision());
					Constants.currentUserWeightSettings.setDeletedDate(newWeightSettings.getDeletedDate());
					Constants.currentUserWeightSettings.setIsDeleted(newWeightSettings.getIsDeleted());
					Constants.currentUserWeightSettings.setIsNewRecord(newWeightSettings.getIsNewRecord());
					Constants.currentUserWeightSettings.setSource(newWeightSettings.getSource());
					Constants.currentUserWeightSettings.setUpdatedSource(newWeightSettings.getUpdatedSource());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentWeightSettings : " + e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWeightSettings;
	}

	/**
	 * This method is used to get Current Water settings from local database for
	 * webservice response.
	 * 
	 * @param WaterSettings
	 * @return waterSettings object.
	 */
	private WaterSettings getCurrentWaterSettings(WaterSettings newWaterSettings) {
		// Same pattern for water settings: the reply is copied only when a local row exists, and
		// UpdatedDate and GlobalTime keep their earlier values.
		String Query = "Select * From WaterSettings where UserId="+ Constants.USER_ID;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(Query, null);
		try {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWaterSettings.setTargetWater(newWaterSettings.getTargetWater());
					Constants.currentUserWaterSettings.setCreatedDate(newWaterSettings.getCreatedDate());
					Constants.currentUserWaterSettings.setRevision(newWaterSettings.getRevision());
					Constants.currentUserWaterSettings.setDeletedDate(newWaterSettings.getDeletedDate());
					Constants.currentUserWaterSettings.setIsDeleted(newWaterSettings.getIsDeleted());
					Constants.currentUserWaterSettings.setIsNewRecord(newWaterSettings.getIsNewRecord());
					Constants.currentUserWaterSettings.setSource(newWaterSettings.getSource());
					Constants.currentUserWaterSettings.setUpdatedSource(newWaterSettings.getUpdatedSource());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentWaterSettings : " + e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWaterSettings;
	}

	/**
	 * This method is used to get UserProfilePicture from local database for
	 * webservice response.
	 * 
	 * @param UserProfilePicture
	 * @return userProfilePicture object.
	 */
	private UserProfilePicture getCurrentUserProfilePictures(
			UserProfilePicture newProfilePicture) {
		// Same pattern for the profile picture: image, deletion and source fields are copied when
		// a local row exists, and CreatedDate, UpdatedDate and GlobalTime keep their earlier
		// values.
		String Query = "Select * From UserProfilePicture where UserId="+ Constants.USER_ID;
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery(Query, null);
		try {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
					Constants.currentUserProfilePicture.setImageBlob(newProfilePicture.getImageBlob());
					Constants.currentUserProfilePicture.setImageData(newProfilePicture.getImageData());
					Constants.currentUserProfilePicture.setDeletedDate(newProfilePicture.getDeletedDate());
					Constants.currentUserProfilePicture.setDeleted(newProfilePicture.isDeleted());
					Constants.currentUserProfilePicture.setSource(newProfilePicture.getSource());
					Constants.currentUserProfilePicture.setUpdatedSource(newProfilePicture.getUpdatedSource());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentUserProfilePictures : " + e.toString());
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserProfilePicture;
	}

	/**
	 * This method is used to update content values into User table.
	 * 
	 * @return ContentValues which will be pass in update query
	 * @throws ParseException
	 */
	private ContentValues getUpdateduserCV() throws ParseException {
		// Updates the session Constants from the reply whether or not the row exists, but fills
		// the ContentValues only when a User row exists. IsGuestUser is written from IS_GUEST, set
		// false just above; DeviceId comes from Constants.APP_DEVICE_ID, which the caller resolves
		// first; ShowTutorial is always true.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * From User where UserId="
				+ Constants.USER_ID, null);
		ContentValues updatedUserCV = new ContentValues();
		Constants.IS_GUEST = false;
		Constants.FIRST_NAME = newUserDetails.getFirstName();
		Constants.LAST_NAME = newUserDetails.getLastName();
		Constants.FINAL_IDENTIFIER = newUserDetails.getFinalIdentifier();
		Constants.encryptedPassword = newUserDetails.getEncryptedPassword();
		if (cursor.getCount() != 0) {
			if (cursor.moveToFirst()) {
				updatedUserCV.put("UserId", Constants.USER_ID);
				updatedUserCV.put("FirstName", newUserDetails.getFirstName());
				updatedUserCV.put("LastName", newUserDetails.getLastName());
				updatedUserCV.put("Gender", newUserDetails.getGender());
				updatedUserCV.put("HeightCM", newUserDetails.getHeightCm());
				updatedUserCV.put("HeightFeet", newUserDetails.getHeightFeet());
				updatedUserCV.put("HeightInch", newUserDetails.getHeightInch());
				updatedUserCV.put("EMailId", newUserDetails.getEmail());
				updatedUserCV.put("Password",
						newUserDetails.getEncryptedPassword());
				updatedUserCV.put("IsGuestUser", Constants.IS_GUEST);
				updatedUserCV.put("PersonalisedNewsletter",newUserDetails.getPersonalisedNewsletter());
				updatedUserCV.put("InformationNewsLetter",	newUserDetails.getInformationNewsLetter());
				updatedUserCV.put("ShowTutorial", true);
				updatedUserCV.put("GlobalTime",newUserDetails.getGlobalTime());
				updatedUserCV.put("FinalIdentifier",newUserDetails.getFinalIdentifier());
				updatedUserCV.put("DeviceId", Constants.APP_DEVICE_ID);
				updatedUserCV.put("Source", newUserDetails.getSource());
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return updatedUserCV;
	}

	/**
	 * This method is used to update content values into
	 * DeviceClassDurationSettings table.
	 * 
	 * @return ContentValues which will be pass in update query
	 */
	private ContentValues getUpdatedDevicesettingsCV(int index) {
		// Builds the update for one duration entry of the reply. Revision is the user-level
		// revision, while the other fields come from the entry at index; an index past the list
		// throws IndexOutOfBoundsException.
		ContentValues DeviceclientsettingsCV = new ContentValues();
		DeviceclientsettingsCV.put("UserId", Constants.USER_ID);
		DeviceclientsettingsCV.put("DeviceClassId",newUserDetails.getDeviceClassDurationSetting().get(index).getDeviceClassId());
		DeviceclientsettingsCV.put("Duration",newUserDetails.getDeviceClassDurationSetting().get(index).getDuration());
		DeviceclientsettingsCV.put("StartTime",newUserDetails.getDeviceClassDurationSetting().get(index).getStartTime());
		DeviceclientsettingsCV.put("EndTime",newUserDetails.getDeviceClassDurationSetting().get(index).getEndTime());
		DeviceclientsettingsCV.put("CreatedDate",newUserDetails.getDeviceClassDurationSetting().get(index).getCreatedDate());
		DeviceclientsettingsCV.put("UpdatedDate",newUserDetails.getDeviceClassDurationSetting().get(index).getUpdatedDate());
		DeviceclientsettingsCV.put("Revision", newUserDetails.getRevision());
		DeviceclientsettingsCV.put("DeletedDate",newUserDetails.getDeviceClassDurationSetting().get(index).getDeletedDate());
		DeviceclientsettingsCV.put("GlobalTime",newUserDetails.getDeviceClassDurationSetting().get(index).getGlobalTime());
		DeviceclientsettingsCV.put("Source",newUserDetails.getDeviceClassDurationSetting().get(index).getSource());
		return DeviceclientsettingsCV;
	}

	/**
	 * This method is used to insert values into SyncHistory table.
	 */
	private void insert_SyncRecordHistory() {

		// Inserts one SyncRecordHistory row, starting at LastsyncHistoryID 0, for each of the 22
		// table names below.
		syncHistoryTableName("ASSettings");
		syncHistoryTableName("DeviceClassDurationSettings");
		syncHistoryTableName("GlucoseMeasurement");
		syncHistoryTableName("GlucoseSettings");
		syncHistoryTableName("MeasurementMedicationRef");
		syncHistoryTableName("Measurements");
		syncHistoryTableName("Medication");
		syncHistoryTableName("ScaleMeasurement");
		syncHistoryTableName("User");
		syncHistoryTableName("Settings");
		syncHistoryTableName("UserDevices");
		syncHistoryTableName("UserTargetWeight");
		syncHistoryTableName("UserWHRManagement");
		syncHistoryTableName("ASMeasurements");
		syncHistoryTableName("ASMeasurementDetails");
		syncHistoryTableName("SleepDetails");
		syncHistoryTableName("SleepMaster");
		syncHistoryTableName("WeightSettings");
		syncHistoryTableName("WaterSettings");
		syncHistoryTableName("TemperatureMeasurements");
		syncHistoryTableName("WaterMeasurements");
		syncHistoryTableName("UserProfilePicture");

	}

	/**
	 * This method is used to insert a SyncRecordHistory row for one table.
	 * 
	 * @param TableName
	 *            synchronized table
	 */

	private void syncHistoryTableName(String TableName) {
		// Opens and closes the database for this single insert, and makes no check for an existing
		// row with the same table and user.
		SQLiteDatabase mdb = DatabaseManager.getInstance().openDatabase();
		ContentValues syncCV = new ContentValues();

		syncCV.put("TableName", TableName);
		syncCV.put("LastsyncHistoryID", 0);
		syncCV.put("UserId", Constants.USER_ID);
		mdb.insert("SyncRecordHistory", null, syncCV);
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * This method is used to insert values into UserSyncSettings table.
	 */
	private void insertUserSyncSettings() {
		// Inserts default sync settings for the user: auto sync on, SyncTimeInterval 30, wireless
		// allowed, mobile data and roaming off. No check for an existing row is made first.
		SQLiteDatabase mdb = DatabaseManager.getInstance().openDatabase();
		ContentValues syncSettingCV = new ContentValues();
		syncSettingCV.put("UserId", Constants.USER_ID);
		syncSettingCV.put("IsAutoSync", true);
		syncSettingCV.put("SyncTimeInterval", 30);
		syncSettingCV.put("IsDeleted", 0);
		syncSettingCV.put("Wireless", true);
		syncSettingCV.put("MobileDataConnection", false);
		syncSettingCV.put("Roaming", false);
		mdb.insert("UserSyncSettings", null, syncSettingCV);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Builds the token request body by concatenation. With true it gives
	 * {"UserName":"<EMAIL_ID>","Password":"<encryptedPassword>","FinalIdentifier":"<id>","LoginPlatform":"Android"}.
	 * With false it adds ,"CurrentAccessToken":"<token>" before the closing brace, for the expire
	 * request.
	 */
	private String getAccessTokenJsonData(boolean isAccessTokenNUll, String finalIdentifier) {
		String result = "";
		if (isAccessTokenNUll) {
			result = "{\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			result = result + "\"Password\":\"" + Constants.encryptedPassword
					+ "\",";
			result = result + "\"FinalIdentifier\":\"" + finalIdentifier
					+ "\",";
			result = result + "\"LoginPlatform\":\"Android\"";
		} else {
			result = "{\"UserName\":\"" + Constants.EMAIL_ID + "\",";
			result = result + "\"Password\":\"" + Constants.encryptedPassword
					+ "\",";
			result = result + "\"FinalIdentifier\":\"" + finalIdentifier
					+ "\",";
			result = result + "\"LoginPlatform\":\"Android\",";
			result = result + "\"CurrentAccessToken\":\"" + currentAccessToken+ "\"";
		}
		return result + "}";
	}

	/*
	 * Call various web services to get device id
	 */
	private String getDeviceIdForDevice(String finalIdentifier, String deviceClientId, String version) {
		// Requests an access token, and only when its UserStatus is Valid asks for the device id
		// and then expires the token. Any exception, or any status other than Valid, returns the
		// empty string, which callers then store as the device id.
		String deviceId = "";
		try {
			String webResponse = null;
			AccessToken mAccessToken = null;
			webResponse = GetAccessTokenService.callWebErvice(getAccessTokenJsonData(true, finalIdentifier));
			mAccessToken = new Gson().fromJson(webResponse, AccessToken.class);
			Log.i(TAG, "Get Access Token Response : " + mAccessToken.getUserStatus());
			if (mAccessToken.getUserStatus().equals("Valid")) {
				// The assignment inside the argument list stores the token in currentAccessToken,
				// which the expire request on the next line needs.
				deviceId = GetDeviceIdService.getDeviceIdForDevice(finalIdentifier, deviceClientId, version,currentAccessToken = mAccessToken.getAccessToken());
				webResponse = ExpireAccessTokenService.callWebErvice(getAccessTokenJsonData(false, finalIdentifier));
				Log.i(TAG, "Expired Access Token Response : " + webResponse);
			}
		} catch (Exception e) {
			Log.e(TAG, "getDeviceIdForDevice()", e);
			log.error("getDeviceIdForDevice() - ", e);
		}
		return deviceId;
	}

	/**
	 * This method is used to set user and his settings details to global
	 * variables.
	 * 
	 * @throws ParseException
	 * @throws java.text.ParseException 
	 */
	private void setDetails() throws ParseException, java.text.ParseException {
		// Copies the validated account into Constants, where the row builders,
		// getDeviceIdForDevice and the rest of the app read it; UserOperationTask must call this
		// before any of them.
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();
		// parse() reads from the start of the string and ignores trailing text, so a DOB with
		// fractional seconds still parses and the fraction is dropped. A value that does not start
		// in this pattern throws java.text.ParseException, which ends UserOperationTask in ERROR.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",Locale.getDefault());
		Date dob = formatter.parse(validateUser.getDOB());
		Calendar cal = Calendar.getInstance();
		cal.setTime(dob);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date timeChanged = new Date(cal.getTimeInMillis());
		Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault()).format(timeChanged);
		Constants.Gender = validateUser.getGender();
		Constants.HeightCM = validateUser.getHeightCm();
		Constants.isPersonalisedNewsletter = validateUser.getPersonalisedNewsletter();
		Constants.isInformationNewsLetter = validateUser.getInformationNewsLetter();
		Constants.HeightFeet = validateUser.getHeightFeet();
		Constants.HeightInch = validateUser.getHeightInch();
		Constants.EMAIL_ID = validateUser.getEmail();
		// PASSWORD keeps the typed password, while encryptedPassword takes the server's value.
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
		Constants.Gender = validateUser.getGender();
		Constants.LANGUAGE = validateUser.getSettings().getLanguage();
		Constants.METRIC_FORMAT = validateUser.getSettings().getMetricFormat();
		Constants.DATE_FORMAT = validateUser.getSettings().getDateFormat();
		Constants.TIME_FORMAT = validateUser.getSettings().getTimeFormat();

		Constants.TargetStartValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol());
		Constants.DisplayUnit = validateUser.getGlucoseSettings().getDisplayUnit();
		Constants.currentUserActivitySensorSettings.setGoalSteps(validateUser.getActivitySensorSettings().getGoalSteps());
		Constants.currentUserActivitySensorSettings.setGoalSleep(validateUser.getActivitySensorSettings().getGoalSleep());
		Constants.currentUserActivitySensorSettings.setGoal(validateUser.getActivitySensorSettings().getGoal());
		// Weight settings may be absent from the reply; the earlier weight targets then stay in
		// Constants.
		if (validateUser.getWeightSettings() != null) {
			Constants.TargetWeightKG = Float.valueOf(validateUser.getWeightSettings().getTargetWeightKG());
			Constants.currentUserWeightSettings.setTargetWeightKG(validateUser.getWeightSettings().getTargetWeightKG());
			Constants.TargetWeightLB = Float.valueOf(validateUser.getWeightSettings().getTargetWeightLB());
			Constants.currentUserWeightSettings.setTargetWeightLB(validateUser.getWeightSettings().getTargetWeightLB());
		}
	}

	/**
	 * This method is used to collect content values for insert User table.
	 * 
	 * @return ContentValues which will be pass in insert query
	 * @throws Exception
	 */
	private ContentValues getUserContentValues() throws Exception {
		// Builds the new User row without a UserId; the insert assigns one, and UserOperationTask
		// reads it back by FinalIdentifier.
		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		ContentValues userCV = new ContentValues();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dob = df.parse(validateUser.getDOB());
		Date createdDate = df.parse(validateUser.getGlobalTime());
		userCV.put("FirstName", validateUser.getFirstName());
		userCV.put("LastName", validateUser.getLastName());
		userCV.put("Gender", validateUser.getGender());
		// DOB and CreatedDate are stored as epoch milliseconds converted to double; a parsed time
		// of 1500 ms is stored as 1500.0.
		userCV.put("DOB", Double.valueOf(Long.valueOf(dob.getTime()).doubleValue()));
		userCV.put("HeightCM", validateUser.getHeightCm());
		userCV.put("HeightFeet", validateUser.getHeightFeet());
		userCV.put("HeightInch", validateUser.getHeightInch());
		userCV.put("EMailId", validateUser.getEmail());
		userCV.put("Password", validateUser.getEncryptedPassword());
		userCV.put("CreatedDate",Double.valueOf(Long.valueOf(createdDate.getTime()).doubleValue()));
		userCV.put("ShowTutorial", true);
		userCV.put("IsNewRecord", true);
		userCV.put("IsGuestUser", Constants.IS_GUEST);
		userCV.put("GlobalTime", validateUser.getGlobalTime().toString());
		userCV.put("FinalIdentifier", validateUser.getFinalIdentifier());
		userCV.put("DeviceId", Constants.APP_DEVICE_ID);
		userCV.put("Source", validateUser.getSource());
		return userCV;
	}

	/**
	 * This method is used to collect content values for insert Settings table.
	 * 
	 * @return ContentValues which will be pass in insert query
	 */
	private ContentValues getSystemSettingContentValues() {
		// CreatedDate takes the user-level GlobalTime, while GlobalTime and the other columns come
		// from the reply's settings.
		ContentValues systemSettingsCV = new ContentValues();
		systemSettingsCV.put("UserId", Constants.USER_ID);
		systemSettingsCV.put("DateFormat", validateUser.getSettings().getDateFormat());
		systemSettingsCV.put("TimeFormat", validateUser.getSettings().getTimeFormat());
		systemSettingsCV.put("MetricFormat", validateUser.getSettings().getMetricFormat());
		systemSettingsCV.put("Language", validateUser.getSettings().getLanguage());
		systemSettingsCV.put("Version", validateUser.getSettings().getVersion());
		systemSettingsCV.put("FirstDayOfWeek", Constants.FIRST_DAY_OF_WEEK);
		systemSettingsCV.put("GlobalTime", validateUser.getSettings().getGlobalTime());
		systemSettingsCV.put("CreatedDate", validateUser.getGlobalTime());
		systemSettingsCV.put("UpdatedDate", validateUser.getSettings().getUpdatedDate());
		systemSettingsCV.put("Revision", validateUser.getSettings().getRevision());
		systemSettingsCV.put("DeletedDate", validateUser.getSettings().getDeletedDate());
		systemSettingsCV.put("IsDeleted", validateUser.getSettings().getIsDeleted());
		systemSettingsCV.put("IsNewRecord", validateUser.getSettings().getIsNewRecord());
		systemSettingsCV.put("Source", validateUser.getSettings().getSource());
		PackageManager packageManager = getActivity().getPackageManager();
		String version = "";
		try {
			// getPackageInfo throws an exception when no package is found
			version = "Version " + packageManager.getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Version was already put above; this later put replaces it with Version plus the
		// installed versionName, or with an empty string when the package lookup throws.
		systemSettingsCV.put("Version", version);
		return systemSettingsCV;
	}

	/**
	 * This method is used to collect content values for insert ASSettings
	 * table.
	 * 
	 * @return ContentValues which will be pass in insert query
	 */
	private ContentValues getAsSettingContentValues() {
		ContentValues asSettingCV = new ContentValues();
		asSettingCV.put("UserId", Constants.USER_ID);
		asSettingCV.put("GoalSteps", validateUser.getActivitySensorSettings().getGoalSteps());
		asSettingCV.put("WeightPound", validateUser.getActivitySensorSettings().getWeightPound());
		asSettingCV.put("WeightKg", validateUser.getActivitySensorSettings().getWeightKg());
		asSettingCV.put("StrideWalkCM", validateUser.getActivitySensorSettings().getStrideWalkCM());
		asSettingCV.put("StrideWalkFt", validateUser.getActivitySensorSettings().getStrideWalkFt());
		asSettingCV.put("StrideWalkInch", validateUser.getActivitySensorSettings().getStrideWalkInch());
		asSettingCV.put("StrideRunCM", validateUser.getActivitySensorSettings().getStrideRunCM());
		asSettingCV.put("StrideRunFt", validateUser.getActivitySensorSettings().getStrideRunFt());
		asSettingCV.put("StrideRunInch", validateUser.getActivitySensorSettings().getStrideRunInch());
		asSettingCV.put("CreatedDate", validateUser.getGlobalTime());
		asSettingCV.put("UpdatedDate", validateUser.getActivitySensorSettings().getUpdatedDate());
		asSettingCV.put("Revision", validateUser.getActivitySensorSettings().getRevision());
		asSettingCV.put("DeletedDate", validateUser.getActivitySensorSettings().getDeletedDate());
		asSettingCV.put("IsDeleted", validateUser.getActivitySensorSettings().getIsDeleted());
		asSettingCV.put("IsNewRecord", validateUser.getActivitySensorSettings().getIsNewRecord());
		asSettingCV.put("GlobalTime", validateUser.getActivitySensorSettings().getGlobalTime());
		asSettingCV.put("Source", validateUser.getActivitySensorSettings().getSource());
		return asSettingCV;
	}

	/**
	 * This method is used to insert global variables values into ASSettings
	 * table.
	 * 
	 * @param ActivitySensorSettings
	 */

	private void insertActivitySensorSettings1(ActivitySensorSettings activitySensorSettings) {
		try {
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
			Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
			Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
			Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
			Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
			Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
			Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getUpdatedDate());
			Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
			Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
			Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
			Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());
			Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
			Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
			Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
			Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
			Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
			Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
			Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
			Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
			Constants.currentUserActivitySensorSettings.setActiveMode(activitySensorSettings.getActiveMode());
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
			Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
			Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());
			int BMR = 0;
			try {
				BMR = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setBMR(BMR);
			settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
		} catch (Exception e) {
			Log.d(TAG, "insertActivitySensorSettings : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to insert global variables values into ASSettings
	 * table.
	 * 
	 * @param ActivitySensorSettings
	 */

	private void insertActivitySensorSettings(ActivitySensorSettings activitySensorSettings) {
		// Fills the shared Constants object from the reply and inserts it through the settings
		// helper. Goal is reset to 0 and UpdatedDate copies CreatedDate; BMR falls back to 0 when
		// Utilities.calculateBMR throws. Any other exception is logged and skips the remaining
		// steps.
		try {
			Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
			Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
			Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
			Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
			Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
			Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
			Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
			Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
			Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
			Constants.currentUserActivitySensorSettings.setGoal(0);
			Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
			Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
			Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
			Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
			Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
			Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
			Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
			Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
			// Worked case: a WeightKg of 70 gives 70 * 693 - 4500 = 44010.
			Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(Constants.currentUserActivitySensorSettings.getWeightKg() * 693 - 4500);
			int BMR = 0;
			try {
				BMR = Utilities.calculateBMR(Constants.currentUserActivitySensorSettings.getWeightKg());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setUpdatedDate(activitySensorSettings.getCreatedDate());
			Constants.currentUserActivitySensorSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
			Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
			Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
			Constants.currentUserActivitySensorSettings.setBMR(BMR);
			Constants.currentUserActivitySensorSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());
			settingsDataHelper.insertASSettingsForHC(Constants.currentUserActivitySensorSettings);
		} catch (Exception e) {
			Log.d(TAG, "insertActivitySensorSettings : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to insert the given values into WeightSettings
	 * table.
	 * 
	 * @param WeightSettings
	 */

	private void insertWeightSettings(WeightSettings newWeightSettings) {
		// Copies the reply into the shared weight object and inserts it, with UpdatedDate copied
		// from CreatedDate. When the reply has no weight settings, the first getter throws
		// NullPointerException, which is logged, and no weight row is inserted.
		try {
			Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
			Constants.currentUserWeightSettings.setTargetWeightKG(newWeightSettings.getTargetWeightKG());
			Constants.currentUserWeightSettings.setTargetWeightLB(newWeightSettings.getTargetWeightLB());
			Constants.currentUserWeightSettings.setCreatedDate(newWeightSettings.getCreatedDate());
			Constants.currentUserWeightSettings.setUpdatedDate(newWeightSettings.getCreatedDate());
		    Constants.currentUserWeightSettings.setGlobalTime(newWeightSettings.getGlobalTime());
			Constants.currentUserWeightSettings.setSource(newWeightSettings.getSource());
			Constants.currentUserWeightSettings.setUpdatedSource(newWeightSettings.getUpdatedSource());
			settingsDataHelper.insertWeightSettingsForHC(Constants.currentUserWeightSettings);
		} catch (Exception e) {
			Log.d(TAG, "insertWeightSettings : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to insert the given values into WaterSettings
	 * table.
	 * 
	 * @param WaterSettings
	 */

	private void insertWaterSettings(WaterSettings newWaterSettings) {
		// Same pattern for water; WaterSettingsID comes from Constants.WaterSettingsID rather than
		// the reply.
		try {
			Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
			Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
			Constants.currentUserWaterSettings.setTargetWater(newWaterSettings.getTargetWater());
			Constants.currentUserWaterSettings.setCreatedDate(newWaterSettings.getCreatedDate());
			Constants.currentUserWaterSettings.setUpdatedDate(newWaterSettings.getCreatedDate());
			Constants.currentUserWaterSettings.setGlobalTime(newWaterSettings.getGlobalTime());
			Constants.currentUserWaterSettings.setSource(newWaterSettings.getSource());
			Constants.currentUserWaterSettings.setUpdatedSource(newWaterSettings.getUpdatedSource());
			settingsDataHelper.insertWaterSettingsForHFY(Constants.currentUserWaterSettings);
		} catch (Exception e) {
			Log.d(TAG, "insertWaterSettings : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to insert the given values into UserProfilePicture
	 * table.
	 * 
	 * @param UserProfilePicture
	 */

	private void insertUserProfilePictures(
			UserProfilePicture newUserProfilePicture) {
		// Same pattern for the profile picture, written through commonDataHelper instead of
		// settingsDataHelper.
		try {
			Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
			Constants.currentUserProfilePicture.setImageBlob(newUserProfilePicture.getImageBlob());
			Constants.currentUserProfilePicture.setImageData(newUserProfilePicture.getImageData());
			Constants.currentUserProfilePicture.setCreatedDate(newUserProfilePicture.getCreatedDate());
			Constants.currentUserProfilePicture.setUpdatedDate(newUserProfilePicture.getCreatedDate());
			Constants.currentUserProfilePicture.setGlobalTime(newUserProfilePicture.getGlobalTime());
			Constants.currentUserProfilePicture.setSource(newUserProfilePicture.getSource());
			Constants.currentUserProfilePicture.setUpdatedSource(newUserProfilePicture.getUpdatedSource());
			commonDataHelper.insertUserProfilePictureForHC(Constants.currentUserProfilePicture);
		} catch (Exception e) {
			Log.d(TAG, "insertWeightSettings : " + e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * This method is used to collect content values for insert
	 * DeviceClassDurationSettings table.
	 * 
	 * @return ContentValues which will be pass in insert query
	 */
	private ContentValues getDeviceClassSettingContentValues(int i) {
		// Insert values for duration entry i. CreatedDate is the user-level GlobalTime and
		// Revision the user-level revision.
		ContentValues deviceClientSettingCV = new ContentValues();
		deviceClientSettingCV.put("UserId", Constants.USER_ID);
		deviceClientSettingCV.put("DeviceClassId",validateUser.getDeviceClassDurationSetting().get(i).getDeviceClassId());
		deviceClientSettingCV.put("Duration",validateUser.getDeviceClassDurationSetting().get(i).getDuration());
		deviceClientSettingCV.put("StartTime",validateUser.getDeviceClassDurationSetting().get(i).getStartTime());
		deviceClientSettingCV.put("EndTime",validateUser.getDeviceClassDurationSetting().get(i).getEndTime());
		deviceClientSettingCV.put("CreatedDate", validateUser.getGlobalTime());
		deviceClientSettingCV.put("UpdatedDate",validateUser.getDeviceClassDurationSetting().get(i).getUpdatedDate());
		deviceClientSettingCV.put("Revision", validateUser.getRevision());
		deviceClientSettingCV.put("DeletedDate",validateUser.getDeviceClassDurationSetting().get(i).getDeletedDate());
		deviceClientSettingCV.put("GlobalTime",validateUser.getDeviceClassDurationSetting().get(i).getGlobalTime());
		deviceClientSettingCV.put("Source",validateUser.getDeviceClassDurationSetting().get(i).getSource());
		return deviceClientSettingCV;
	}

	/**
	 * This method is used to collect content values for insert GlucoseSettings
	 * table.
	 * 
	 * @return ContentValues which will be pass in insert query
	 */
	private ContentValues getGlucoseSettingsContentValues() {
		// IsNewRecord is put twice; the later put of true replaces the reply's value. CreatedDate
		// and GlobalTime both take the user-level GlobalTime.
		ContentValues glucoseSettingsCV = new ContentValues();
		glucoseSettingsCV.put("UserId", Constants.USER_ID);
		glucoseSettingsCV.put("DisplayUnit", validateUser.getGlucoseSettings().getDisplayUnit());
		glucoseSettingsCV.put("TargetStartValue_mmol",validateUser.getGlucoseSettings().getTargetStartValue_mmol());
		glucoseSettingsCV.put("TargetEndValue_mmol",validateUser.getGlucoseSettings().getTargetEndValue_mmol());
		glucoseSettingsCV.put("TargetStartValue_mgdl",validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
		glucoseSettingsCV.put("TargetEndValue_mgdl",validateUser.getGlucoseSettings().getTargetEndValue_mgdl());
		glucoseSettingsCV.put("CreatedDate", validateUser.getGlobalTime());
		glucoseSettingsCV.put("Revision", validateUser.getGlucoseSettings().getRevision());
		glucoseSettingsCV.put("IsDeleted", validateUser.getGlucoseSettings().getIsDeleted());
		glucoseSettingsCV.put("IsNewRecord", validateUser.getGlucoseSettings().getIsNewRecord());
		glucoseSettingsCV.put("GlobalTime", validateUser.getGlobalTime());
		glucoseSettingsCV.put("IsNewRecord", true);
		glucoseSettingsCV.put("Source", validateUser.getGlucoseSettings().getSource());
		return glucoseSettingsCV;
	}

	/**
	 * This method is used to delete user detail and setting values for new user
	 * details or Guest user from site.
	 */
	private void deleteUserDetails() {
		// Deletes the user in Constants.USER_ID through the data helper, then clears the session
		// Constants back to zero, empty or null.
		userDataHelper.deleteUser(Constants.USER_ID, getActivity());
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
		Constants.SBM69DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.SBM37DeviceConfiguration = null;
		Constants.SBC53DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;
		Constants.SBM67DeviceConfiguration = null;
		Constants.currentSBM67User = null;
		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM69User = null;
		Constants.currentBc57User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		// The settings and picture objects are replaced with new empty ones rather than left null,
		// because later steps call setters on them directly.
		Constants.currentUserActivitySensorSettings = null;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
		Constants.TargetWeight = 0f;
		Constants.currentUserWeightSettings = null;
		Constants.currentUserWeightSettings = new WeightSettings();
		Constants.ImageBlob = null;
		Constants.ImageData = "";
		Constants.currentUserProfilePicture = new UserProfilePicture();
	}

	/**
	 * This method is used to set ActivitySensorSettings details to global
	 * variables.
	 */
	private void setAsSettingsDetails() {
		// Loads the user's first ASSettings row into the Constants goal and stride fields and the
		// shared settings object. Integer flag columns become booleans by testing > 0, so 1 gives
		// true and 0 false, and Goal is set from GoalSteps. With no row nothing changes.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from ASSettings where UserId=" + Constants.USER_ID, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Constants.GoalSteps = cursor.getInt(cursor.getColumnIndex("GoalSteps"));
				Constants.StrideWalkFt = cursor.getInt(cursor.getColumnIndex("StrideWalkFt"));
				Constants.StrideWalkCm = cursor.getInt(cursor.getColumnIndex("StrideWalkCm"));
				Constants.StrideWalkInch = cursor.getInt(cursor.getColumnIndex("StrideWalkInch"));
				Constants.StrideRunCm = cursor.getInt(cursor.getColumnIndex("StrideRunCm"));
				Constants.StrideRunFt = cursor.getInt(cursor.getColumnIndex("StrideRunFt"));
				Constants.StrideRunInch = cursor.getInt(cursor.getColumnIndex("StrideRunInch"));
				Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
				Constants.currentUserActivitySensorSettings.setGoalSteps(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
				Constants.currentUserActivitySensorSettings.setWeightKg(cursor.getInt(cursor.getColumnIndex("WeightKg")));
				Constants.currentUserActivitySensorSettings.setWeightPound(cursor.getInt(cursor.getColumnIndex("WeightPound")));
				Constants.currentUserActivitySensorSettings.setStrideWalkCM(cursor.getInt(cursor.getColumnIndex("StrideWalkCm")));
				Constants.currentUserActivitySensorSettings.setStrideWalkFt(cursor.getInt(cursor.getColumnIndex("StrideWalkFt")));
				Constants.currentUserActivitySensorSettings.setStrideWalkInch(cursor.getInt(cursor.getColumnIndex("StrideWalkInch")));
				Constants.currentUserActivitySensorSettings.setStrideRunCM(cursor.getInt(cursor.getColumnIndex("StrideRunCm")));
				Constants.currentUserActivitySensorSettings.setStrideRunFt(cursor.getInt(cursor.getColumnIndex("StrideRunFt")));
				Constants.currentUserActivitySensorSettings.setStrideRunInch(cursor.getInt(cursor.getColumnIndex("StrideRunInch")));
				Constants.currentUserActivitySensorSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
				Constants.currentUserActivitySensorSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
				Constants.currentUserActivitySensorSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
				Constants.currentUserActivitySensorSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
				Constants.currentUserActivitySensorSettings.setIsDeleted((cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0));
				Constants.currentUserActivitySensorSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
				Constants.currentUserActivitySensorSettings.setIsNewRecord((cursor.getInt(cursor.getColumnIndex("IsNewRecord"))>0));
				Constants.currentUserActivitySensorSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
				Constants.currentUserActivitySensorSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
				Constants.currentUserActivitySensorSettings.setGoalUnit(cursor.getInt(cursor.getColumnIndex("GoalUnit")));
				Constants.currentUserActivitySensorSettings.setGoalSleep(cursor.getInt(cursor.getColumnIndex("GoalSleep")));
				Constants.currentUserActivitySensorSettings.setAlarmStatus((cursor.getInt(cursor.getColumnIndex("AlarmStatus")) > 0));
				Constants.currentUserActivitySensorSettings.setAlarmHour(cursor.getInt(cursor.getColumnIndex("AlarmHour")));
				Constants.currentUserActivitySensorSettings.setAlarmMinute(cursor.getInt(cursor.getColumnIndex("AlarmMinute")));
				Constants.currentUserActivitySensorSettings.setMacAddress(cursor.getString(cursor.getColumnIndex("MACAddress")));
				Constants.currentUserActivitySensorSettings.setOver100PctGoal((cursor.getInt(cursor.getColumnIndex("Over100PctGoal")) > 0));
				Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(cursor.getInt(cursor.getColumnIndex("CalorieBurnedPerStep")));
				Constants.currentUserActivitySensorSettings.setBMR(cursor.getInt(cursor.getColumnIndex("BMR")));
				Constants.currentUserActivitySensorSettings.setCalorieGoal(cursor.getInt(cursor.getColumnIndex("CalorieGoal")));
				Constants.currentUserActivitySensorSettings.setGoal(cursor.getInt(cursor.getColumnIndex("GoalSteps")));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This method is used to set WeightSettings details to global variables.
	 */
	private void setWeightSettingsDetails() {
		// Loads the first WeightSettings row into the weight targets and the shared weight object;
		// with no row nothing changes.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from WeightSettings where UserId=" + Constants.USER_ID, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Constants.TargetWeightKG = cursor.getFloat(cursor.getColumnIndex("TargetWeightKg"));
				Constants.TargetWeightLB = cursor.getFloat(cursor.getColumnIndex("TargetWeightLb"));
				Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
				Constants.currentUserWeightSettings.setTargetWeightKG(cursor.getFloat(cursor.getColumnIndex("TargetWeightKg")));
				Constants.currentUserWeightSettings.setTargetWeightLB(cursor.getFloat(cursor.getColumnIndex("TargetWeightLb")));
				Constants.currentUserWeightSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
				Constants.currentUserWeightSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
				Constants.currentUserWeightSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
				Constants.currentUserWeightSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
				Constants.currentUserWeightSettings.setIsDeleted((cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0));
				Constants.currentUserWeightSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
				Constants.currentUserWeightSettings.setIsNewRecord((cursor.getInt(cursor.getColumnIndex("IsNewRecord"))) > 0);
				Constants.currentUserWeightSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
				Constants.currentUserWeightSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This method is used to set WaterSettings details to global variables.
	 */
	private void setWaterSettingsDetails() {
		// Loads the first WaterSettings row into the water target and the shared water object,
		// with WaterSettingsID taken from Constants; with no row nothing changes.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from WaterSettings where UserId=" + Constants.USER_ID, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Constants.TargetWater = cursor.getFloat(cursor.getColumnIndex("TargetWater"));
				Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
				Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
				Constants.currentUserWaterSettings.setTargetWater(cursor.getInt(cursor.getColumnIndex("TargetWater")));
				Constants.currentUserWaterSettings.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
				Constants.currentUserWaterSettings.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
				Constants.currentUserWaterSettings.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
				Constants.currentUserWaterSettings.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
				Constants.currentUserWaterSettings.setIsDeleted((cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0));
				Constants.currentUserWaterSettings.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
				Constants.currentUserWaterSettings.setIsNewRecord((cursor.getInt(cursor.getColumnIndex("IsNewRecord")) > 0));
				Constants.currentUserWaterSettings.setSource(cursor.getString(cursor.getColumnIndex("Source")));
				Constants.currentUserWaterSettings.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This method is used to set UserProfilePicture details to global
	 * variables.
	 */
	private void setUserProfilePictureDetails() {
		// Loads the first UserProfilePicture row into the picture Constants and the shared picture
		// object; with no row nothing changes.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery("Select * from UserProfilePicture where UserId=" + Constants.USER_ID, null);
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Constants.ImageBlob = cursor.getBlob(cursor.getColumnIndex("ImageBlob"));
				Constants.ImageData = cursor.getString(cursor.getColumnIndex("ImageData"));
				Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
				Constants.currentUserProfilePicture.setImageBlob(cursor.getBlob(cursor.getColumnIndex("ImageBlob")));
				Constants.currentUserProfilePicture.setImageData(cursor.getString(cursor.getColumnIndex("ImageData")));
				Constants.currentUserProfilePicture.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
				Constants.currentUserProfilePicture.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
				Constants.currentUserProfilePicture.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
				Constants.currentUserProfilePicture.setDeleted((cursor.getInt(cursor.getColumnIndex("IsDeleted")) > 0));
				Constants.currentUserProfilePicture.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
				Constants.currentUserProfilePicture.setSource(cursor.getString(cursor.getColumnIndex("Source")));
				Constants.currentUserProfilePicture.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This method is used to check internet connection.
	 * 
	 * @return true or false according to internet connection.
	 */
	private boolean haveInternet() {
		// Reports only whether an active network is connected; it does not check that the server
		// can be reached.
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Takes any number of cursors and skips nulls and already-closed ones, so the same cursors can
	 * be passed both on the success path and again in finally.
	 */
	private void closeCursors(Cursor... cursors) {
		for (Cursor cursor : cursors) {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	/**
	 * Parses the login reply and inserts or refreshes the user's local rows. The Boolean argument
	 * says whether the user in Constants.USER_ID is deleted first; userExistDialog passes true.
	 */
	private class UserOperationTask extends	AsyncTask<Boolean, String, Integer> {
		/**
		 * START_DEVICE_SCREEN follows a first-time insert, START_TABBED_ACTIVITY an update of an
		 * existing row, and UPDATE_SITE_USER a reply flagged as a site update. ERROR is the
		 * default result.
		 */
		public static final int START_TABBED_ACTIVITY = 0;
		public static final int START_DEVICE_SCREEN = 1;
		public static final int UPDATE_SITE_USER = 2;
		public static final int INVALID_USER_DETAILS = 3;
		public static final int ERROR = 4;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(getActivity());
			// The dialog is shown only if WebServiceTask has not left it open.
			if (!progressDialog.isShowing()) {
				progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Integer doInBackground(Boolean... values) {
			int output = UserOperationTask.ERROR;
			// Deletion runs before the reply is processed, so the stored user is gone even if the
			// steps below fail.
			if (values[0]) {
				deleteUserDetails();
			}
			boolean databaseOpen = false;
			Cursor cursor = null, cursor1 = null, cursor2 = null, cursor3 = null, cursor4 = null, cursor5 = null, cursor6 = null, cursor7 = null;
			try {
				final Gson gson = new Gson();
				// Parses webResponse again on this background thread rather than reusing the
				// object from userOperations.
				validateUser = gson.fromJson(webResponse,GetValidateUserDetails.class);
				boolean isValidUser = Boolean.valueOf(validateUser.getIsValidUser());
				boolean isUpdateSiteUser = Boolean.valueOf(validateUser.getIsUpdateSiteUser());
				String deviceId = validateUser.getDeviceId();
				if (validateUser != null && isValidUser) {
					// setDetails runs first so that EMAIL_ID and encryptedPassword are ready for
					// getDeviceIdForDevice and the row builders.
					setDetails();
					// A reply flagged as a site update skips all database work and returns
					// UPDATE_SITE_USER.
					if (!isUpdateSiteUser) {
						SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
						databaseOpen = true;
						// The stored user is matched by FinalIdentifier, not by email.
						cursor = database.rawQuery("Select * from User Where FinalIdentifier=?", new String[] { String.valueOf(validateUser.getFinalIdentifier()) });
						cursor.moveToFirst();
						// The device id comes from the reply when present, else from the stored
						// row when it is non-empty, else from getDeviceIdForDevice, which yields
						// an empty string when its calls fail.
						if (deviceId == null) {
							if (cursor.getCount() > 0	&& cursor.getString(cursor.getColumnIndex("DeviceId")).length() > 0)
								deviceId = cursor.getString(cursor.getColumnIndex("DeviceId"));
							else
								deviceId = getDeviceIdForDevice(validateUser.getFinalIdentifier(), "AN",Utilities.getVersionNumber(1));
						}
						Constants.APP_DEVICE_ID = deviceId;
						// No stored user, so the insert path runs.
						if (cursor.getCount() == 0) {
							log.error("Insert values in Database Start");
							database.insert("User", null,getUserContentValues());
							cursor1 = database.rawQuery("Select * from User Where FinalIdentifier=?", new String[] { String.valueOf(validateUser.getFinalIdentifier()) });
							cursor1.moveToFirst();
							// The new id has to be in Constants.USER_ID before the settings rows
							// are built, because each builder writes it as UserId.
							Constants.USER_ID = cursor1.getInt(cursor1.getColumnIndex("UserId"));
							cursor1.close();
							database.insert("Settings", null,getSystemSettingContentValues());
							insertActivitySensorSettings(validateUser.getActivitySensorSettings());
							insertWeightSettings(validateUser.getWeightSettings());
							insertWaterSettings(validateUser.getWaterSetting());
							insertUserProfilePictures(validateUser.getUserProfilePicture());
							// One DeviceClassDurationSettings row is inserted per entry in the
							// reply.
							for (int i = 0; i < validateUser.getDeviceClassDurationSetting().size(); i++) {
								database.insert("DeviceClassDurationSettings", null, getDeviceClassSettingContentValues(i));
							}
							database.insert("GlucoseSettings",null, getGlucoseSettingsContentValues());
							Cursor c = database.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
							if (c != null && c.getCount() > 0) {
								if (c.moveToFirst()) {
									ContentValues contentValues = new ContentValues();
									contentValues.put("IsLastActive", true);
									database.update("User", contentValues,	"UserId=" + Constants.USER_ID,null);
								}

							}
							c.close();
							cursor.close();

							database.execSQL("Update User set IsLastActive=0 where UserId <>"	+ (Constants.USER_ID));
							// The database is closed before the sync history inserts, which open
							// it again themselves.
							DatabaseManager.getInstance().closeDatabase();
							databaseOpen = false;
							insert_SyncRecordHistory();
							insertUserSyncSettings();
							log.error("Insert values in Database Finish");
							changeLocale();
							ApplicationMgmt.closeTabbedActivity();
							publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
							log.error("Synchronization Start After Login");
							Synchronization synch = new Synchronization(
									getActivity());
							// The sync result only selects a log line: codes 3, 4, 5 and 0 are
							// logged with the names shown and any other code logs nothing. The
							// task returns START_DEVICE_SCREEN in every case.
							int syncResult = synch.startSynchronization();
							if (syncResult == 3) {
								log.error("Synchronization : INVALID_USER");
							} else if (syncResult == 4) {
								log.error("Synchronization : DELETED_USER");
							} else if (syncResult == 5) {
								log.error("Synchronization : USER_LOKED");
							} else if (syncResult == 0) {
								log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
								log.error("Login Finish");
							}
							return UserOperationTask.START_DEVICE_SCREEN;
						} else {
							// Existing user: its id becomes Constants.USER_ID and its DeviceId is
							// rewritten when the stored GlobalTime differs from the reply. Each
							// settings table is then loaded into Constants through the set*Details
							// methods.
							Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
							int userId = Constants.USER_ID;
							if (cursor.moveToFirst() && userId > 0) {
								log.error("Insert values in Database Start");
								if (!cursor
										.getString(
												cursor.getColumnIndex("GlobalTime"))
										.equals(validateUser.getGlobalTime())) {
									ContentValues contentValues = new ContentValues();
									contentValues.put("UserId", userId);
									contentValues.put("DeviceId", Constants.APP_DEVICE_ID);
									database.update("User", contentValues,
											"UserId=" + userId, null);
								}
								cursor.close();
								cursor1 = database.rawQuery("Select * from Settings Where UserId="+ userId, null);
								if (cursor1 != null && cursor1.moveToFirst()) {
									int UserId = cursor1.getInt(cursor1.getColumnIndex("UserId"));
									if (!cursor1.getString(cursor1.getColumnIndex("GlobalTime")).equals(validateUser.getSettings().getGlobalTime()) && UserId > 0) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("Settings", contentValues, "UserId=" + userId,null);
									}
									if (cursor1 != null) {
										cursor1.close();
									}
								}
								cursor2 = database.rawQuery("Select * from GlucoseSettings Where UserId="+ userId,null);
								if (cursor2 != null && cursor2.moveToFirst()) {
									int UserId = cursor2.getInt(cursor2.getColumnIndex("UserId"));
									if (!cursor2.getString(cursor2.getColumnIndex("GlobalTime")).equals(validateUser.getGlucoseSettings().getGlobalTime()) && UserId > 0) 
									{
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("GlucoseSettings",contentValues,"UserId=" + userId,null);
									}
									if (cursor2 != null) {
										cursor2.close();
									}
								}
								cursor3 = database.rawQuery("Select * from ASSettings Where UserId="+ userId, null);
								if (cursor3 != null && cursor3.moveToFirst()) {
									int UserId = cursor3.getInt(cursor3.getColumnIndex("UserId"));
									if (!cursor3.getString(cursor3.getColumnIndex("GlobalTime")).equals(validateUser.getGlucoseSettings().getGlobalTime()) && UserId > 0) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("ASSettings", contentValues,"UserId=" + userId, null);
									}
									if (cursor3 != null) {
										cursor3.close();
									}
								}
								// The set*Details methods open and close the database themselves
								// while this method still holds it open.
								setAsSettingsDetails();
								cursor4 = database.rawQuery("Select * from WeightSettings Where UserId=" + userId,null);
								if (cursor4 != null && cursor4.moveToFirst()) {
									int UserId = cursor4.getInt(cursor4.getColumnIndex("UserId"));
									if (!cursor4.getString(cursor4.getColumnIndex("GlobalTime")).equals( validateUser.getGlucoseSettings().getGlobalTime())	&& UserId > 0) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("WeightSettings",contentValues,"UserId=" + userId, null);
									}

									if (cursor4 != null) {
										cursor4.close();
									}

								}
								setWeightSettingsDetails();

								cursor5 = database.rawQuery("Select * from WaterSettings Where UserId=" + userId,null);
								if (cursor5 != null && cursor5.moveToFirst()) {
									int UserId = cursor5.getInt(cursor5.getColumnIndex("UserId"));

									if (!cursor5.getString(cursor5.getColumnIndex("GlobalTime")).equals(validateUser.getGlucoseSettings().getGlobalTime()) && UserId > 0) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("WaterSettings", contentValues,"UserId=" + userId, null);
									}

									if (cursor5 != null)
										cursor5.close();
								}
								setWaterSettingsDetails();

								cursor6 = database.rawQuery("Select * from UserProfilePicture Where UserId=" + userId,null);
								if (cursor6 != null && cursor6.moveToFirst()) {
									int UserId = cursor6.getInt(cursor6.getColumnIndex("UserId"));

									if (!cursor6.getString(cursor6.getColumnIndex("GlobalTime")).equals(validateUser.getUserProfilePicture().getGlobalTime()) && UserId > 0) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("UserProfilePicture",contentValues,"UserId=" + userId, null);
									}

									if (cursor6 != null)
										cursor6.close();
								}
								setUserProfilePictureDetails();

								cursor7 = database.rawQuery("Select * from DeviceClassDurationSettings Where UserId=" + userId,null);
								if (cursor7 != null && cursor7.moveToFirst()) {
									int UserId = cursor7.getInt(cursor7.getColumnIndex("UserId"));

									// The check compares against the first duration entry of the
									// reply; an empty list throws IndexOutOfBoundsException here,
									// and the task ends in ERROR.
									if (!cursor7.getString(cursor7.getColumnIndex("GlobalTime")).equals(validateUser.getDeviceClassDurationSetting().get(0).getGlobalTime())	&& UserId > 0) {
										ContentValues contentValues = new ContentValues();
										contentValues.put("UserId", userId);
										database.update("DeviceClassDurationSettings", contentValues, "UserId=" + userId,null);
									}

									if (cursor7 != null)
										cursor7.close();
								}
							}

						}
						// Only the update path reaches this point, since the insert path has
						// already returned; it marks the user last active and clears the flag on
						// all others.
						Cursor c = database.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
						if (c != null && c.getCount() > 0) {
							if (c.moveToFirst()) {
								ContentValues contentValues = new ContentValues();
								contentValues.put("IsLastActive", true);
								database.update("User", contentValues, "UserId=" + Constants.USER_ID, null);
							}
						}
						c.close();
						database.execSQL("Update User set IsLastActive=0 where UserId <>" + (Constants.USER_ID));
						closeCursors(cursor, cursor1, cursor2, cursor3, cursor4, cursor5, cursor6, cursor7);
						DatabaseManager.getInstance().closeDatabase();
						databaseOpen = false;
						log.error("Insert values in Database Finish");
						changeLocale();
						ApplicationMgmt.closeTabbedActivity();
						publishProgress(getString(com.obbetia.connect.healthmanager.core.R.string.Progress_Synchronization));
						log.error("Synchronization Start After Login");
						Synchronization synch = new Synchronization(getActivity());
						int syncResult = synch.startSynchronization();
						if (syncResult == 3) {
							log.error("Synchronization : INVALID_USER");
						} else if (syncResult == 4) {
							log.error("Synchronization : DELETED_USER");
						} else if (syncResult == 5) {
							log.error("Synchronization : USER_LOKED");
						} else if (syncResult == 0) {
							log.error("Synchronization : SYNCHRONIZATION_SUCCESSFUL");
							log.error("Login Finish");
						}
						// Reached after the synchronization whatever its result, so the tabbed
						// screen opens even when syncing reported a problem.
						output = UserOperationTask.START_TABBED_ACTIVITY;
					} else {
						output = UserOperationTask.UPDATE_SITE_USER;
					}
				} else {
					log.error("UserOperationTask : INVALID_USER_DETAILS");
					output = UserOperationTask.INVALID_USER_DETAILS;
				}
			} catch (Exception e) {
				// Any exception leaves output at ERROR; finally closes every cursor and, if it is
				// still held, the database.
				log.error("UserOperationTask : ERROR");
				Log.e(TAG, "UserOperationTask", e);
				log.error("UserOperationTask - ", e);
			} finally {
				closeCursors(cursor, cursor1, cursor2, cursor3, cursor4, cursor5, cursor6, cursor7);
				if (databaseOpen) {
					DatabaseManager.getInstance().closeDatabase();
				}
			}
			return output;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			progressDialog.setMessage(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// START_TABBED_ACTIVITY and START_DEVICE_SCREEN finish the host activity after
			// starting the next one. INVALID_USER_DETAILS and ERROR show a message unless the
			// activity is finishing.
			if (result == UserOperationTask.START_TABBED_ACTIVITY) {
				Intent intent = new Intent(getActivity(), TabbedActivity.class);
				startActivity(intent);
				getActivity().finish();
			} else if (result == UserOperationTask.UPDATE_SITE_USER) {
				Intent intent = new Intent(getActivity(), PersonalInfoScreen.class);
				Constants.IS_UPDATE_SITE_USER = true;
				startActivity(intent);
				ApplicationMgmt.closeTabbedActivity();
			} else if (result == UserOperationTask.START_DEVICE_SCREEN) {
				Intent intent = new Intent(getActivity(), DeviceInfoListScreen.class);
				startActivity(intent);
				getActivity().finish();
			} else if (result == UserOperationTask.INVALID_USER_DETAILS) {
				if (!getActivity().isFinishing())
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_InvalidCredentials));
			} else if (result == UserOperationTask.ERROR) {
				if (!getActivity().isFinishing())
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	/**
	 * Deletes the stored user in the background and clears the session Constants much as
	 * deleteUserDetails does, but leaves IS_GUEST untouched.
	 */
	private class DeleteExistingUserTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected Integer doInBackground(Integer... values) {
			userDataHelper.deleteUser(Constants.USER_ID, getActivity());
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
			Constants.SBM69DeviceConfiguration = null;
			Constants.SBM37DeviceConfiguration = null;
			Constants.SBC53DeviceConfiguration = null;
			Constants.GL50DeviceConfiguration = null;
			Constants.SPO55DeviceConfiguration = null;
			Constants.SFT76DeviceConfiguration = null;
			Constants.SFT81DeviceConfiguration = null;
			Constants.SBM67DeviceConfiguration = null;
			Constants.currentSBM67User = null;

			Constants.currentBm75User = null;
			Constants.currentSBM68User = null;
			Constants.currentSBM69User = null;
			Constants.currentSBM37User = null;
			Constants.currentSBC53User = null;
			Constants.currentUserActivitySensorSettings = null;
			Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
			Constants.TargetWeight = 0f;
			Constants.currentUserWeightSettings = null;
			Constants.currentUserWeightSettings = new WeightSettings();
			Constants.currentUserProfilePicture = new UserProfilePicture();
			Constants.ImageBlob = null;
			Constants.ImageData = "";

			// The argument is returned unchanged so onPostExecute knows where the request came
			// from; only the value 3 continues the login.
			return values[0];
		}

		@Override
		protected void onPostExecute(Integer result) {
			// 3: request came from the login screen, continue with the login
			if (result != 1 && result == 3) {
				new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * Asks the server whether this app's sync version is allowed and, only when it is, starts
	 * WebServiceTask; the other outcomes show a message.
	 */
	private class CheckSyncVersion extends AsyncTask<Void, Void, Integer> {

		@Override
		protected void onPreExecute() {
			log.error("Check Synchronization Version");
		}

		@Override
		protected Integer doInBackground(Void... voids) {
			// These codes are local to each method; the values in onPostExecute must stay equal to
			// these.
			int SYNCHRONIZATION_VERSION_NOT_MATCHED = 8;
			int SYNCHRONIZATION_VERSION_MATCHED = 7;
			int ERROR = 9;

			try {
				String response = CheckSyncVersionService.callWebErvice();
				log.error("Synchronization Version Response : " + response);
				// A reply that contains a "Message" key is treated as a server error.
				if (response.contains("\"Message\"")) {
					log.error("Response contain message : Other Error");
					return ERROR;
				} else {

					// Boolean.valueOf is true only for true in any letter case, so True counts as
					// a match while false, 1 or an empty reply all count as not matched.
					boolean isAllowedVersion = Boolean.valueOf(response);

					if (isAllowedVersion) {
						log.error("Synchronization Version Match");
						return SYNCHRONIZATION_VERSION_MATCHED;
					} else if (!isAllowedVersion) {
						log.error("Synchronization Version Not Match");
						return SYNCHRONIZATION_VERSION_NOT_MATCHED;
					} else {
						log.error("Getting Other Error");
						return ERROR;
					}

				}
			} catch (Exception e) {
				Log.e(TAG, "CheckSyncVersion", e);
				log.error("CheckSyncVersion - ", e);
				return ERROR;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {

			int SYNCHRONIZATION_VERSION_NOT_MATCHED = 8;
			int SYNCHRONIZATION_VERSION_MATCHED = 7;
			int ERROR = 9;

			if (result == SYNCHRONIZATION_VERSION_NOT_MATCHED) {

				if (!getActivity().isFinishing())
					showError(getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.Synchronization_Version_NotMatched));

			} else if (result == SYNCHRONIZATION_VERSION_MATCHED) {
				new WebServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			} else if (result == ERROR) {
				if (!getActivity().isFinishing())
					showError(getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	// login request service call
	private class WebServiceTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Set when the login call throws, so onPostExecute skips userOperations; the error dialog
		 * has already been shown.
		 */
		private boolean requestFailed = false;

		@Override
		protected void onPreExecute() {
			if (progressDialog == null)
				progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The login call runs on the background thread and stores the raw reply in
				// webResponse for userOperations.
				log.error("Calling Webservice GetValidateUserService");
				// Webservice of Login
				webResponse = GetValidateUserService.callWebErvice(userEmail, userPassword);
			} catch (Exception e) {
				Log.e(TAG, "WebServiceTask", e);
				log.error("WebServiceTask - ", e);
				requestFailed = true;
				// The dialog has to be shown on the UI thread, so it is posted with runOnUiThread
				// from this background thread.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));

					}
				});

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (requestFailed) {
				return;
			}
			try {
				log.error("Getting Response from Webservice");
				// userOperations parses webResponse; a parse failure or other exception dismisses
				// the dialog and shows the server-failure message.
				userOperations();
			} catch (Exception e) {
				Log.e(TAG, "WebServiceTask", e);
				log.error("WebServiceTask - ", e);
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!getActivity().isFinishing())
					showError(getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Sets Constants.IS_NEW_TASK each time this fragment is destroyed.
		Constants.IS_NEW_TASK = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recreates the settings helper only if it has been cleared, so a resumed fragment can
		// still write settings.
		if (settingsDataHelper == null)
			settingsDataHelper = new SettingsDataHelper(getActivity());
	}

	/**
	 * Looks at the first row of the whole User table, unfiltered by email, and stores its id in
	 * Constants.USER_ID. If that row is a guest, a non-cancelable dialog asks whether to replace
	 * it; Yes deletes the guest, asking for the PIN first when SafeLogin is 1 and a PIN is stored.
	 * A non-guest row or an empty table goes straight to CheckSyncVersion.
	 */
	private void checkLoginUser() {
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor cursor = database.query("User", null, null, null, null,null, null);
			Log.i(TAG, "User Count : " + cursor.getCount());
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
					// Copied into final locals so the dialog's button listener can still use them
					// after the cursor is closed.
					final int safeLogin = cursor.getInt(cursor.getColumnIndex("SafeLogin"));
					final String safeLoginPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
					final int isGuestUser = cursor.getInt(cursor.getColumnIndex("IsGuestUser"));
					if (cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
						builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_GuestUserAlreadyExists).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								dialog.dismiss();
							}
						});
						builder.setCancelable(false).setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								if (isGuestUser == 1 && safeLogin == 1 && (safeLoginPIN != null && safeLoginPIN.length() > 0)) {
									showCodeLockAlertDialog(true, 3);
								} else {
									/* Delete existing user */
									new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,3);
								}
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					} else if (isGuestUser == 1 && safeLogin == 1 && (safeLoginPIN != null && safeLoginPIN.length() > 0)) {
						showCodeLockAlertDialog(false, 3);
					} else {
						new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}

				}

			} else {
				new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}

	/**
	 * Shows a PIN prompt for the user in Constants.USER_ID. For from 3, a correct PIN either
	 * deletes the stored user or goes on to CheckSyncVersion, as showExistingUserDialog selects;
	 * any other from value only closes the prompt.
	 */
	private void showCodeLockAlertDialog(final boolean showExistingUserDialog, final int from) {

		PinDialog pinDialog = new PinDialog(getActivity(),new PinDialog.PinDialogListener() {
			@Override
			public void onCancel(Dialog dialog) {
				dialog.dismiss();
			}

			@Override
			public void onOk(Dialog dialog, String pin) {

				SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
				try {
					// The stored PIN is read again when OK is pressed and compared exactly. A
					// wrong PIN shows a toast and leaves the prompt open, and a missing or empty
					// stored PIN does nothing.
					Cursor cursor = database.rawQuery("Select SafeLoginPIN from User where UserId="	+ Constants.USER_ID, null);
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						String currentPIN = cursor.getString(cursor.getColumnIndex("SafeLoginPIN"));
						if (currentPIN != null && currentPIN.length() > 0) {
							if (currentPIN.equals(pin)) {
								dialog.dismiss();
								switch (from) {
								// 3: request came from the login screen
								case 3:
									if (showExistingUserDialog) {
										/* Delete existing user */
										new DeleteExistingUserTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,from);
									} else {
										new CheckSyncVersion().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									}
									break;
								default:
									break;
								}
							} else {
								Toast.makeText(getActivity(),getString(com.obbetia.connect.healthmanager.core.R.string.SecurityPIN_Lbl_InvalidPIN),Toast.LENGTH_SHORT).show();
							}
						}
					}
					if (cursor != null) {
						cursor.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (database != null && database.isOpen()) {
						DatabaseManager.getInstance().closeDatabase();
					}
				}
			}
		},true,true);
		pinDialog.show();
	}
}
