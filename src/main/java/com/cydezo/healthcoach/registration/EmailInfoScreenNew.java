/*
 * Collects an email address, a password and its confirmation, plus a newsletter opt-in, as one
 * step of user registration. Pressing next runs validation(), which fills userEmail and
 * userPassword, then checks connectivity and starts CheckForUserTask to ask the server whether the
 * email is already taken. Only a server answer that does not parse as true leads to
 * startNameInfoScreen, which passes the collected values on under the same extra keys that
 * checkForDetails reads back. Back navigation and every finish() set Constants.IS_NEW_TASK.
 */
package com.cydezo.healthcoach.registration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.UserAlreadyExistsService;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.GIFHorizontalProgressDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmailInfoScreenNew extends BaseActivity implements

		View.OnClickListener {

	/**
	 * Holds the shared dialog from GIFHorizontalProgressDialog.getInstance(), fetched lazily in
	 * onPreExecute and dismissed in onPostExecute.
	 */
	private GIFHorizontalProgressDialog progressDialog = null;
	private EditText etEmail = null, etPassword = null, etConfirmPassword = null;
	private TextView tvEmailAddress = null, tvPassword = null,
			tvConfirmPassword = null;
	private Button btnNameInfoNext = null, btnNameInfoPrev = null;
	/**
	 * Written only by validation() and read later by the background task and startNameInfoScreen,
	 * so validation must run before either.
	 */
	private String userEmail = "", userPassword = "";
	private static final String TAG = EmailInfoScreenNew.class.getSimpleName();
	private CheckBox chkNewsLetters = null;
	private TextView txtNewsLetters = null;
	/**
	 * Keeps the most recently built error dialog so its OK button can dismiss it.
	 */
	private AlertDialog alertDialog;

	private LinearLayout layoutNewsLetters = null;

	private Intent emailIntent;

	/**
	 * Starts as the class name and is replaced by the "From" extra when extras exist;
	 * Bundle.getString gives null if that key is absent, which sends the previous button to
	 * super.onBackPressed().
	 */
	private String from = EmailInfoScreenNew.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_email_info_screen_new);

		Bundle bundle = getIntent().getExtras();

		if (bundle != null) {
			from = bundle.getString("From");
		}

		emailIntent = getIntent();

		etEmail = (EditText) findViewById(R.id.ed_emailadd);
		etPassword = (EditText) findViewById(R.id.ed_password);
		etConfirmPassword = (EditText) findViewById(R.id.ed_confirmpwd);
		tvEmailAddress = (TextView) findViewById(R.id.tvEmailAddress);
		tvPassword = (TextView) findViewById(R.id.tvEmailPassword);
		tvConfirmPassword = (TextView) findViewById(R.id.tvEmailConfirmPassword);
		btnNameInfoNext = (Button) findViewById(R.id.btn_name_info_next);
		btnNameInfoPrev = (Button) findViewById(R.id.btn_name_info_prev);

		btnNameInfoNext.setOnClickListener(this);
		btnNameInfoPrev.setOnClickListener(this);

		chkNewsLetters = (CheckBox) findViewById(R.id.chkNewsLetters);

		txtNewsLetters = (TextView) findViewById(R.id.txtNewsLetters);

		layoutNewsLetters = (LinearLayout) findViewById(R.id.layoutNewsLetters);

		layoutNewsLetters.setOnClickListener(EmailInfoScreenNew.this);

		// if values already added in previous activity

		checkForDetails();

	}

	/**
	 * Pre-fills the email and the newsletter box from the launching intent, using the keys
	 * startNameInfoScreen writes; the password fields are never pre-filled, so they must be typed
	 * again.
	 */
	private void checkForDetails() {

		if (emailIntent != null) {

			etEmail.setText(emailIntent.getStringExtra("EmailID"));

			chkNewsLetters.setChecked(emailIntent.getBooleanExtra(
					"isSubscribedForNewsLetters", false));

		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// next button
		case R.id.btn_name_info_next:

			// Validation runs first because it also copies the field texts into userEmail and
			// userPassword, which the task sends and forwards.
			if (validation()) {
				if (haveInternet()) {
					callWebServiceForCheckUserEmailExistance();
				} else {
					showError(getResources().getString(
							com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
				}
			}

			break;

		// previous button
		case R.id.btn_name_info_prev:

			if (from != null) {

				if (Constants.IS_CLOUD) {

					finish();

				} else {

					startActivity(new Intent(EmailInfoScreenNew.this,
							WelcomeScreenNew.class));
					finish();

				}

			} else {
				super.onBackPressed();

			}

			break;

		// The whole newsletter row toggles the checkbox, so a tap on its label behaves like a tap
		// on the box.
		case R.id.layoutNewsLetters:

			chkNewsLetters.setChecked(!chkNewsLetters.isChecked());

			break;

		default:
			break;
		}

	}

	// Method to check internet connection
	@Override
	public boolean haveInternet() {
		// Connected only when an active network exists and reports isConnected(); no active
		// network counts as offline.
		boolean have = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			have = true;
		}

		return have;
	}

	// Method to show error dialogs
	private void showError(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				EmailInfoScreenNew.this);
		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		builder.setMessage(msg);
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}

	// Method to call web service to check the user existence
	private void callWebServiceForCheckUserEmailExistance() {
		new CheckForUserTask()
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * For Validation
	 */
	private boolean validation() {

		// All three empty-field checks run before returning, so one dialog lists every missing
		// field; for example an empty email and an empty confirmation add two lines under the
		// required-field message.
		userEmail = etEmail.getText().toString();
		userPassword = etPassword.getText().toString();
		String userConfirmPassword = etConfirmPassword.getText().toString();
		boolean isSet = false;
		String msg = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
		if (userEmail.length() == 0) {
			msg = msg
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email);
			isSet = true;
		}
		if (userPassword.length() == 0) {
			msg = msg
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password);
			isSet = true;
		}
		if (userConfirmPassword.length() == 0) {
			msg = msg
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword);
			isSet = true;
		}

		if (isSet) {
			showError(msg);
			return false;
		}
		// Email format is checked only once no field is empty, and password rules only after the
		// email matches.
		if (!validateEmail()) {
			return false;
		}
		if (!validatePassword()) {
			return false;
		}

		return true;

	}

	/**
	 * For email validation
	 */
	private boolean validateEmail() {
		// Requires a local part of letters, digits, underscore, hyphen or plus with optional
		// dot-separated pieces, then @, then a domain ending in a dot and at least two letters.
		Pattern p1 = Pattern
				.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
		Matcher m1 = p1.matcher(userEmail);
		if (m1.matches()) {
			return m1.matches();
		}

		showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage));
		return false;
	}

	/**
	 * For password Validation
	 */
	private boolean validatePassword() {

		// The email already matched the pattern, so it contains @ and index 0 is the part before
		// it; for an email starting abc@, a password such as xabc9 is rejected.
		String user = userEmail.split("@")[0];

		// Checks run in order whitespace, username, format, confirmation, and only the first
		// failure is shown.
		if (userPassword.contains(" ")) {

			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsWhiteSpace));
			return false;

		} else if (userPassword.contains(user)) {

			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsUsername));
			return false;

		} else if (!isPasswordPatternvalid()) {

			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessagePassword)
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordFormatValidationMessage_New));
			return false;

		} else if (!userPassword.equals(etConfirmPassword.getText().toString())) {

			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordDoesNotMatch));
			return false;

		}

		return true;
	}

	// Validation for password format
	private boolean isPasswordPatternvalid() {
		// Reads the password straight from the field rather than from userPassword; both hold the
		// same text right after validation().
		Pattern passPattern = Pattern.compile(Constants.PASSWORD_PATTERN_HC);
		Matcher matcher = passPattern.matcher(etPassword.getText().toString());
		if (matcher.matches()) {
			return matcher.matches();
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Label texts are re-read from resources on every resume, not only at creation.
		if (tvEmailAddress != null) {
			tvEmailAddress
					.setText(getResources()
							.getString(
									com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email));
		}
		if (tvPassword != null) {
			tvPassword
					.setText(getResources()
							.getString(
									com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password));
		}
		if (tvConfirmPassword != null) {
			tvConfirmPassword
					.setText(getResources()
							.getString(
									com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_ConfirmPassword));
		}

		if (txtNewsLetters != null) {

			txtNewsLetters
					.setText(getResources()
							.getString(
									com.obbetia.connect.healthmanager.core.R.string.Registration_Chk_RecieveNewsLetters));

		}
	}

	private class CheckForUserTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {

			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}
			// Both the fragment's visibility and the static isShowing flag must be false before
			// showing, so a dialog already on screen is not shown again.
			if (!progressDialog.isVisible()) {

				if (!GIFHorizontalProgressDialog.isShowing) {
					progressDialog
							.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
					progressDialog.setCancelable(false);
					progressDialog.show(getFragmentManager(), TAG);
				}
			}

		}

		@Override
		protected String doInBackground(Void... params) {

			String result = null;

			new UserAlreadyExistsService();

			try {
				// Any exception is logged and leaves result null, which onPostExecute reports as a
				// failed server request.
				result = UserAlreadyExistsService.callWebErvice(userEmail);
			} catch (Exception e) {
				Log.e(TAG, "CheckForUserTask()", e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// Dismisses only if visible, matching the guarded show in onPreExecute.
			if (progressDialog.isVisible()) {
				progressDialog.dismiss();
			}

			if (result != null) {

				// Boolean.valueOf gives true only for the text true, ignoring case; any other
				// non-null reply, such as false, counts as not existing and moves on to the next
				// screen.
				Boolean isExists = Boolean.valueOf(result);

				if (!isExists) {

					// Move to next screen
					startNameInfoScreen();

				} else {

					showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_UserWithEmailExists));

				}

			} else {
				showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}

		}

	}

	/**
	 * Start name info screen
	 */
	private void startNameInfoScreen() {

		// Carries the email, password and newsletter choice forward under the keys checkForDetails
		// reads, so the values come back if this screen is opened again with them.
		Intent nameInfoIntent = new Intent(EmailInfoScreenNew.this,
				NameInfoScreen.class);

		nameInfoIntent.putExtra("EmailID", userEmail);
		nameInfoIntent.putExtra("Password", userPassword);
		nameInfoIntent.putExtra("isSubscribedForNewsLetters",
				chkNewsLetters.isChecked());

		startActivity(nameInfoIntent);
		// Closing here goes through the overridden finish(), so IS_NEW_TASK is set on this path
		// too.
		finish();

	}

	// Method to override the finish() of the Activity
	@Override
	public void finish() {
		super.finish();
		// Set after every finish, whether it comes from next, previous or back.
		Constants.IS_NEW_TASK = true;
	}

	@Override
	public void onBackPressed() {
		// In cloud mode the screen just closes; otherwise the welcome screen is started first, and
		// both paths then fall through to super.onBackPressed().
		if (Constants.IS_CLOUD) {
			finish();
		} else {
			startActivity(new Intent(EmailInfoScreenNew.this,
					WelcomeScreenNew.class));
			finish();
		}

		super.onBackPressed();
	}
}
