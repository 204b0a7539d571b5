/*
 * Hosts a sign-up/log-in toggle over one fragment container, swapping in an EmailInfoScreen or
 * LogInScreen fragment. onCreate wires both buttons and marks sign-up as selected, then
 * checkForDetails reads the launching intent's extras to choose the first fragment and, in one
 * path, to lock the other tab. onClick swaps fragments when the user toggles. onResume realigns
 * the app locale, either from Constants.LANGUAGE in cloud mode or by comparing the Java default
 * locale with the system one.
 */
package com.cydezo;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.healthcoach.login.LogInScreen;
import com.cydezo.healthcoach.registration.EmailInfoScreen;

import java.util.Locale;

public class WelcomeScreen extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = WelcomeScreen.class.getSimpleName();

	/**
	 * Variable to maintain Fragment Manager instances
	 */
	private FragmentManager fragmentManager = null;

	/**
	 * Following variable to store fragment instances
	 */
	private Fragment emailInfoScreenFragment = new EmailInfoScreen(),
					 loginScreenFragment = new LogInScreen();

	/**
	 * Variable to maintain buttons instances
	 */
	private Button btn_signup = null,
				   btn_login = null;

	/**
	 * Captured in onCreate; both checkForDetails and onResume read its extras.
	 */
	private Intent mIntent = null;

	private CommonDataHelper commonDataHelper = null;

	/**
	 * Compared against the "From" extra. onResume tests the same value as the literal 1.
	 */
	public static final int FROM_SPLASH_SCREEN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome_screen);
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.navigationbar));
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);

		commonDataHelper = new CommonDataHelper(WelcomeScreen.this);

		/**
		 * Get Fragment Manager instance
		 */
		fragmentManager = getSupportFragmentManager();

		btn_signup = (Button) findViewById(R.id.btn_fragment_signup);
		btn_login = (Button) findViewById(R.id.btn_fragment_login);
		/**
		 * Set click listener
		 */
		btn_signup.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		/**
		 * Highlighting signup button as default
		 */
		btn_signup.setSelected(true);

		/**
		 * Check Whether home/splash/other screens has passed intent with extra
		 * parameters ?
		 */
		mIntent = getIntent();

		// The returned value is not kept here; the call only logs the system locale at start-up.
		getDefaultLocale();

		checkForDetails();
	}

	/**
	 * Check for the intent extras Params
	 */
	private void checkForDetails() {
		// The "Class" extra wins over "SIGNUP_CLOUD". For example, "LogInScreen" opens the login
		// tab, and any other class name, or no extras at all, opens EmailInfoScreen. When
		// "SIGNUP_CLOUD" is present but "From" is not 1 or "User" is not 1 or 2, this method
		// commits no transaction.
		if (mIntent != null) {
			if (mIntent.getStringExtra("Class") != null) {
				if (mIntent.getStringExtra("Class").equals(
						EmailInfoScreen.class.getSimpleName())) {
					// The whole extras bundle is forwarded, so the fragment sees the same keys the
					// caller put on the intent.
					Bundle extra = mIntent.getExtras();
					emailInfoScreenFragment.setArguments(extra);
					fragmentManager
							.beginTransaction()
							.replace(
									R.id.layout_fragment,
									emailInfoScreenFragment,
									EmailInfoScreen.class
											.getSimpleName())
							.commit();
				} else if (mIntent.getStringExtra("Class").equals(
						LogInScreen.class.getSimpleName())) {
					// The highlighting is moved to login with the same white and
					// overview_module_name colours onClick uses, so the buttons match the fragment
					// shown.
					btn_login.setSelected(true);
					btn_login.setTextColor(getResources().getColor(
							com.obbetia.connect.healthmanager.core.R.color.ilink_white));
					btn_signup.setSelected(false);
					btn_signup.setTextColor(getResources().getColor(
							R.color.overview_module_name));
					fragmentManager
							.beginTransaction()
							.replace(
									R.id.layout_fragment,
									loginScreenFragment,
									LogInScreen.class
											.getSimpleName())
							.commit();
				} else {
					fragmentManager
							.beginTransaction()
							.replace(
									R.id.layout_fragment,
									emailInfoScreenFragment,
									EmailInfoScreen.class
											.getSimpleName())
							.commit();
				}
			} else if (mIntent.getStringExtra("SIGNUP_CLOUD") != null) {

				if (mIntent.getStringExtra("SIGNUP_CLOUD").equals(
						"SIGNUP_CLOUD")) {
					// getIntExtra falls back to 0 when a key is missing, so an absent "From" or
					// "User" never matches 1 or 2 and skips this branch.
					if (mIntent.getIntExtra("From", 0) == FROM_SPLASH_SCREEN) {
						if (mIntent.getIntExtra("User", 0) != 0) {
							if (mIntent.getIntExtra("User", 0) == 1) {

								btn_signup.setSelected(true);
								btn_signup
										.setTextColor(getResources().getColor(
												com.obbetia.connect.healthmanager.core.R.color.ilink_white));
								// User 1 locks the login tab, so the user stays on sign-up. The
								// fragment receives only {"User": 1}, not the intent extras.
								btn_login.setClickable(false);

								Bundle bundle = new Bundle();
								bundle.putInt("User", 1);
								emailInfoScreenFragment.setArguments(bundle);

								btn_login.setSelected(false);
								btn_login.setTextColor(getResources()
										.getColor(R.color.overview_module_name));

								fragmentManager
										.beginTransaction()
										.replace(
												R.id.layout_fragment,
												emailInfoScreenFragment,
												EmailInfoScreen.class
														.getSimpleName())
										.commit();

							} else if (mIntent.getIntExtra("User", 0) == 2) {

								btn_login.setSelected(true);
								btn_login.setTextColor(getResources().getColor(
										com.obbetia.connect.healthmanager.core.R.color.ilink_white));
								// User 2 is the mirror case: login is shown and the sign-up tab is
								// locked.
								btn_signup.setClickable(false);

								btn_signup.setSelected(false);
								btn_signup
										.setTextColor(getResources().getColor(
												R.color.overview_module_name));

								fragmentManager
										.beginTransaction()
										.replace(
												R.id.layout_fragment,
												loginScreenFragment,
												LogInScreen.class.getSimpleName())
										.commit();
							}
						}
					}
				}
			} else {
				fragmentManager
						.beginTransaction()
						.replace(
								R.id.layout_fragment,
								emailInfoScreenFragment,
								EmailInfoScreen.class.getSimpleName())
						.commit();
			}
		} else {
			fragmentManager
					.beginTransaction()
					.replace(
							R.id.layout_fragment,
							emailInfoScreenFragment,
							EmailInfoScreen.class.getSimpleName())
					.commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fragment_signup:
			// Acts only when sign-up is not already selected and login is not being held down at
			// the same moment. This keeps a simultaneous press on both buttons from producing two
			// swaps.
			if (!btn_signup.isSelected() && !btn_login.isPressed()) {

				btn_signup.setSelected(true);
				btn_signup.setTextColor(getResources().getColor(
						com.obbetia.connect.healthmanager.core.R.color.ilink_white));
				btn_login.setSelected(false);
				btn_login.setTextColor(getResources().getColor(
						R.color.overview_module_name));
				// If no fragment is registered under the EmailInfoScreen tag, it is added by
				// replace. Otherwise back-stack entries are popped down to and including one named
				// EmailInfoScreen; if no entry has that name, nothing is popped.
				if (fragmentManager
						.findFragmentByTag(EmailInfoScreen.class.getSimpleName()) == null) {

					fragmentManager
							.beginTransaction()
							.replace(
									R.id.layout_fragment,
									emailInfoScreenFragment,
									EmailInfoScreen.class
											.getSimpleName())
							.commit();
				} else {
					fragmentManager.popBackStack(EmailInfoScreen.class.getSimpleName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}

			}
			break;
		case R.id.btn_fragment_login:
			// Same guard and swap logic as the sign-up case, applied to the login tab and
			// LogInScreen.
			if (!btn_login.isSelected() && !btn_signup.isPressed()) {

				btn_login.setSelected(true);
				btn_login.setTextColor(getResources().getColor(
						com.obbetia.connect.healthmanager.core.R.color.ilink_white));
				btn_signup.setSelected(false);
				btn_signup.setTextColor(getResources().getColor(
						R.color.overview_module_name));

				if (fragmentManager
						.findFragmentByTag(LogInScreen.class.getSimpleName()) == null) {
					fragmentManager
							.beginTransaction()
							.replace(
									R.id.layout_fragment,
									loginScreenFragment,
									LogInScreen.class.getSimpleName())
							.commit();

				} else {
					fragmentManager.popBackStack(LogInScreen.class.getSimpleName(),
							FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// In cloud mode the locale is reapplied from Constants.LANGUAGE only when the activity was
		// opened with From = 1. Other launches leave the locale untouched.
		if (Constants.IS_CLOUD) {
			if (mIntent.getIntExtra("From", 0) == 1) {
				Utilities.setLocale(Constants.LANGUAGE, this);
			}
		} else {
			// Locale.toString joins parts with underscores, for example "de_DE". Replacing them
			// gives "de-DE", the hyphenated form getDefaultLocale returns.
			String deviceLocale = Locale.getDefault().toString().replace("_",
					"-");
			changeDeviceLocale(deviceLocale, getDefaultLocale());
		}
	}

	/**
	 * Read the device locale from the system properties
	 */
	private String getDefaultLocale() {
		// Language "de" and country "DE" give "de-DE". The shared helper reads both through
		// getprop, destroys both processes, and returns "" on an IOException.
		String defaultLocale = Utilities.getDefaultLocale();
		Log.d(TAG, "Device Locale : "
				+ defaultLocale);
		return defaultLocale;
	}

	private void changeDeviceLocale(String deviceLocale, String defaultLocale) {
		// Nothing changes when the two tags match ignoring case, for example "de-DE" and "de-de".
		if (!defaultLocale.equalsIgnoreCase(deviceLocale)) {
			// The helper is created lazily here as well, so this path works even when the field is
			// null.
			if (commonDataHelper == null) {
				commonDataHelper = new CommonDataHelper(
						WelcomeScreen.this);
			}
			// A locale the data helper reports as unsupported, for example "xx-YY", is replaced by
			// "en-GB" before it is stored and applied.
			if (!commonDataHelper.checkDeviceLocaleSupported(defaultLocale)) {
				defaultLocale = "en-GB";
			}

			Log.d(TAG, "Device Locale: "
					+ defaultLocale);
			// The chosen tag is kept in a shared static, so code elsewhere reading
			// Constants.SystemLanguage sees the same value this activity applied.
			Constants.SystemLanguage = defaultLocale;
			Utilities.setLocale(defaultLocale,
					WelcomeScreen.this);

			// Views inflated before the locale change keep their old text, so both button labels
			// are reloaded from resources in the new locale.
			if (btn_signup != null) {
				btn_signup
						.setText(getString(com.obbetia.connect.healthmanager.core.R.string.Welcome_Btn_Registration));
			}

			if (btn_login != null) {
				btn_login
						.setText(getString(com.obbetia.connect.healthmanager.core.R.string.Welcome_Btn_Login));
			}
		}
	}
}
