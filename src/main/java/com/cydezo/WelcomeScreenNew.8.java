package com.cydezo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.UserAlreadyExistsService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.ScannerService;
import com.dalnenor.bleapi.ScannerServiceSAS88;
import com.cydezo.healthcoach.registration.PersonalInfoScreen;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.HFYSecurePreferences;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeScreenNew extends AppCompatActivity implements  View.OnClickListener, View.OnFocusChangeListener {
	private static final String TAG = WelcomeScreenNew.class.getSimpleName();
	private CheckBox welcome1personalizedNewsLetter, welcomeInformationNewsletter;
	private final Logger log = LoggerFactory.getLogger(WelcomeScreenNew.class);
	private CommonDataHelper commonDataHelper = null;
	private GIFHorizontalProgressDialog progressDialog = null;
	private SettingsDataHelper settingsDataHelper;
	private SharedPreferences sharedPreferences = null;
	private GetValidateUserDetails validateUser;
	private int isGDPRAcceptedByUser=0;
	public static int DATA_PRIVACY_REQUEST = 101;
	public static int DATA_PRIVACY_RESULT_ACCEPT = 1;
	
	private String userEmail = "";
	private String userPassword = "";
	private boolean isNeedToClearForm= false;

	/**
	 * Runs the checks in a fixed order, and the first failure shows its message and returns false.
	 * The rules read the userEmail and userPassword fields, and the arguments are used only for
	 * the two confirmation comparisons.
	 */
	private boolean validatePassword(String confirmPassword,String confirmemail) {

		String[] parts = userEmail.split("@");
		String localEmail = parts[0];

		if(userPassword.contains(" ")){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsWhiteSpace));
			return false;
		}
		else if(userPassword.contains(localEmail)){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordContainsUsername));
			return false;
		}
		else if(!isPasswordPatternvalid()){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessagePassword)+"\n"+getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordFormatValidationMessage_New));
			return false;
		}
		else if(!userPassword.equals(confirmPassword)){
			showError(getString(com.obbetia.connect.healthmanager.core.R.string.Validations_PasswordDoesNotMatch));
			return false;
		}else if(!userEmail.equals(confirmemail)){
			showError(getString(R.string.Validations_MailDoesNotMatch));
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * matches() requires the whole password to fit Constants.PASSWORD_PATTERN_HC, not just a
	 * substring of it.
	 */
	private boolean isPasswordPatternvalid(){
		Pattern pattern = Pattern.compile(Constants.PASSWORD_PATTERN_HC);
	
		Matcher matcher = pattern.matcher(userPassword );

		return	matcher.matches();
	}

	private void startNameInfoScreen(){
		startNameInfoScreen(false);
	}
	/**
	 * Goes to DataPrivacyActivity when Constants.isCloudUserWantsToRegister is set, otherwise to
	 * PersonalInfoScreen. isEmailExit travels as the "EmailExist" extra.
	 */
	private void startNameInfoScreen(boolean isEmailExit){
		Intent i = null;
		if(Constants.isCloudUserWantsToRegister){
			i = new Intent(this, DataPrivacyActivity.class);
			i.putExtra("From",WelcomeScreenNew.class.getSimpleName());
			i.putExtra("FromReg",1);
		}else{
			i = new Intent(this, PersonalInfoScreen.class);
		}
		i.putExtra("EmailID", userEmail);
		i.putExtra("Password", userPassword);
		// The checkbox states are written to Constants before they are put into the intent, so the
		// global values and the extras both carry 1 or 0.
		if (welcome1personalizedNewsLetter.isChecked()) {
			Constants.isPersonalisedNewsletter = 1;
		} else {
			Constants.isPersonalisedNewsletter = 0;
		}
		
		if(welcomeInformationNewsletter.isChecked()) {
			Constants.isInformationNewsLetter = 1;
		} else {
			Constants.isInformationNewsLetter = 0;
		}
		i.putExtra("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
		i.putExtra("InformationNewsLetter", Constants.isInformationNewsLetter);
		
		i.putExtra("EmailExist", isEmailExit);
		startActivity(i);
	}

	/**
	 * Copies the validated account into the global Constants. Parse failures from the DOB
	 * propagate to the caller.
	 */
	private void setUserDetails() throws android.net.ParseException, ParseException {
		Constants.FIRST_NAME = validateUser.getFirstName();
		Constants.LAST_NAME = validateUser.getLastName();
		// The pattern has no zone, so the DOB is read in the device's default time zone. parse()
		// does not need to consume the whole string, so trailing text such as milliseconds is
		// ignored.
		SimpleDateFormat sdf = new
				SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dob = sdf.parse(validateUser.getDOB());
		Calendar c= Calendar.getInstance();
		c.setTime(dob);
		// Truncates the time to local midnight before reformatting with milliseconds. For example,
		// "1990-05-17T14:30:00" becomes "1990-05-17T00:00:00.000".
		c.set(Calendar.HOUR_OF_DAY,0);
		c.set(Calendar.MINUTE,0);
		c.set(Calendar.SECOND,0);
		c.set(Calendar.MILLISECOND,0);

		Date dobDate = new Date(c.getTimeInMillis());
		Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(dobDate);
		Constants.Gender = validateUser.getGender();
		Constants.HeightCM = validateUser.getHeightCm();
		Constants.HeightFeet = validateUser.getHeightFeet();
		Constants.HeightInch = validateUser.getHeightInch();
		Constants.EMAIL_ID = validateUser.getEmail();
		Constants.isInformationNewsLetter = validateUser.getInformationNewsLetter();
		Constants.isPersonalisedNewsletter = validateUser.getPersonalisedNewsletter();
		// The plain password is cleared here, and only the encrypted form from the response is
		// kept.
		Constants.PASSWORD = "";
		Constants.encryptedPassword = validateUser.getEncryptedPassword();
		Constants.FINAL_IDENTIFIER = validateUser.getFinalIdentifier();
		Constants.Gender = validateUser.getGender();

		// When the response carries no settings, the locally stored ones for Constants.USER_ID are
		// used instead. They must be filled in here, because the glucose and activity reads below
		// dereference them without a null check.
		if (validateUser.getSettings()== null ){
			validateUser.GlucoseSettings = settingsDataHelper.getGlucoseSettingsForUser();
			setGlucoseSettings(validateUser.GlucoseSettings);
			validateUser.ActivitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(Constants.USER_ID);
			setActivitySensorSettings(validateUser.ActivitySensorSettings);
			validateUser.WeightSettings = settingsDataHelper.getWeightSettingsForUser(Constants.USER_ID);
			validateUser.WaterSettings = settingsDataHelper.getWaterSettingsForUser(Constants.USER_ID);
			validateUser.UserProfilePicture = commonDataHelper.geUserProfilePictureDataForUser(Constants.USER_ID);
			setWeightSettings(validateUser.WeightSettings);
			setWaterSettings(validateUser.WaterSettings);
			setUserProfilePictureData(validateUser.UserProfilePicture);
		}

		Constants.TargetStartValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol = Float.valueOf(validateUser.getGlucoseSettings().getTargetEndValue_mmol());
		Constants.DisplayUnit = validateUser.getGlucoseSettings().getDisplayUnit();


		Constants.currentUserActivitySensorSettings.setGoalSteps(validateUser.getActivitySensorSettings().getGoalSteps());
		Constants.currentUserActivitySensorSettings.setGoalSleep(validateUser.getActivitySensorSettings().getGoalSleep());
		Constants.currentUserActivitySensorSettings.setGoal(validateUser.getActivitySensorSettings().getGoal());

		// Weight, water and profile picture are optional, so their Constants keep their previous
		// values when these are absent.
		if (validateUser.getWeightSettings() != null) {
			Constants.TargetWeightKG = Float.valueOf(validateUser.getWeightSettings().getTargetWeightKG());
			Constants.currentUserWeightSettings.setTargetWeightKG(validateUser.getWeightSettings().getTargetWeightKG());
			Constants.TargetWeightLB = Float.valueOf(validateUser.getWeightSettings().getTargetWeightLB());
			Constants.currentUserWeightSettings.setTargetWeightLB(validateUser.getWeightSettings().getTargetWeightLB());
		}

		if (validateUser.getWaterSetting() != null) {
			Constants.TargetWater =Float.valueOf(validateUser.getWaterSetting().getTargetWater());
			Constants.currentUserWaterSettings.setTargetWater(validateUser.getWaterSetting().getTargetWater());
		}
		if (validateUser.getUserProfilePicture() != null) {
			Constants.ImageBlob = validateUser.getUserProfilePicture().getImageBlob();
			Constants.ImageData = validateUser.getUserProfilePicture().getImageData();
		}
		HFYSecurePreferences hfySecurePreferences =new HFYSecurePreferences(this, "LogInUserDetails", "<SECURE_PREFERENCES_KEY>", true);
		hfySecurePreferences.putString("E-Mail",validateUser.getEmail());
		hfySecurePreferences.putString("Salt", validateUser.getSalt());
	}


	/**
	 * Clears IsLastActive for the current user, but only if that user has a row. Errors are
	 * printed and swallowed. The database is released through DatabaseManager only while it is
	 * still open.
	 */
	private void updateCurrentUser() {
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		try {
			Cursor c = db.rawQuery("Select * from User where UserId=" + Constants.USER_ID, null);
			if(c != null && c.getCount()>0) {
				if(c.moveToFirst())
				{
						db.execSQL("Update User set IsLastActive=0 where UserId ="+Constants.USER_ID);
				}
			}
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
	}
	private void showAlertForSAS80Removal(int removeCount, boolean isfromAdd){
		clearPreferences();
		disconnetDevice();
	}
	
	/**
	 * Acts only when a non-empty SAS80 MAC address is stored. It blanks the address, persists it,
	 * and then reloads the row, so Constants mirrors what the database holds.
	 */
	private void removeSAS80Device(){
		//Remove From DB
		if (Constants.currentUserAsDeviceSettingsForSAS80 != null && Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress() != null && !Constants.currentUserAsDeviceSettingsForSAS80.getMACAddress().equals("")){
			Constants.currentUserAsDeviceSettingsForSAS80.setMACAddress("");
			settingsDataHelper.updateASDeviceSettings(Constants.currentUserAsDeviceSettingsForSAS80, true);
			Constants.currentUserAsDeviceSettingsForSAS80 = settingsDataHelper.getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Enumeration.HealthForYouDeviceId.SAS80.getValue());
			//Remove From Shared Preferences
			clearPreferences();
			disconnetDevice();
		}
	}
	
	/**
	 * Does nothing when sharedPreferences is null. commit() writes synchronously, so the cleared
	 * keys are on disk before the disconnect request is sent.
	 */
	private void clearPreferences(){
		if(sharedPreferences != null){
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameActivitySensor", null);
			editor.putString("LastConnectedDeviceMacActivitySensor", null);
			editor.putString("sas80_MACAdress", null);
			editor.putBoolean("isDisconnectedButAdded", false);
			editor.putBoolean("sas80Added", false);
			editor.commit();
		}
	}
	/**
	 * BLE needs API 18, so on older versions no service is started and only a log line is written.
	 * The SAS82 and SAS87 variants also target ScannerService, while SAS88 uses
	 * ScannerServiceSAS88.
	 */
	private void disconnetDevice() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	private void disconnetDeviceSAS82() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}

	private void disconnetDeviceSAS87() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerService.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	private void disconnetDeviceSAS88() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(this.getApplicationContext(), ScannerServiceSAS88.class);
			intent.putExtra("disconnectService", true);
			startService(intent);
		} else {
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}
	}
	private class DeviceClass{

		private String name;
		private boolean showDevice;
		private int index;



		public DeviceClass(String name, boolean showDevice,int index){
			this.name = name;
			this.showDevice = showDevice;
			this.index = index;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public boolean isShowDevice() {
			return showDevice;
		}
		public void setShowDevice(boolean showDevice) {
			this.showDevice = showDevice;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
	}
	
	
	/**
	 * Check User from Healthforyou Server.
	 */
	private class CheckForUserTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// The dialog is shown only when it is neither visible nor flagged as showing, so a
			// second task does not show it twice. It is not cancelable, which keeps it up until
			// onPostExecute or onPause dismisses it.
			if (progressDialog == null) {
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			}

			if (!progressDialog.isVisible() && !GIFHorizontalProgressDialog.isShowing) {
				progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
				progressDialog.setCancelable(false);
				progressDialog.show(getFragmentManager(), TAG);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			new UserAlreadyExistsService();
			String strResult = null;
			try {
				// Any exception leaves strResult null, and onPostExecute reports a null result as
				// a failed request.
				strResult = UserAlreadyExistsService.callWebErvice(userEmail);
			} catch (Exception e) {
				Log.e(TAG, "CheckForUserTask()", e);
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			
			// Check request status
			if(result != null) {
				// Success
				if(!Boolean.valueOf(result)) {
                    SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
					// Looks for a local guest user. The profile fields of the first guest row are
					// loaded into Constants.
					Cursor cursor = db.query(
							"User",
							new String[] { "UserId", "PersonalisedNewsletter", "InformationNewsLetter", "FirstName", "LastName", "DOB", "Gender", "HeightCM", "HeightFeet", "HeightInch" },
							"IsGuestUser = ?",
							new String[] { String.valueOf(1) },
							null, null, null);
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        Constants.USER_ID = cursor.getInt(cursor.getColumnIndex("UserId"));
                        Constants.FIRST_NAME = cursor.getString(cursor.getColumnIndex("FirstName"));
                        Constants.LAST_NAME = cursor.getString(cursor.getColumnIndex("LastName"));
                        Constants.DOB = cursor.getString(cursor.getColumnIndex("DOB"));
                        Constants.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
                        Constants.HeightCM = cursor.getInt(cursor.getColumnIndex("HeightCM"));
                        Constants.HeightFeet = cursor.getInt(cursor.getColumnIndex("HeightFeet"));
                        Constants.HeightInch = cursor.getInt(cursor.getColumnIndex("HeightInch"));

                        // A guest who chose to register continues straight away. Otherwise the
                        // user is asked whether to drop the local guest data and register a new
                        // cloud account (Yes), or to turn the existing data into a cloud account
                        // (negative button).
                        if (Constants.isGuestUserWantsToRegister) {
                            startNameInfoScreen();
                        } else {
                            AlertDialog.Builder alert = new AlertDialog.Builder(WelcomeScreenNew.this);
                            alert.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);

                            alert.setMessage(com.obbetia.connect.healthmanager.core.R.string.Registration_AnotherUserAlreadyExists);

                            alert.setCancelable(false);

                            alert.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    deleteUserDetails();
                                    Constants.isCloudUserWantsToRegister = true;
                                    startNameInfoScreen();
                                }
                            });

                            alert.setNegativeButton(R.string.lbl_personal_registration, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Making the user a cloud user.
                                    Constants.IS_CLOUD = true;
                                    startNameInfoScreen();
                                }
                            });

                            alert.create().show();
                        }
                    }else{
                        // With no guest row, any registration flag continues to the next screen.
                        // Only when none is set does checkUser() run.
                        if (Constants.IS_CLOUD) {
                            startNameInfoScreen();
                        } else if (Constants.isGuestUserWantsToRegister) {
                            startNameInfoScreen();
                        } else if (Constants.isCloudUserWantsToRegister) {
                            startNameInfoScreen();
                        } else {
                            checkUser();
                        }
                    }
				}
				// User already exists
				else {
					log.debug(TAG+ " email already exist");
					startNameInfoScreen(true);
				}
			}
			// Failed
			else {
				showError(getString(com.obbetia.connect.healthmanager.core.R.string.ServerRequest_Msg_Failed));
			}
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		dismissProgressDialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if (requestCode == DATA_PRIVACY_REQUEST) {
				// DATA_PRIVACY_RESULT_ACCEPT is 1, which is not RESULT_OK (-1), so the privacy
				// screen must set exactly this code. finish() keeps Back from returning here after
				// TabbedActivity opens. Exceptions are printed and swallowed.
				if (resultCode == DATA_PRIVACY_RESULT_ACCEPT) {
					isGDPRAcceptedByUser = 1;
					insertLoginRespInDatabase(DatabaseManager.getInstance().openDatabase());
					getSharedPreferences("pref", MODE_PRIVATE).getBoolean("IS_APP_TOUR_SHOWN", false);
					insetDeviceClassDefault();
					startActivity(new Intent(this, TabbedActivity.class));
					finish();
				}
			}

		}catch (Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onStop(){
		// Set on every stop, including when another activity is opened from here.
		isNeedToClearForm = true;
		super.onStop();
	}
}
