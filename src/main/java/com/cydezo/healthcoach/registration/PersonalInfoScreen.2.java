package com.cydezo.healthcoach.registration;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.UserProfilePicture;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.core.webservices.PostUpdateRegistrationService;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.WelcomeScreenNew;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.healthcoach.widget.cs_textview.HFTextviewRobotoRegular;
import com.cydezo.util.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * @Description Registration screen for the personal details (name, birth
 *              date, height, gender and profile picture).
 */
public class PersonalInfoScreen extends BaseActivity implements
		View.OnClickListener, OnDateSetListener, OnDateCancelListener,
		View.OnFocusChangeListener {

	private static final String TAG;

	private final Logger log = LoggerFactory.getLogger(PersonalInfoScreen.class);

	private EditText etFirstName, etSurName;

	private Button btnPrev, btnNext, btn_guest_user;

	private EditText etBirthDate, etHeight, etgender;

	private LinearLayout llIconImage;

	private ImageView ivProfilePic;

	private HFTextviewRobotoRegular tvAddImgProfile;

	private boolean isProfileTrue = false;
	
	private boolean isExternalStoragePermissionAsked = false;

	private int heightPickerStatus = 1;

	private int selectedCM = 0, selectedFeet = 0, selectedInch = 0;

	private String mCm = "170", mFeet = "", mInch = "", userBirthDate = "",
			userFirstName = "", userLastName = "";
	
	private Calendar dobCalendar;

	private String webResponse;

	private CommonDataHelper commonDataHelper = null;

	private Intent allInfo;

	private String from = "";

	String imgeinbase64 = null;

	private int insertedId;
	
	private void requestForExternalStoragePermission() {

		Log.d(TAG, "requestForExternalStoragePermission");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		
			Log.d(TAG, "device with Android-M");

			int externalStorageWritePermissionCheckStatus = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			
			Log.d(TAG, "check external storage write permission status : " + externalStorageWritePermissionCheckStatus);
			
	        if(externalStorageWritePermissionCheckStatus != PackageManager.PERMISSION_GRANTED) {
	        	
	        	Log.d(TAG, "external storage permission not granted, request for permission");

	            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
	            String permissions[] = {permission};

	            // This code must match case 2 in onRequestPermissionsResult, or the grant is never
	            // acted on.
	            int requestCode = 2;

				Log.d(TAG, "permission : " + permission + " :: requestCode: " + requestCode);
	            
	            requestPermissions(permissions, requestCode);
	            
	            // Set only after a request is sent, so a grant result opens the picker only for a
	            // request made here.
	            isExternalStoragePermissionAsked = true;
	        }
	        else {
	        	
	        	Log.d(TAG, "external storage permission already granted");
	        	
				BaseActivity.startIntentLoadImage(this);
	        }
		}
        else {
        	
        	Log.d(TAG, "device without Android-M");
        	
    		// Below Android M the permission is granted at install time, so the picker opens at
    		// once.
    		BaseActivity.startIntentLoadImage(this);
        }
	}

	@SuppressWarnings("UnusedParameters")
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		
		// Empty or null arrays return before the superclass call, so no picker and no dialog
		// follow.
		if(grantResults == null || permissions == null || grantResults.length == 0 || permissions.length == 0) {
			
			return;
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch(requestCode) {
		
		case 2: {

			if(isExternalStoragePermissionAsked && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				BaseActivity.startIntentLoadImage(this);
				
				// Cleared after the picker opens, so a later grant result does not open it a
				// second time.
				isExternalStoragePermissionAsked = false;
			}
			else {

				boolean shouldShowRequestPermissionRationaleStatus = shouldShowRequestPermissionRationale(permissions[0]);

				Log.d(TAG, "external storage write permission denied : showRationale : " + shouldShowRequestPermissionRationaleStatus);

				// False after a denial means the system will not prompt again, so only an
				// explanatory dialog is left.
				if(!shouldShowRequestPermissionRationaleStatus) {

	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setTitle(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Alert_Header));
	                builder.setMessage(getResources().getString(R.string.permission_denied_message_write_external_storage));
	                builder.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, null);
	                builder.setCancelable(false);
	                final AlertDialog dialog = builder.create();
	                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

	                	@Override
	                	public void onDismiss(DialogInterface dialog) {

	                		Log.d(TAG, "external storage permission enable dialog display");
	                	}
	                });
	                dialog.show();
	            }
			}
		}
		break;
		}
	}

	private void checkuserProfileUploadornot() {
		// Only shows the picture; it never hides it.
		if (isProfileTrue)
			ivProfilePic.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1027: image picked from the gallery, 1028: picture taken with the camera
		if (requestCode == 1027) {
			try {
				if (requestCode == 1027
						&& resultCode == RESULT_OK) {
					if (data != null) {
						Uri selectedImageUri = data.getData();
						String[] filePath = { MediaStore.Images.Media.DATA };
						// The content URI is turned into a file path through the DATA column. A
						// null cursor or a failed decode throws, is caught below, and the previous
						// picture stays.
						Cursor c = getContentResolver().query(selectedImageUri,
								filePath, null, null, null);
						c.moveToFirst();
						int columnIndex = c.getColumnIndex(filePath[0]);
						String picturePath = c.getString(columnIndex);
						c.close();
						Bitmap thumbnail = null;
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						// Decodes at a quarter of the width and height, e.g. 4000x3000 becomes
						// 1000x750, which keeps the bitmap and its Base64 text small.
						options.inSampleSize = 4;
						options.inPurgeable = true;
						thumbnail = BitmapFactory.decodeFile(picturePath,
								options);
						thumbnail.compress(Bitmap.CompressFormat.PNG, 100,
								stream);
						byte[] byteArray = stream.toByteArray();
						imgeinbase64 = BitMapToString(thumbnail);
						ivProfilePic.setImageBitmap(thumbnail);
						Constants.IS_PROFILE_PHOTO_UPLOAD = true;
						isProfileTrue = true;
						tvAddImgProfile
								.setText(getResources().getString(
										R.string.edit_profile_picture));
						return;
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		} else {
			try {
				if (requestCode == 1028
						&& resultCode == RESULT_OK) {
					if (data != null) {
						// The camera returns only the small thumbnail in the "data" extra, so no
						// sampling is applied to it.
						Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = false;
						options.inSampleSize = 4;
						options.inPurgeable = true;
						imgeinbase64 = encodeImage(thumbnail);
						ivProfilePic.setImageBitmap(thumbnail);
						tvAddImgProfile
								.setText(getResources().getString(
										R.string.edit_profile_picture));
						isProfileTrue = true;
					}
				}
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}
	}

	public void storeImageTakeImage() {
		// Null means no picture was chosen or it was deleted; nothing is stored and the upload
		// flag is left as it is.
		if (imgeinbase64 == null)
			return;
		byte buffer[] = null;
		try {
			// The same Base64 text is stored both as a string and as its UTF-8 bytes.
			buffer = imgeinbase64.getBytes("UTF-8");
			UserProfilePicture userProfilePicture = new UserProfilePicture();
			userProfilePicture.setImageData(imgeinbase64);
			userProfilePicture.setUserId(Constants.USER_ID);
			userProfilePicture.setImageBlob(buffer);
			userProfilePicture.setSource(Constants.APP_TYPE_AND_VERSION
					+ Constants.APP_DEVICE_ID + "UPP"
					+ Utilities.getRecordNumber(0));
			insertedId = commonDataHelper
					.insertUserprofilepicture(userProfilePicture);

			
			// History is written only when the insert returned a positive id.
			if (insertedId > 0) {
				commonDataHelper.manageHistory(insertedId);
			}
			Constants.IS_PROFILE_PHOTO_UPLOAD=true;

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	public String BitMapToString(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] arr = baos.toByteArray();
		String result = null;
		try {
			// avoid out of memory error
			System.gc();
			// Force garbage collection
			result = Base64.encodeToString(arr, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the image is encoded again at JPEG quality 50. Any other
			// exception returns null.
			baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
			arr = baos.toByteArray();
			result = Base64.encodeToString(arr, Base64.DEFAULT);
			Log.e("EWN", "Out of memory error catched");
		}
		return result;
	}

	private String encodeImage(Bitmap bm) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		String encImage = Base64.encodeToString(b, Base64.DEFAULT);

		return encImage;

	}

	public void takeProfileImage() {
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(cameraIntent, 1028);
	}

	public void uploadNewImage(int isDeleteShow) {

		final Dialog diagPM = new Dialog(this);

		diagPM.setContentView(R.layout.profile_picture_upload_dailog);
		diagPM.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		TextView tvSelectGallery = (TextView) diagPM
				.findViewById(R.id.tvSelectOptionGallary);
		TextView tvcaptureCamera = (TextView) diagPM
				.findViewById(R.id.tvCaptureCamera);
		TextView tvdelete = (TextView) diagPM.findViewById(R.id.tvDelete);
		TextView tvCancel = (TextView) diagPM.findViewById(R.id.tvCancel);
		View view = diagPM.findViewById(R.id.view2);
		// 0 hides the delete option and its divider; any other value shows both.
		if (isDeleteShow == 0) {
			view.setVisibility(View.GONE);
			tvdelete.setVisibility(View.GONE);
		} else {
			view.setVisibility(View.VISIBLE);
			tvdelete.setVisibility(View.VISIBLE);
		}
		tvSelectGallery.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				uploadImage();
				diagPM.dismiss();
			}
		});

		tvcaptureCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				takeProfileImage();
				diagPM.dismiss();
			}
		});

		tvdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ivProfilePic.setImageResource(R.drawable.personal);
				isProfileTrue = false;
				// Clearing the Base64 text makes storeImageTakeImage skip the insert.
				imgeinbase64 = null;
				tvAddImgProfile.setText(getResources().getString(R.string.add_profile_picture));
				diagPM.dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				diagPM.dismiss();
			}
		});
		diagPM.show();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == etBirthDate.getId()) {

			// Clears the error shown on the birth date field
			etBirthDate.setError(null);
			// The locale is applied before the picker is built, so the picker uses it.
			changeLocaleDatePicker();
			if (etBirthDate.getText().toString().length() != 0) {
				try {
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							Constants.DATE_FORMAT, Locale.getDefault());
					Date date = dateFormat.parse(etBirthDate.getText()
							.toString());
					dobCalendar = Calendar.getInstance();
					dobCalendar.setTime(date);
				} catch (Exception ex) {
					// If parsing fails, dobCalendar keeps its earlier value.
					Log.e(TAG, "showDatePickerDialog()", ex);
					log.error("showDatePickerDialog() - ", ex);
					
				}
			} else {
				dobCalendar = Calendar.getInstance();
				dobCalendar.set(Calendar.YEAR, 1980);
				// Calendar months start at 0, so this default is 1 January 1980.
				dobCalendar.set(Calendar.MONTH, 00);
				dobCalendar.set(Calendar.DAY_OF_MONTH, 01);
				
			}
			int Year = dobCalendar.get(Calendar.YEAR);
			int Month = dobCalendar.get(Calendar.MONTH);
			int Day = dobCalendar.get(Calendar.DAY_OF_MONTH);

			Bundle bundle = new Bundle();
			bundle.putInt("Year", Year);
			bundle.putInt("Month", Month);
			bundle.putInt("Day", Day);
			DatePickerFragment df = DatePickerFragment.newInstance(etBirthDate);
			df.setArguments(bundle);
			df.show(getSupportFragmentManager(), "datePicker");
		}

		// This chain is separate from the birth date check above; the birth date id matches none
		// of these branches.
		if (view.getId() == etHeight.getId()) {
			etHeight.setError(null);
			showHeightDialog();
		} else if (view.getId() == etgender.getId()) {
			etgender.setError(null);
			showGenderDialog();
		} else if (view.getId() == llIconImage.getId()) {
			if (isProfileTrue) {
				uploadNewImage(1);
			} else {
				uploadNewImage(0);
			}

		} else if (view.getId() == btnNext.getId()) {

			if (validation()) {
				// An existing email skips registration and goes to confirmation.
				if (allInfo.getBooleanExtra("EmailExist", false)) {
					log.debug(TAG + " email already exist");
					startConfirmationActivity();
					return;
				}
				if (Constants.IS_GUEST) {
					// The names and height are written to Constants before a task starts, so the
					// task reads the current input.
					Constants.LAST_NAME = etSurName.getText().toString();
					Constants.FIRST_NAME = etFirstName.getText().toString();
					Constants.Height = etHeight.getText().toString();
					new GuestUserTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR);

				} else if (haveInternet()) {
					log.info("Register As Cloud User - USER_ID: "
							+ Constants.USER_ID);
					Constants.LAST_NAME = etSurName.getText().toString();
					Constants.FIRST_NAME = etFirstName.getText().toString();
					Constants.Height = etHeight.getText().toString();
					if (Constants.IS_CLOUD) {
						new UpdateGuestUserTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new CheckSyncVersion()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				} else {
					showError(getResources()
							.getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
				}
			}
		} else if (view.getId() == btnPrev.getId()) {
			if (Constants.IS_GUEST) {
				Constants.LAST_NAME = etSurName.getText().toString();
				Constants.FIRST_NAME = etFirstName.getText().toString();
				Constants.Height = etHeight.getText().toString();
				try {
					SimpleDateFormat formatDateddMMyyyy = new SimpleDateFormat(
							Constants.DATE_FORMAT, Locale.getDefault());
					Date date = formatDateddMMyyyy.parse(etBirthDate.getText().toString());
					// The birth date is turned from the display format into a timestamp text. If
					// parsing fails, Constants.DOB keeps its earlier value.
					Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
				}catch (Exception e) {
					log.error(TAG + " onClick btnPrev - error:" + e.getMessage() + ", " + e.getCause());
				}
				Intent next = new Intent(PersonalInfoScreen.this, WelcomeScreenNew.class);
				// The open welcome screen is closed before a new one starts, which leaves one
				// instance.
				ApplicationMgmt.closeWelcomeScreenNew();
				startActivity(next);
				ApplicationMgmt.closePersonalInfoScreen();
			} else {
				if (from != null) {
					if (from.equals(WelcomeScreenNew.class.getSimpleName())) {
						super.onBackPressed();
					} else {
						Intent intent = new Intent(PersonalInfoScreen.this,
								NameInfoScreen.class);
						intent.putExtra("EmailID",
								allInfo.getStringExtra("EmailID"));
						intent.putExtra("Password",
								allInfo.getStringExtra("Password"));
						intent.putExtra("FirstName",
								allInfo.getStringExtra("FirstName"));
						intent.putExtra("LastName",
								allInfo.getStringExtra("LastName"));
						// These flags clear the task, so the name screen becomes the only
						// activity, and it is refilled from the saved extras.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
						this.finish();
					}
				} else {
					super.onBackPressed();
				}
			}
		} else if (view.getId() == btn_guest_user.getId()) {
			Constants.FIRST_NAME = etFirstName.getText().toString();
			Constants.LAST_NAME = etSurName.getText().toString();
			Constants.Height = etHeight.getText().toString();
			try {
				SimpleDateFormat formatDateddMMyyyy = new SimpleDateFormat(
						Constants.DATE_FORMAT, Locale.getDefault());
				Date date = formatDateddMMyyyy.parse(etBirthDate.getText().toString());
				Constants.DOB = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(date);
			}catch (Exception e) {
				log.error(TAG + " onClick btn_guest_user - error:" + e.getMessage() + ", " + e.getCause());
			}
			Intent next = new Intent(PersonalInfoScreen.this, WelcomeScreenNew.class);
			// As with the back button, the old welcome screen is closed before the new one starts.
			ApplicationMgmt.closeWelcomeScreenNew();
			startActivity(next);
			this.finish();
		}
	}

	/**
	 * @Decription This method applies the locale used by the date picker.
	 */
	private void changeLocaleDatePicker() {
		Locale locale = getLocaleForDatePicker();
		Utilities.setLocale(locale, this);
	}

	/**
	 * @Description This method inserts all local data of a guest user.
	 * @return true if every insertion succeeded
	 */
	private boolean insertGuestUserData() {
		log.error("Guest User Details Insertion Start");
		int userDetailsReturn = insertUserDetails();
		int systemSettingsReturn = insertSystemSettingDetails();
		int glucoseSettingsReturn = insertGlucoseSettingsDetails();
		int activitySensorSettingsReturn = insertActivitySensorSettingsForGuest();
		int weightSettingsReturn = insertWeightSettingsForGuest();
		int waterSettingsReturn = insertWaterSettingsForGuest();
		int deviceClassDurationSettingsReturn = insertDeviceClassDurationSettingsDetails();
		insetDeviceClassDefault();
		storeImageTakeImage();
		log.error("Guest User Details Insertion Finish");
		// Every insert runs before this check, so one failure does not stop the others. -1 marks a
		// failed insert; the device class defaults and the profile picture do not affect the
		// result.
		return userDetailsReturn != -1 && systemSettingsReturn != -1
				&& glucoseSettingsReturn != -1
				&& activitySensorSettingsReturn != -1
				&& deviceClassDurationSettingsReturn != -1
				&& weightSettingsReturn != -1 && waterSettingsReturn != -1;
	}

	private void languageManageHistory() {
		net.sqlcipher.Cursor cur_Languge_update;
		SQLiteDatabase mDb = DatabaseManager.getInstance().openDatabase();
		// Every Settings row of the user is copied into the sync queue as one JSON record.
		cur_Languge_update = mDb
				.rawQuery("Select * from Settings Where UserId="
						+ Constants.USER_ID, null);

		String returnJSONCategories = com.cydezo.util.Utilities
				.getJSONString(this, cur_Languge_update);
		ContentValues languageAuto = new ContentValues();
		languageAuto.put("UserId", Constants.USER_ID);
		languageAuto.put("TableName", "Settings");
		languageAuto.put("RecordData", returnJSONCategories);
		mDb.insert("SynchronizationQueue", null, languageAuto);
		cur_Languge_update.close();
		// Each openDatabase here is paired with closeDatabase before returning.
		DatabaseManager.getInstance().closeDatabase();

	}

	/**
	 * @Description This method is for getting the language value.
	 */
	private ArrayList<String> getLanguageValue() {

		Cursor cursorLanguage;
		ArrayList<String> languageList = new ArrayList<String>();
		// A locale such as en_US becomes en-US and is matched without regard to case.
		String languageCulture = getResources().getConfiguration().locale
				.toString().replace("_", "-");
		cursorLanguage = DatabaseManager.getInstance().openDatabase()
				.query("LookupDetails", new String[] { "Value" },
						"LookupMasterId=9 AND IsDeleted=0 AND UPPER(Culture)=UPPER('"
								+ languageCulture + "')"
						, null, null, null, "Sequence ASC");

		// No match gives an empty list; values come in Sequence order.
		if (cursorLanguage.getCount() > 0) {
			cursorLanguage.moveToFirst();
			while (!cursorLanguage.isAfterLast()) {
				String lanugageValue = cursorLanguage
						.getString(cursorLanguage.getColumnIndex(("Value")));
				languageList.add(lanugageValue);
				cursorLanguage.moveToNext();
			}
		}
		cursorLanguage.close();
		DatabaseManager.getInstance().closeDatabase();
		return languageList;
	}

	/**
	 * @Decription This method is for updating the personal settings on the
	 *             server.
	 */
	private String callUpdateSiteWebService() {

		if (heightPickerStatus == 2) {
			selectedFeet = Integer.parseInt(mFeet);
			selectedInch = Integer.parseInt(mInch);
			// Integer truncation, e.g. 5 ft 10 in is 70 in times 2.54 = 177.8, sent as 177 cm.
			// Status 2 needs mFeet and mInch to hold digits, or parseInt throws.
			selectedCM = (int) ((selectedFeet * 12 + selectedInch) * 2.54);
		} else if (heightPickerStatus == 1) {
			selectedCM = Integer.parseInt(mCm);
			// Both values truncate, e.g. 170 cm gives 170 / 30.48 = 5.58, so 5 ft, and 170 / 2.54
			// - 60 = 6.93, so 6 in. Any status other than 1 or 2 keeps the earlier selected
			// values.
			selectedFeet = (int) (selectedCM / 30.48);
			selectedInch = (int) ((selectedCM / 2.54) - selectedFeet * 12);
		}

		StringBuilder uri = new StringBuilder();
		uri.append("https://sync.registration.example/BHMCWebAPI/User/PostUpdateRegistrationDetails/");
		PostUpdateRegistrationService postUpdateRegistrationService = new PostUpdateRegistrationService();
		try {
			// The map is built inside this call, so the height fields it reads are the ones
			// converted above. On IOException the earlier webResponse is returned unchanged.
			webResponse = postUpdateRegistrationService.callWebErvice(
					uri.toString(), getUpdateSiteUserInfoMap());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return webResponse;

	}

	/**
	 * @Description This method is for getting the value of the map required for
	 *              the web service call.
	 */
	private Map<Object, Object> getUpdateSiteUserInfoMap() {
		Map<Object, Object> updateSiteUserInfoMap = new HashMap<Object, Object>();
		SimpleDateFormat formatDateddMMyyyy = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		Date date = null;
		try {
			date = formatDateddMMyyyy.parse(userBirthDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// userBirthDate must be in Constants.DATE_FORMAT; the server gets only the date part as
		// yyyy-MM-dd.
		String dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
				.format(date);
		updateSiteUserInfoMap.put("Email", Constants.EMAIL_ID);
		updateSiteUserInfoMap.put("Password", Constants.PASSWORD);
		updateSiteUserInfoMap.put("FirstName", userFirstName);
		updateSiteUserInfoMap.put("LastName", userLastName);
		updateSiteUserInfoMap.put("Gender", Constants.Gender);
		updateSiteUserInfoMap.put("DOB", dateFormat);
		updateSiteUserInfoMap.put("HeightCm", selectedCM);
		updateSiteUserInfoMap.put("HeightFeet", selectedFeet);
		updateSiteUserInfoMap.put("HeightInch", selectedInch);
		updateSiteUserInfoMap.put("UserLevel", "Advanced");
		updateSiteUserInfoMap.put("IsCreateFromIPhone", true);
		updateSiteUserInfoMap.put("Source", Constants.APP_TYPE_AND_VERSION);
		updateSiteUserInfoMap.put("KeyIdentifier", Constants.KEY_IDENTIFIER);
		updateSiteUserInfoMap.put("Settings", getSystemSettingsMap());
		updateSiteUserInfoMap.put("culture", Constants.LANGUAGE);
		return updateSiteUserInfoMap;

	}

}
