/*
 * Shows a title-less splash layout and, on API level 23 or later, stores "AppStart" as the
 * ApplicationMode value in the private PermissionStatus preferences. It then starts SplashScreen
 * and finishes itself, all within onCreate.
 */
package com.cydezo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.gardedex.connect.HealthForYou.R;

public class InitialSplashScreen extends Activity {
	private static final String TAG = InitialSplashScreen.class.getSimpleName();
	private static final String PERMISSION_STATUS = "PermissionStatus";
	private static final String APPLICATION_MODE = "ApplicationMode";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_initial_splash_screen);

		if (Build.VERSION.SDK_INT >= 23) {
			SharedPreferences.Editor spEditor = getSharedPreferences(
					PERMISSION_STATUS, Context.MODE_PRIVATE).edit();
			spEditor.putString(APPLICATION_MODE, "AppStart");
			// commit writes synchronously, so the value is already stored when SplashScreen is
			// started on the next line.
			spEditor.commit();
		}
		startSplashScreen();
	}

	/**
	 * Start Splash Screen Here
	 */
	private void startSplashScreen() {
		Intent mSplashScreenIntent = new Intent(InitialSplashScreen.this,
				SplashScreen.class);
		startActivity(mSplashScreenIntent);
		// Finishing removes this activity from the task, so Back from SplashScreen does not return
		// here.
		InitialSplashScreen.this.finish();
	}
}
