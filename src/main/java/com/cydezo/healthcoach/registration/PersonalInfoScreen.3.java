package com.cydezo.healthcoach.registration;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostUpdateRegistrationDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.webservices.PostCreateNewUserService;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.HFYSecurePreferences;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Registration screen that posts the new user's personal data and copies the server's reply into
 * the static fields of Constants and into secure preferences.
 */
public class PersonalInfoScreen extends BaseActivity implements View.OnClickListener, 
OnDateSetListener,OnDateCancelListener, View.OnFocusChangeListener {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

	private Intent allInfo;
	private PostCreateNewUserDetails newUserDetails;
	private PostUpdateRegistrationDetails updateDetails;
	private String webResponse;
	/**
	 * 1 means centimetres and 2 means feet and inches. Any other value falls back to mCm.
	 */
	private int heightPickerStatus=1;
	private int selectedCM=0, selectedFeet=0, selectedInch=0;
	/**
	 * Default height used when the centimetre picker was never changed.
	 */
	private String mCm="170";
	private String mFeet="";
	private String mInch="";
	private EditText etBirthDate;

	private String userBirthDate="";
	private boolean isTermsOfUserClicked = false;

	private EditText etFirstName=null;
	private EditText etSurName=null;

	/**
	 * Display settings sent with the new user, all taken from Constants.
	 */
	private Map<String, String> getSystemSettingsMap(){

		Map<String,String> settingsMap = new HashMap<String,String>();

		settingsMap.put("TimeFormat", Constants.TIME_FORMAT);
		settingsMap.put("DateFormat", Constants.DATE_FORMAT);
		settingsMap.put("MetricFormat", Constants.METRIC_FORMAT);
		settingsMap.put("Language", Constants.LANGUAGE);

		return settingsMap;
	}
	//	<!-- Web Service Call -->
	private String callWebService() throws IOException
	{
		// Height picker selected in FEET/INCH
		if(heightPickerStatus==2){
			//get text from Feet;		 
			selectedFeet= Integer.parseInt(mFeet);
			//get text from Inch;		 
			selectedInch=Integer.parseInt(mInch);
			// Total inches times 2.54, rounded to whole centimetres: 5 ft 7 in is 67 in, and 67 *
			// 2.54 = 170.18, which gives 170.
			selectedCM=(int) Math.round((selectedFeet*12+selectedInch)*2.54);
			Constants.HeightCM=selectedCM;
			Constants.HeightFeet=selectedFeet;
			Constants.HeightInch=selectedInch;

		}
		// Height picker selected in CM
		else  if(heightPickerStatus==1)
		{
			//get text from CM
			selectedCM=Integer.parseInt(mCm);
			// get text from Feet and Inch

			selectedFeet=(int) (selectedCM/30.48);
			// The inch value is rounded while feet is truncated, so it can reach 12: 182 cm gives
			// 182/30.48 = 5.97, so 5 ft, and 182/2.54 - 60 = 11.65, which rounds to 12 in. 170 cm
			// gives 5 ft 7 in.
			selectedInch=(int) Math.round((selectedCM/2.54)-selectedFeet*12);
			Constants.HeightCM=selectedCM;
			Constants.HeightFeet=selectedFeet;
			Constants.HeightInch=selectedInch;

		}else{
			//get text from CM
			Constants.HeightCM=Integer.parseInt(mCm);
			Constants.HeightFeet=(int) (Constants.HeightCM/30.48);
			Constants.HeightInch=(int)Math.round((Constants.HeightCM/2.54)-Constants.HeightFeet*12);
			selectedCM=Constants.HeightCM;
			selectedFeet=Constants.HeightFeet;
			selectedInch=Constants.HeightInch;
		}


		PostCreateNewUserService service=new PostCreateNewUserService();

		// Any exception is logged and swallowed. The method then returns whatever webResponse
		// already held, which is null if no call has succeeded.
		try{
			final String serviceURL = "https://sync.registration-service.example/BHMCWebAPI/User/PostCreateNewUser/";
			log.info("Call Webservice PostCreateNewUser");
			webResponse=service.callWebErvice(serviceURL, getNewUserInfoMap());
		}catch(Exception ex){
			ex.printStackTrace();
		}


		return webResponse;

	}
	private Map<Object, Object> getNewUserInfoMap(){
		Map<Object, Object> postjsonContent = new HashMap<Object, Object>();
		SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		Date date = new Date();
		try{
			// If the birth date does not parse, date stays at the current time, so the request
			// carries today's date as DOB.
			date = dateFormat.parse(userBirthDate);
		}catch(Exception ex){
			log.error(TAG+" getNewUserInfoMap -error:", ex);
		}
		// The server receives only the day, in yyyy-MM-dd form, whatever DATE_FORMAT the input
		// used.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String dob = dateFormat.format(date);



		postjsonContent.put("Email", allInfo.getStringExtra("EmailID"));
		postjsonContent.put("InformationNewsLetter", Constants.isInformationNewsLetter);
		postjsonContent.put("PersonalisedNewsletter", Constants.isPersonalisedNewsletter);
		postjsonContent.put("Password", allInfo.getStringExtra("Password"));
		postjsonContent.put("FirstName",etFirstName.getText().toString());
		postjsonContent.put("LastName",etSurName.getText().toString());

		postjsonContent.put("IsReceiveNewsLetters", isTermsOfUserClicked);
		postjsonContent.put("Gender", Constants.Gender);
		postjsonContent.put("DOB", dob);
		postjsonContent.put("HeightCm",selectedCM);
		postjsonContent.put("HeightFeet", selectedFeet);
		postjsonContent.put("HeightInch", selectedInch );
		postjsonContent.put("UserLevel", "Advanced");
		postjsonContent.put("Source", Constants.APP_TYPE_AND_VERSION);
		// HashMap accepts null values, so the key is present with a null value.
		postjsonContent.put("KeyIdentifier", null);
		postjsonContent.put("Settings", getSystemSettingsMap());
		postjsonContent.put("IsCreateFromIPhone", true);
		postjsonContent.put("culture", Constants.LANGUAGE);
		// Action : Send GDPR details
		// Send an additional field get GDPR accepted or not, GDPR accepted date time (UTC format) & GDPR accepted platform
		Date curDate  = new Date();
		//Date format -2014-08-20T12:20:20.000
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		// Both newsletter timestamps are UTC with milliseconds, so they do not depend on the
		// device zone. They share curDate, so they are always identical.
		dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
		// GDPR acceptance and double opt-in are always sent as 1 from this screen.
		postjsonContent.put("IsGDPRAccepted", 1 );
		postjsonContent.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(curDate));
		postjsonContent.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);

		postjsonContent.put("PersonalisedNewsletterGlobalTime", dateFormat2.format(curDate));
		postjsonContent.put("InformationNewsLetterGlobalTime", dateFormat2.format(curDate));

		postjsonContent.put("isDoubleOptInNewsletter", 1);
		postjsonContent.put("VersionNumber", Constants.APP_VERSION_Nr);
		postjsonContent.put("SourcePlatform", "Android");

		return postjsonContent;
	}

	/**
	 * Copies the created user's reply into Constants and clears all per-device configuration and
	 * current device users, so none carry over from an earlier session.
	 */
	private void setDetails() throws ParseException{
		Constants.FIRST_NAME=newUserDetails.getFirstName();
		Constants.LAST_NAME=newUserDetails.getLastName();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			// SimpleDateFormat.parse(String) may stop before the end of the text, so a server
			// value with trailing milliseconds still parses. The order is server DOB, then the
			// birth-date field in DATE_FORMAT, then the current time.
			date=dateFormat.parse(newUserDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" setDetails from newUserDetails - error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDetails from etBirthDate - error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		if(date==null) {
			date=new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date = new Date(calendar.getTimeInMillis());
		// Milliseconds were cleared above, so the formatted DOB always ends in ".000".
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		Constants.DOB=dateFormat.format(date);
		Constants.Gender=newUserDetails.getGender();
		Constants.EMAIL_ID=newUserDetails.getEmail();
		Constants.PASSWORD=newUserDetails.getPassword();
		Constants.FINAL_IDENTIFIER=newUserDetails.getFinalIdentifier();
		Constants.HeightCM=newUserDetails.getHeightCm();
		Constants.HeightFeet=newUserDetails.getHeightFeet();
		Constants.HeightInch=newUserDetails.getHeightInch();
		Constants.Male=newUserDetails.getMale();
		Constants.isInformationNewsLetter=newUserDetails.getInformationNewsLetter();
		Constants.isPersonalisedNewsletter=newUserDetails.getPersonalisedNewsletter();
		Constants.Female=newUserDetails.getFemale();

		Constants.TargetStartValue_mgdl =Float.valueOf (newUserDetails.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl =Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol = Float.valueOf(newUserDetails.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol =Float.valueOf(newUserDetails.getGlucoseSettings().getTargetEndValue_mmol());

		Constants.APP_DEVICE_ID=newUserDetails.getDeviceId();
		// Only the e-mail and salt go to these preferences. The password is kept in Constants.
		HFYSecurePreferences hfyPreferences = new HFYSecurePreferences(this,"LogInUserDetails" , "YOUR_PREFERENCES_KEY", true);
		hfyPreferences.putString("E-Mail", newUserDetails.getEmail());
		hfyPreferences.putString("Salt", newUserDetails.getSalt());

		// Reset device configurations and current device users
		Constants.BM75DeviceConfiguration = null;
		Constants.SBM68DeviceConfiguration = null;
		Constants.SBM37DeviceConfiguration = null;
		Constants.BC57DeviceConfiguration = null;
		Constants.SBC53DeviceConfiguration = null;
		Constants.GL50DeviceConfiguration = null;
		Constants.BF800DeviceConfiguration = null;
		Constants.SPO55DeviceConfiguration = null;
		Constants.SFT76DeviceConfiguration = null;
		Constants.SFT81DeviceConfiguration = null;
		Constants.SBM67DeviceConfiguration = null;
		Constants.SBM69DeviceConfiguration = null;
		Constants.currentSBM69User = null;
		Constants.currentSBM67User = null;
		// After the reset, the BF800 configuration and user, and the activity sensor settings,
		// hold fresh empty objects, while every other device entry stays null.
		Constants.BF800DeviceConfiguration = new DeviceClientRelationship();
		Constants.currentBm75User = null;
		Constants.currentSBM68User = null;
		Constants.currentSBM37User = null;
		Constants.currentSBC53User = null;
		Constants.currentBF800User = null;
		Constants.currentBc57User = null;
		Constants.currentBF800User = new DeviceClientDetails();
		Constants.currentUserActivitySensorSettings = null;
		Constants.currentUserActivitySensorSettings = new ActivitySensorSettings();
	}

	/**
	 * Mirrors setDetails for an updated site user. The device ID comes from getSourceDeviceID,
	 * newsletter flags are not copied, and device configurations are not reset.
	 */
	private void setDetailsForUpdateSiteUser() throws ParseException{
		Constants.FIRST_NAME=updateDetails.getFirstName();
		Constants.LAST_NAME=updateDetails.getLastName();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(updateDetails.getDOB());    		
		}catch(Exception ex){
			log.error(TAG+" setDetailsForUpdateSiteUser from updateDetails error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDetailsForUpdateSiteUser from etBirthDate error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		if(date==null) {
			date=new Date();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		date = new Date(calendar.getTimeInMillis());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		Constants.DOB=dateFormat.format(date);
		Constants.Gender=updateDetails.getGender();
		Constants.EMAIL_ID=updateDetails.getEmail();
		Constants.PASSWORD=updateDetails.getPassword();
		Constants.FINAL_IDENTIFIER=updateDetails.getFinalIdentifier();
		Constants.HeightCM=updateDetails.getHeightCm();
		Constants.HeightFeet=updateDetails.getHeightFeet();
		Constants.HeightInch=updateDetails.getHeightInch();
		Constants.Male=updateDetails.getmale();
		Constants.Female=updateDetails.getfemale();
		Constants.TargetStartValue_mgdl=Float.valueOf (updateDetails.getGlucoseSettings().getTargetStartValue_mgdl());
		Constants.TargetEndValue_mgdl=Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mgdl());
		Constants.TargetStartValue_mmol=Float.valueOf(updateDetails.getGlucoseSettings().getTargetStartValue_mmol());
		Constants.TargetEndValue_mmol=Float.valueOf(updateDetails.getGlucoseSettings().getTargetEndValue_mmol());

		Constants.APP_DEVICE_ID=updateDetails.getSourceDeviceID();
		HFYSecurePreferences hfyPreferences = new HFYSecurePreferences(this,"LogInUserDetails" , "YOUR_PREFERENCES_KEY", true);
		hfyPreferences.putString("E-Mail", updateDetails.getEmail());
		hfyPreferences.putString("Salt", updateDetails.getSalt());
	}
	/**
	 * Recomputes only Constants.DOB using the same three-step fallback as setDetails. Errors while
	 * normalising are printed, not thrown.
	 */
	private void setDOB() throws ParseException{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(newUserDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" setDOB from newUserDetails error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDOB from etBirthDate error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		try{
			if(date==null) {
				date=new Date();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = new Date(calendar.getTimeInMillis());
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			Constants.DOB=dateFormat.format(date);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	private void setDOBForUpdateSiteUser() throws ParseException{
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date date = null;
		try{
			date=dateFormat.parse(updateDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" setDOBForUpdateSiteUser from updateDetails error:"+ex.getMessage()+", "+ex.getCause());
			try{
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				date=dateFormat.parse(etBirthDate.getText().toString());
			}catch(Exception ex2){
				log.error(TAG+" setDOBForUpdateSiteUser from etBirthDate error:"+ex2.getMessage()+", "+ex2.getCause());
			}
		}
		try{
			if(date==null) {
				date=new Date();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.set(Calendar.HOUR, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			date = new Date(calendar.getTimeInMillis());
			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			Constants.DOB=dateFormat.format(date);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Builds the local user row from the server reply. The password column receives the encrypted
	 * password, which is also kept in Constants.
	 */
	private ContentValues getUserContentValues() throws ParseException {
		ContentValues cv = new ContentValues();
		Constants.encryptedPassword=newUserDetails.getEncryptedPassword();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dateDOB = new Date();
		try{
			dateDOB = dateFormat.parse(newUserDetails.getDOB());
		}catch(Exception ex){
			log.error(TAG+" getUserContentValues -error:", ex);
			// This fallback is not guarded, so if the birth-date field also fails to parse,
			// ParseException leaves the method and no values are returned.
			dateDOB = new SimpleDateFormat(Constants.DATE_FORMAT , Locale.getDefault()).parse(etBirthDate.getText().toString());
		}
		// The zone is set only after DOB has been parsed, so DOB is read in the device zone and
		// GlobalTime is read as UTC.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date dateCreatedDate = new Date();
		// Unlike DOB, this parse has no fallback, so a GlobalTime that does not start with this
		// pattern throws ParseException to the caller.
		dateCreatedDate=dateFormat.parse(newUserDetails.getGlobalTime());
		cv.put("FirstName", newUserDetails.getFirstName());
		cv.put("LastName", newUserDetails.getLastName());
		cv.put("Gender", newUserDetails.getGender());
		// Dates are stored as epoch milliseconds boxed as Double.
		cv.put("DOB", Double.valueOf(dateDOB.getTime()));
		cv.put("HeightCM", newUserDetails.getHeightCm());
		cv.put("HeightFeet", newUserDetails.getHeightFeet());
		cv.put("HeightInch", newUserDetails.getHeightInch());
		cv.put("EMailId", newUserDetails.getEmail());
		cv.put("Password", newUserDetails.getEncryptedPassword());
		cv.put("IsGuestUser", Constants.IS_GUEST);
		cv.put("CreatedDate", Double.valueOf(dateCreatedDate.getTime()));
		cv.put("SafeLogin", true);
		cv.put("ShowTutorial", true);
		cv.put("GlobalTime", newUserDetails.getGlobalTime());
		cv.put("FinalIdentifier", newUserDetails.getFinalIdentifier());
		cv.put("IsNewRecord", true);
		cv.put("Source", newUserDetails.getSource());
		cv.put("DeviceId", newUserDetails.getDeviceId());
		cv.put("InformationNewsLetter", newUserDetails.getInformationNewsLetter());
		cv.put("PersonalisedNewsletter", newUserDetails.getPersonalisedNewsletter());
		cv.put("IsGDPRAccepted", newUserDetails.getIsGDPRAccepted());
		cv.put("IsEmailVerified", newUserDetails.isEmailVerified());
		cv.put("GDPRAcceptedDateTime", UserDataHelper.getGDPRUTCFormatValue(newUserDetails.getGDPRAcceptedDateTime()));
		cv.put("GDPRAcceptedPlatform", newUserDetails.getGDPRAcceptedPlatform());

		cv.put("PersonalisedNewsletterGlobalTime", newUserDetails.getPersonalisedNewsletterGlobalTime());
		cv.put("InformationNewsLetterGlobalTime", newUserDetails.getInformationNewsLetterGlobalTime());
		cv.put("isDoubleOptInNewsletter", newUserDetails.getIsDoubleOptInNewsletter());

		return cv;

	}

	/**
	 * Unlike getUserContentValues, this stores Male and Female and omits the GDPR, newsletter-time
	 * and e-mail-verified fields. A failed birth-date fallback is not logged here.
	 */
	private ContentValues getUpdateSiteUserContentValues() throws ParseException{
		ContentValues cv = new ContentValues();
		Constants.encryptedPassword=updateDetails.getEncryptedPassword();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		Date dateDOB = new Date();
		try{
			dateDOB = dateFormat.parse(updateDetails.getDOB());
		}catch(Exception ex){
			// If the field text also fails to parse, ParseException propagates to the caller.
			dateDOB = new SimpleDateFormat(Constants.DATE_FORMAT , Locale.getDefault()).parse(etBirthDate.getText().toString());
		}
		Date dateCreatedDate = new Date();
		// This parser keeps the device zone, so CreatedDate here is read as local time rather than
		// as UTC.
		dateCreatedDate=dateFormat.parse(updateDetails.getGlobalTime());
		cv.put("FirstName", updateDetails.getFirstName());
		cv.put("LastName", updateDetails.getLastName());
		cv.put("Gender", updateDetails.getGender());
		cv.put("DOB", Double.valueOf(dateDOB.getTime()));
		cv.put("HeightCM", updateDetails.getHeightCm());
		cv.put("HeightFeet", updateDetails.getHeightFeet());
		cv.put("HeightInch", updateDetails.getHeightInch());
		cv.put("Male", updateDetails.getmale());
		cv.put("Female", updateDetails.getfemale());
		cv.put("EMailId", updateDetails.getEmail());
		cv.put("PersonalisedNewsletter", updateDetails.getPersonalisedNewsletter());
		cv.put("InformationNewsLetter", updateDetails.getInformationNewsLetter());
		cv.put("Password", updateDetails.getEncryptedPassword());
		cv.put("IsGuestUser", Constants.IS_GUEST);
		cv.put("CreatedDate", Double.valueOf(dateCreatedDate.getTime()));
		cv.put("SafeLogin", true);
		cv.put("ShowTutorial", true);
		cv.put("GlobalTime", updateDetails.getGlobalTime());
		cv.put("FinalIdentifier", updateDetails.getFinalIdentifier());
		cv.put("IsNewRecord", true);
		cv.put("Source", updateDetails.getSource());
		cv.put("DeviceId", updateDetails.getSourceDeviceID());
		return cv;   	


	}

}
