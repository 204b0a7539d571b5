package com.cydezo;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WeightSettings;
import com.obbetia.connect.healthmanager.core.util.BCrypt;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.HFYSecurePreferences;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class WelcomeLoginScreen extends AppCompatActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	private static final String TAG;
	private Button btnLogin;
	private PostCreateNewUserDetails newUserDetails;
	private CommonDataHelper commonDataHelper = null;
	private UserDataHelper userDataHelper = null;
	private EditText etLogInEmail = null, etLogInPassword = null;

	private String userEmail = "";
	private String userPassword = "";

	private SharedPreferences sharedPreferences = null;
	private SettingsDataHelper settingsDataHelper;
	private boolean flag = true;
	private final Logger log = LoggerFactory.getLogger(WelcomeLoginScreen.class);
	public static WelcomeLoginScreen  instance;


	/**
	 * @brief checks whether user is valid user or not
	 * @param eMail
	 *            : email entered by the user
	 * @param password
	 *            : encrypted password to compare
	 * @return <br>
	 *         <b>1</b> any user is login successfully <br>
	 *         <b>2</b> login type is email and password but it is not matched
	 *         <br>
	 *         <b>3</b> login type is email and email is not register, or an
	 *         exception occurred <br>
	 *         <b>0</b> email is not registered and there is no internet
	 *
	 * **/
	private int checkForLoginUser(String eMail, String password) {
		int returnValue = 3;

		Cursor cursor = null;
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

		try {
			cursor = sqLiteDatabase.query("User", null, "UPPER(EmailId)=?",
											new String[]{eMail.toUpperCase()}, null, null, null);

			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

				cursor.close();
				cursor = sqLiteDatabase.query("User", null, "UPPER(EmailId)=? AND Password=?",
												new String[]{eMail.toUpperCase(), password},null,null,null);
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {

					int userId = cursor.getInt(cursor.getColumnIndex("UserId"));

					UserDetails userDetails = userDataHelper.getCurrentUserDetails(userId);
					setUserDetails(userDetails);

					UserProfilePicture userProfilePicture = commonDataHelper.geUserProfilePictureDataForUser(userId);
					setUserProfilePictureData(userProfilePicture);
					insetDeviceClassDefault();
					setGlucoseSettings(settingsDataHelper.getGlucoseSettingsForUser());
					ActivitySensorSettings activitySensorSettings = settingsDataHelper.getActivitySensorSettingsForUser(userId);
					setActivitySensorSettings(activitySensorSettings);
					WeightSettings weightSettings = settingsDataHelper.getWeightSettingsForUser(userId);
					setWeightSettings(weightSettings);
					WaterSettings waterSettings = settingsDataHelper.getWaterSettingsForUser(userId);
					setWaterSettings(waterSettings);

					cursor.close();
					cursor = sqLiteDatabase.query("User", null, "UserId=?",
													new String[]{String.valueOf(userId)}, null, null,	null);

					if (cursor!=null && cursor.getCount()>0 && cursor.moveToFirst()) {

						ContentValues cv = new ContentValues();
						cv.put("IsLastActive", true);
						sqLiteDatabase.update("User", cv,	"UserId=" + Constants.USER_ID,null);
					}
					cursor.close();
					if (!haveInternet() && sharedPreferences != null) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putBoolean("IsOfflineLogin", true);
						editor.apply();
					}
					returnValue = 1;
				} else {
					returnValue = 2;
				}
			} else {
				if (!haveInternet()){
					returnValue = 0;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "checkForLoginUser : " + e);
			log.error(TAG+" : checkForLoginUser", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}

		return returnValue;
	}


	/**
	 * @brief check the validation for user input detail
	 *
	 * **/
	private boolean validation() {
		boolean isValid;

		userEmail = etLogInEmail.getText().toString().trim();
		userPassword = etLogInPassword.getText().toString();
		String strMessage = "";

		strMessage = isEmailValid(false);
		if (userPassword.length() == 0) {
			if (TextUtils.isEmpty(strMessage)) {
				strMessage = strMessage
						+ "\n"
						+ getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
			}
			strMessage = strMessage
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Password)
							.toString();
		} else if (TextUtils.isEmpty(strMessage)) {
			strMessage = isEmailValid(true);
		}
		isValid = TextUtils.isEmpty(strMessage);

		if (!isValid) {
			showError(strMessage);
			btnLogin.setEnabled(true);
		}
		return isValid;
	}

	/**
	 * @brief check email is valid or not
	 * @param isFullCheck
	 *            : to perform whether we want to check only for remain text is
	 *            empty or not or we want to perform for both cases <br>
	 *            <b>true</b> : check both case<br>
	 *            <b>false</b>: check only length
	 *
	 * **/
	private String isEmailValid(boolean isFullCheck) {
		String strMessage = "";

		userEmail = etLogInEmail.getText().toString().trim();
		if (userEmail.length() == 0) {
			strMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage)
					+ "\n"
					+ getString(com.obbetia.connect.healthmanager.core.R.string.CredentialInfo_Lbl_Email).toString();
		} else if (isFullCheck && !validateEmail()) {
			strMessage = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_EmailValidationMessage);
		}
		return strMessage;

	}


	/**
	 * @brief check email format is valid or not
	 * @return <br>
	 *         <b>true</b>: email format is valid <br>
	 *         <b>false</b> : email format is not valid
	 *
	 * **/
	private boolean validateEmail() {
		boolean isValid;
		Pattern pattern;
		Matcher matcher;
		String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

		pattern = Pattern.compile(EMAIL_PATTERN);
		matcher = pattern.matcher(userEmail);

		isValid = matcher.matches();
		return isValid;

	}

	/**
	 * @brief set user details in constant
	 * @param userDetails
	 *            : user detail model to be save in constant
	 *
	 * **/
	private void setUserDetails(UserDetails userDetails) throws ParseException {
		Constants.USER_ID = userDetails.getUserId();
		Constants.APP_DEVICE_ID = userDetails.getDeviceId();
		Constants.FIRST_NAME = userDetails.getFirstName();
		Constants.LAST_NAME = userDetails.getLastName();

		SimpleDateFormat simpleDateFormatParse = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		java.util.Date dateOfBirth = simpleDateFormatParse.parse(userDetails.getDOB());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateOfBirth);

		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		java.util.Date date = new java.util.Date(calendar.getTimeInMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		Constants.DOB = simpleDateFormat.format(date);
		Constants.Gender = userDetails.getGender();
		Constants.HeightCM = userDetails.getHeightCm();
		Constants.HeightFeet = userDetails.getHeightFeet();
		Constants.HeightInch = userDetails.getHeightInch();
		Constants.EMAIL_ID = userDetails.getEmail();
		Constants.isPersonalisedNewsletter = userDetails.getPersonalisedNewsletter();
		Constants.isInformationNewsLetter = userDetails.getInformationNewsLetter();
		Constants.PASSWORD = etLogInPassword.getText().toString();
		Constants.encryptedPassword = userDetails.getPassword();
		Constants.FINAL_IDENTIFIER=userDetails.getFinalIdentifier();
		Constants.Gender = userDetails.getGender();
	}

	/**
	 * Return encrypted password
	 * @param password: password to encrypted password
	 * @param salt: salt required to encrypting password
	 * @return Encrypted password
	 */
	private String getEncryptedPassword(final String password, final String salt) {
		String encryptedPassword="";
		try {
			encryptedPassword = BCrypt.hashpw(password, salt).substring(29);
		} catch (Exception e) {
			log.error(TAG + " getEncryptedPassword ", e);
		}
		return encryptedPassword;
	}

	/**
	 * Return encrypted password
	 * @param oldPassword: password to encrypted password
	 * @return Encrypted password
	 */
	private String getEncryptedPassword(final String oldPassword) {
		String encryptedPwd = "";
		try {
			final String key = "PLACEHOLDER_ENCRYPTION_KEY_32CHR";
			byte[] plainTextBytes = oldPassword.getBytes("UTF-8");
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(key.getBytes(), 0, 32);
			byte[] keyBytes = digest.digest();
			Cipher cipher = Cipher.getInstance("DESEDE/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes,"DESede"));
			encryptedPwd = Base64.encodeToString(cipher.doFinal(plainTextBytes),Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Problem in encrypt given password", e);
		}

		return encryptedPwd;
	}

	/**
	 * @brief starts the UpdateGuestUser task when the flag is set
	 */
	private void performTask() {
		if (flag) {
			new UpdateGuestUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	//return activityTracker settings
	private ActivitySensorSettings getCurrentActivitySensorSettings(ActivitySensorSettings activitySensorSettings){
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From ASSettings where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {
					Constants.currentUserActivitySensorSettings.setUserId(Constants.USER_ID);
					Constants.currentUserActivitySensorSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
					Constants.currentUserActivitySensorSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
					Constants.currentUserActivitySensorSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
					Constants.currentUserActivitySensorSettings.setWeightKg(activitySensorSettings.getWeightKg());
					Constants.currentUserActivitySensorSettings.setWeightPound(activitySensorSettings.getWeightPound());
					Constants.currentUserActivitySensorSettings.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
					Constants.currentUserActivitySensorSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
					Constants.currentUserActivitySensorSettings.setStrideWalkInch(activitySensorSettings.getStrideWalkInch());
					Constants.currentUserActivitySensorSettings.setStrideRunCM(activitySensorSettings.getStrideRunCM());
					Constants.currentUserActivitySensorSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
					Constants.currentUserActivitySensorSettings.setStrideRunInch(activitySensorSettings.getStrideRunInch());
					Constants.currentUserActivitySensorSettings.setCreatedDate(activitySensorSettings.getCreatedDate());
					Constants.currentUserActivitySensorSettings.setRevision(activitySensorSettings.getRevision());
					Constants.currentUserActivitySensorSettings.setDeletedDate(activitySensorSettings.getDeletedDate());
					Constants.currentUserActivitySensorSettings.setIsDeleted(activitySensorSettings.getIsDeleted());
					Constants.currentUserActivitySensorSettings.setIsNewRecord(activitySensorSettings.getIsNewRecord());
					Constants.currentUserActivitySensorSettings.setSource(activitySensorSettings.getSource());
					Constants.currentUserActivitySensorSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
					Constants.currentUserActivitySensorSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
					Constants.currentUserActivitySensorSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
					Constants.currentUserActivitySensorSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
					Constants.currentUserActivitySensorSettings.setMacAddress(activitySensorSettings.getMacAddress());
					Constants.currentUserActivitySensorSettings.setOver100PctGoal(activitySensorSettings.getOver100PctGoal());
					Constants.currentUserActivitySensorSettings.setActiveMode(activitySensorSettings.getActiveMode());
					Constants.currentUserActivitySensorSettings.setCalorieBurnedPerStep(activitySensorSettings.getCalorieBurnedPerStep());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentActivitySensorSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserActivitySensorSettings;
	}
	//get weight settings
	private WeightSettings getCurrentWeightSettings(WeightSettings weightSettings) {
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From WeightSettings where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {
					Constants.currentUserWeightSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWeightSettings.setTargetWeightKG(weightSettings.getTargetWeightKG());
					Constants.currentUserWeightSettings.setTargetWeightLB(weightSettings.getTargetWeightLB());
					Constants.currentUserWeightSettings.setCreatedDate(weightSettings.getCreatedDate());
					Constants.currentUserWeightSettings.setRevision(weightSettings.getRevision());
					Constants.currentUserWeightSettings.setDeletedDate(weightSettings.getDeletedDate());
					Constants.currentUserWeightSettings.setIsDeleted(weightSettings.getIsDeleted());
					Constants.currentUserWeightSettings.setIsNewRecord(weightSettings.getIsNewRecord());
					Constants.currentUserWeightSettings.setSource(weightSettings.getSource());
					Constants.currentUserWeightSettings.setUpdatedSource(weightSettings.getUpdatedSource());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentWeightSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWeightSettings;
	}
	//get user water details
	private WaterSettings getCurrentWaterSettings(WaterSettings waterSettings) {
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From WaterSettings where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {

					Constants.currentUserWaterSettings.setUserId(Constants.USER_ID);
					Constants.currentUserWaterSettings.setWaterSettingsID(Constants.WaterSettingsID);
					Constants.currentUserWaterSettings.setTargetWater(waterSettings.getTargetWater());
					Constants.currentUserWaterSettings.setCreatedDate(waterSettings.getCreatedDate());
					Constants.currentUserWaterSettings.setRevision(waterSettings.getRevision());
					Constants.currentUserWaterSettings.setDeletedDate(waterSettings.getDeletedDate());
					Constants.currentUserWaterSettings.setIsDeleted(waterSettings.getIsDeleted());
					Constants.currentUserWaterSettings.setIsNewRecord(waterSettings.getIsNewRecord());
					Constants.currentUserWaterSettings.setSource(waterSettings.getSource());
					Constants.currentUserWaterSettings.setUpdatedSource(waterSettings.getUpdatedSource());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentWaterSettings : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserWaterSettings;
	}


	//get user profile picture
	private UserProfilePicture getCurrentUserProfilePictureData(UserProfilePicture userProfilePicture) {
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From UserProfilePicture where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		try {
			if (cursorCurrenyUser.getCount() != 0) {
				if (cursorCurrenyUser.moveToFirst()) {

					Constants.currentUserProfilePicture.setUserId(Constants.USER_ID);
					Constants.currentUserProfilePicture.setImageBlob(userProfilePicture.getImageBlob());
					Constants.currentUserProfilePicture.setImageData(userProfilePicture.getImageData());
					Constants.currentUserProfilePicture.setDeleted(userProfilePicture.isDeleted());
					Constants.currentUserProfilePicture.setDeletedDate(userProfilePicture.getDeletedDate());
					Constants.currentUserProfilePicture.setCreatedDate(userProfilePicture.getCreatedDate());
					Constants.currentUserProfilePicture.setSource(userProfilePicture.getSource());
					Constants.currentUserProfilePicture.setUpdatedSource(userProfilePicture.getUpdatedSource());
				}
			}
			cursorCurrenyUser.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getCurrentUserProfilePictureData : " + e);
		} finally {
			DatabaseManager.getInstance().closeDatabase();
		}
		return Constants.currentUserProfilePicture;
	}

	/**
	 * @brief updates the login constants and secure preferences from the new
	 *        user details and returns them as user content values
	 *
	 * **/
	private ContentValues getUpdateduserCV() throws android.net.ParseException {
		SQLiteDatabase sqliteoDb;
		sqliteoDb = DatabaseManager.getInstance().openDatabase();
		String selectCurrentUser = "Select * From User where UserId=" + Constants.USER_ID;
		Cursor cursorCurrenyUser = sqliteoDb.rawQuery(selectCurrentUser, null);
		ContentValues userCV = new ContentValues();
		Constants.IS_GUEST = false;
		Constants.FIRST_NAME = newUserDetails.getFirstName();
		Constants.LAST_NAME = newUserDetails.getLastName();
		Constants.FINAL_IDENTIFIER=newUserDetails.getFinalIdentifier();
		Constants.encryptedPassword=newUserDetails.getEncryptedPassword();
		HFYSecurePreferences preferences = new HFYSecurePreferences(
				WelcomeLoginScreen.this, "LogInUserDetails",
				"PLACEHOLDER_PREFS_KEY", true);
		preferences.putString("E-Mail", newUserDetails.getEmail());
		preferences.putString("Salt", newUserDetails.getSalt());
		if (cursorCurrenyUser.getCount() != 0) {
			if (cursorCurrenyUser.moveToFirst()) {
				userCV.put("UserId",
						Constants.USER_ID);
				userCV.put("FirstName",
						newUserDetails.getFirstName());
				userCV.put("LastName",
						newUserDetails.getLastName());
				userCV.put("Gender",newUserDetails.getGender());
				userCV.put("HeightCM",newUserDetails.getHeightCm());
				userCV.put("HeightFeet",newUserDetails.getHeightFeet());
				userCV.put("HeightInch",newUserDetails.getHeightInch());
				userCV.put("InformationNewsLetter",newUserDetails.getInformationNewsLetter());
				userCV.put("PersonalisedNewsletter",newUserDetails.getPersonalisedNewsletter());
				userCV.put("EMailId",newUserDetails.getEmail());
				userCV.put("Password",newUserDetails.getEncryptedPassword());
				userCV.put("IsGuestUser",Constants.IS_GUEST);
				userCV.put("ShowTutorial",true);
				userCV.put("GlobalTime",newUserDetails.getGlobalTime());
				userCV.put("FinalIdentifier",newUserDetails.getFinalIdentifier());
				userCV.put("DeviceId",Constants.APP_DEVICE_ID);
				userCV.put("Source",newUserDetails.getSource());

			}
		}
		cursorCurrenyUser.close();
		DatabaseManager.getInstance().closeDatabase();
		return userCV;
	}


}
