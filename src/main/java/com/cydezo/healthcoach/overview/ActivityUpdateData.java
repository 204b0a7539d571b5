/*
 * Lets the user add, edit or delete one activity (step) record in a dialog. onViewCreated reads
 * the arguments and picks a mode. A new record gets default field values. An edit of a manually
 * entered record (master deviceId 0) loads its detail row through getMeasurementDetails. An edit
 * of a device record loads the master through getAsMeasurement. The date, exercise-time and
 * duration fields open pickers whose callbacks write back into the EditTexts, using shared scratch
 * fields such as mHr, mMin, mMeridian and dateTimeCalendar. Save runs isValidate and then
 * UserOperationTask(true), and delete asks for confirmation and then runs
 * UserOperationTask(false). The task writes to the database off the UI thread, recalculates
 * averages, raises Constants flags and reports to the target fragment with result code 1020.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.obbetia.connect.healthmanager.core.controls.AS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ActivityUpdateData extends DialogFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener, OnTimeSetListener,OnAS80NormalDurationTimePicker {
	private final Logger log = LoggerFactory.getLogger(ActivityUpdateData.class);
	private EditText etMeasurementDate, etExerciseTime, etNormalDuration,
			etNormalSteps, etComment, etIntensiveDuration, etIntensiveSteps;
	/**
	 * Filled only in onViewCreated's branch for editing a manual record (master deviceId 0);
	 * insertMedicationRef iterates it and needs it non-null.
	 */
	private ArrayList<Medication> medicationData;
	private Button btnDelete;
	private TextView tvMeasurementDate, tvExerciseTime, tvStepRun,tvNormalSteps,tvStepWalked, tvManualMeasurement,tvSave,tvCancel;
	/**
	 * Holds the hour/minute duration dialog built by showTimePickerDialog, so its Set and Cancel
	 * listeners can dismiss it.
	 */
	private Dialog alertDialog;
	private CommonDataHelper commonDataHelper;
	private ActivitySensorDataHelper activitySensorDataHelper;
	private MedicationDataHelper medicationDataHelper;
	/**
	 * meridianFormat comes from R.array.time_ampm; setCurrentTime writes index 0 for hours before
	 * noon and index 1 for noon and later, and the parsers test those same two entries. minutes is
	 * rebuilt by getMinutes each time showMinutePicker opens.
	 */
	private String[] meridianFormat = null, minutes = null;
	/**
	 * mHr, mMin and mMeridian are scratch parts of a time text, set by the picker openers and by
	 * setCurrentTime. mTotalExerciseTime holds the last normal duration chosen in a picker. The
	 * two source strings are captured at load so deleteASMeasurement can send them back.
	 */
	private String mHr = "", mMin = "", mMeridian = "",mTotalExerciseTime="",mDetailsSource="",
			measurementSource="";
	/**
	 * activityMeasurementDetailsId comes from the "id" argument and is the lookup key for both the
	 * master and the detail queries. asMeasurementId is the master id from the loaded row and is
	 * echoed in the result intent. mHourDifference is 12 when a time text carries
	 * meridianFormat[1] with an hour other than 12, and 0 otherwise. mInsertUpdateCounter above 0
	 * means the save succeeded.
	 */
	private int activityMeasurementDetailsId, asMeasurementId, mHourDifference = 0, mInsertUpdateCounter,insertedMeasurementId;
	private static final String TAG = "ActivityUpdateData";
	/**
	 * Sits one above ActivityFragmentNew.TAG_ID and is passed to the screen tracker in
	 * onViewCreated.
	 */
	public static final int TAG_ID = ActivityFragmentNew.TAG_ID + 1;
	private LinearLayout layoutExerciseTime, layoutIntensiveDuration,layoutIntensiveSteps;
	/**
	 * Read from the "isUpdatedRecord" argument; false selects add mode, with defaults, a hidden
	 * delete button and an insert on save.
	 */
	private boolean isUpdateRecord;
	private final String NORMAL_DURATION = "NormalDuration";
	private final String INTENSIVE_DURATION = "IntensiveDuration";
	private final String EXERCISE_TIME = "ExerciseTime";
	/**
	 * Read from the "isAS50Record" argument. When true, the exercise-time and intensive fields are
	 * shown, loaded, validated and saved, and the normal-duration field uses the single minute
	 * picker.
	 */
	boolean isAS50Record;
	/**
	 * Master record reloaded after a successful insert or update and sent to the target as
	 * "CurrentASMeasurement".
	 */
	private ASMeasurement asMeasurement;
	/**
	 * Set by showDatePicker (and by showMinutePicker) before a picker opens. onDateSet changes
	 * this same instance, so it relies on showDatePicker having run first.
	 */
	private Calendar dateTimeCalendar;
	/**
	 * Wheel positions of the duration dialog; they equal indices into arrHour2 and arrMinute2 and
	 * are kept current by the change listeners.
	 */
	int selectedHour;
	int selectedMinute;
	private GIFHorizontalProgressDialog progressDialog = null;
	/**
	 * measuremntId comes from the "measurementId" argument and is used to reload the master after
	 * an update that kept the same date. newMasterMeasurementId is the value updateASMeasurement
	 * got back and is used when the date changed.
	 */
	private int measuremntId = 0,newMasterMeasurementId=0;
	/**
	 * Reset at the start of each updateASMeasurement and read by UserOperationTask right after it
	 * returns.
	 */
	private boolean dateModified=false;
	private ScrollView scrollView;
	/**
	 * Echoed back unchanged as "dataListPositionActivity" in the result intent.
	 */
	private int itemPosition =0;
	private String operation = "update";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The two-argument inflate attaches the layout to container when container is non-null,
		// and then returns the container rather than the inflated layout.
		View view = inflater.inflate(R.layout.activity_update_activitydata,container);
		return view;
	}

	/**
	 * Only "title" is stored. The keys onViewCreated reads fall back to their defaults
	 * (isUpdatedRecord false, ids 0), so a caller must add them to this bundle for edit mode.
	 */
	static ActivityUpdateData newInstance(String title) {
		ActivityUpdateData f = new ActivityUpdateData();
		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ApplicationMgmt.setTrackerScreenName(TAG_ID);
		Utilities.setLocale(Constants.LANGUAGE,getActivity().getApplicationContext());

		// The helpers are created here and again in onResume if null; every load, save and delete
		// path goes through them.
		commonDataHelper = new CommonDataHelper(getActivity().getApplicationContext());
		activitySensorDataHelper = new ActivitySensorDataHelper(getActivity().getApplicationContext());
		medicationDataHelper = new MedicationDataHelper(getActivity().getApplicationContext());
		
		scrollView = (ScrollView)view.findViewById(R.id.scrollViewActivityUpdate);
		scrollView.smoothScrollTo(0, 0);

		layoutExerciseTime = (LinearLayout) view.findViewById(R.id.layoutExerciseTime);
		layoutIntensiveDuration = (LinearLayout) view.findViewById(R.id.layoutIntensiveDuration);
		layoutIntensiveSteps = (LinearLayout) view.findViewById(R.id.layoutIntensiveSteps);

		tvMeasurementDate = (TextView) view.findViewById(R.id.tvDate);
		tvExerciseTime = (TextView) view.findViewById(R.id.tvTime);
		tvNormalSteps = (TextView) view.findViewById(R.id.tvNormalSteps);
		tvManualMeasurement = (TextView) view.findViewById(R.id.tvManualMeasurement);
		tvStepRun = (TextView) view.findViewById(R.id.tvStepRun);
		tvStepWalked  = (TextView) view.findViewById(R.id.tvStepWalked);

		etMeasurementDate = (EditText) view.findViewById(R.id.etDate);
		etExerciseTime = (EditText) view.findViewById(R.id.etTime);
		etNormalSteps = (EditText) view.findViewById(R.id.etNormalSteps);
		etComment = (EditText) view.findViewById(R.id.etComment);
		etIntensiveDuration = (EditText) view.findViewById(R.id.etIntensiveDuration);
		etNormalDuration = (EditText) view.findViewById(R.id.etNormalDuration);
		etIntensiveSteps = (EditText) view.findViewById(R.id.etIntensiveSteps);
		tvSave = (TextView) view.findViewById(R.id.btnActivityUpdate);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		btnDelete = (Button) view.findViewById(R.id.btnDelete);
		// Html.fromHtml appends a superscript asterisk to the date, exercise-time and run-steps
		// labels; the walked-steps and normal-steps labels are passed through without it.
		tvMeasurementDate.setText(Html.fromHtml(tvMeasurementDate.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvExerciseTime.setText(Html.fromHtml(tvExerciseTime.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvNormalSteps.setText(Html.fromHtml(tvNormalSteps.getText().toString()));
		tvStepRun.setText(Html.fromHtml(tvStepRun.getText().toString()+"<sup>&nbsp;*</sup>"));
		tvStepWalked.setText(Html.fromHtml(tvStepWalked.getText().toString()));
		// All clickable views share this fragment's onClick, which dispatches on the view id.
		etMeasurementDate.setOnClickListener(this);
		etExerciseTime.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		etNormalDuration.setOnClickListener(this);
		etIntensiveDuration.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		// Read before any picker or parser runs, because show24HourTimePicker, checkCurrentDate,
		// setCurrentTime and updateASMeasurement all index into it.
		meridianFormat = getResources().getStringArray(R.array.time_ampm);

		Bundle bundle = getArguments();
		if (null != bundle) {
			isUpdateRecord = bundle.getBoolean("isUpdatedRecord", false);
			activityMeasurementDetailsId = bundle.getInt("id");
			isAS50Record = bundle.getBoolean("isAS50Record",false);
			measuremntId = bundle.getInt("measurementId");
			itemPosition = bundle.getInt("dataListPositionActivity", 0);
			operation = bundle.getString("operation");
			Log.d(TAG,"Value - "+isAS50Record);
			// 0 locks portrait and 1 locks sensor landscape; any other value leaves the activity's
			// orientation unchanged.
			int orientation=bundle.getInt("orientation");
			if(orientation==0){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}else if(orientation==1){
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			Log.d(TAG, "updated records are not null - " + isUpdateRecord);
			if (isUpdateRecord) {
				// A master deviceId of 0 marks a manually entered record, which is edited through
				// its detail row. Any other device id loads the device master instead. This local
				// variable shadows the field of the same name.
				ASMeasurement asMeasurement = activitySensorDataHelper.selectASMeasurementByMeasurementId(activityMeasurementDetailsId);
				if(asMeasurement.getDeviceId()==0){
					getMeasurementDetails();
					medicationData = activitySensorDataHelper.getMedicationName(activityMeasurementDetailsId);
					String medicationNames = "";
					// Joins the names with ";" and then removes the trailing delimiter, so
					// medications A and B give "A;B;" and then "A;B". An empty list leaves "".
					for (Medication data : medicationData) {
						medicationNames += data.getMedicationName() +";";
					}
					if(!medicationNames.equals("")){

						// Remove the last delimiter
						medicationNames = medicationNames.substring(0, medicationNames.length() - 1);
					}

				}else{
					// Set before getAsMeasurement, which assigns it again from the same master
					// row.
					asMeasurementId = asMeasurement.getASMeasurementId();
					getAsMeasurement();
				}
				// Delete appears only in edit mode; add mode uses INVISIBLE so the button keeps
				// its space in the layout.
				btnDelete.setVisibility(View.VISIBLE);

				if(isAS50Record){
					layoutExerciseTime.setVisibility(View.VISIBLE);
					layoutIntensiveDuration.setVisibility(View.VISIBLE);
					layoutIntensiveSteps.setVisibility(View.VISIBLE);
				}else{
					layoutExerciseTime.setVisibility(View.GONE);
					layoutIntensiveDuration.setVisibility(View.GONE);
					layoutIntensiveSteps.setVisibility(View.GONE);
				}

			} else {
				layoutExerciseTime.setVisibility(View.GONE);
				layoutIntensiveDuration.setVisibility(View.GONE);
				layoutIntensiveSteps.setVisibility(View.GONE);
				btnDelete.setVisibility(View.INVISIBLE);
				// A failure while filling defaults is only printed, and the fields keep their
				// inflated contents.
				try {
					setDefaultData();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.etDate:
			showDatePicker();
			break;

		case R.id.etTime:
			show24HourTimePicker(EXERCISE_TIME);
			break;

		case R.id.btnActivityUpdate:
			// Validation runs on the UI thread. Passing true tells UserOperationTask to insert or
			// update, and IS_NEW_TASK is raised as soon as the task starts, before it finishes.
			if (isValidate()) {
				new UserOperationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.IS_NEW_TASK = true;
			}
			break;

			case R.id.etNormalDuration:
				// In AS50 mode the normal duration is picked as 1 to 60 minutes; otherwise the
				// hour/minute dialog allows up to 23:59.
				if(isAS50Record){
					showMinutePicker(etNormalDuration);
				}else{
					showTimePickerDialog();
				}

				break;

		case R.id.etIntensiveDuration:
			showMinutePicker(etIntensiveDuration);
			break;
		case R.id.tvCancel:
			// Closes without calling the target fragment, so nothing is reported back.
			getDialog().dismiss();
			break;

		case R.id.btnDelete:
			// Only opens the confirmation, and IS_NEW_TASK is raised even if the user then answers
			// No.
			deleteMeasurement();
			Constants.IS_NEW_TASK = true;
			break;

		default :
			break;

		}
	}

	/**
	 * Splits the duration text at its first colon and passes the parts as "Hour" and "Minute"
	 * strings, so "03:15" gives "03" and "15". Text without a colon makes substring throw.
	 */
	private void showTimePickerforAS80(){
		String strDuration = etNormalDuration.getText().toString();
		int idx = strDuration.indexOf(":");
		mHr = strDuration.substring(0, idx);
		mMin = strDuration.substring(idx + 1);
		Log.d("mHr", mHr);
		Log.d("mMin", mMin);
		Bundle args = new Bundle();
		args.putString("Hour",mHr);
		args.putString("Minute",mMin);
		DialogFragment newFragment = AS80NormalDurationTimePicker.newInstance(etNormalDuration,"Start");
		newFragment.setArguments(args);
		newFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
	}

	private void showMinutePicker(final EditText edTxt){

		// The field must parse as "HH:mm". A ParseException is caught below and no dialog opens;
		// for example "00:25" gives a starting value of 0*60+25 = 25.
		final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
		Date dateForSettingTime = null;
		try {
			dateForSettingTime = sdf.parse(edTxt.getText().toString());
			dateTimeCalendar = Calendar.getInstance();
			dateTimeCalendar.setTime(dateForSettingTime);
			final Dialog dialog = new Dialog(getActivity(),com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.number_picker_dialog);
			dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
			final Button set = (Button) dialog.findViewById(R.id.buttonSet);
			final Button cancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
			final NumberPicker nmber = (NumberPicker) dialog.findViewById(R.id.number_picker);
			// Values 1 to 60 map to minutes[value - 1]; "01:00" gives 60. A total of 0, as in
			// "00:00", is below the minimum, and with wrapping off the picker shows 1 instead.
			nmber.setMaxValue(60);
			nmber.setMinValue(1);
			nmber.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			nmber.setWrapSelectorWheel(false);
			nmber.setValue(dateTimeCalendar.get(Calendar.HOUR_OF_DAY) * 60 + dateTimeCalendar.get(Calendar.MINUTE));
			// Stored in the field because the Set listener reads minutes[value - 1] after this
			// method returns.
			minutes=getMinutes();
			nmber.setDisplayedValues(minutes);
			set.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					int val = Integer.parseInt(minutes[nmber.getValue() - 1]);
					// Only picker value 60 has text "60"; it is written as "01:00", and every
					// other value becomes "00:" followed by its two digits, e.g. 25 gives "00:25".
					if(val!=60){
						edTxt.setText("00:"+String.valueOf(minutes[nmber.getValue() - 1]));
						// Only the normal duration field feeds mTotalExerciseTime.
						if(edTxt.getId()==R.id.etNormalDuration){
							mTotalExerciseTime = edTxt.getText().toString();
						}
					}else{
						edTxt.setText("01:00");
						if(edTxt.getId()==R.id.etNormalDuration){
							mTotalExerciseTime = edTxt.getText().toString();
						}
					}
					dialog.dismiss();
				}
			});

			cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Slot i-1 holds i padded to two digits: values[0] is "01", values[8] is "09" and values[59]
	 * is "60".
	 */
	private String[] getMinutes(){
		String[] values =new String[60];
		for (int i = 1; i <=60; i++) {
			if(i>9){
				values[i -1] = i+"";
			}else{
				values[i -1] = "0"+i;
			}
		}
		return values;
	}

	/**
	 * First collects every missing-field message into one alert, headed by the required-field
	 * text. Only when nothing is missing does it range-check steps to 1..99999. For example, the
	 * defaults from setDefaultData fail on the "00:00" duration, and a non-empty "0" in steps
	 * passes the presence check but fails the range check.
	 */
	private boolean isValidate() {
		Utilities.setLocale(Constants.LANGUAGE, getActivity().getApplicationContext());
		boolean isValid = true;
		String errorString = "";
		int dateLength = etMeasurementDate.getText().length();
		int exerciseTimeLength = etExerciseTime.getText().length();
		int normalStepLength = etNormalSteps.getText().length();
		int intensiveStepLength = etIntensiveSteps.getText().length();
		String normalDuration = etNormalDuration.getText().toString();
		Utilities.convertTimeIntoMinutes(etExerciseTime.getText().toString());

		// condition for date
		if (dateLength == 0) {
			isValid = false;
			errorString += getString(com.obbetia.connect.healthmanager.core.R.string.Activity_DataEdit_Date) + "\n";
		}
		// "00:00" counts as a missing duration, so a duration must be picked before saving.
		if(normalDuration.equals("00:00")){
			isValid = false;
			errorString += getString(com.obbetia.connect.healthmanager.core.R.string.Activity_DataEdit_NormalDuration) + "\n";

		}if(isAS50Record){
		// condition for exercise time
			if (exerciseTimeLength == 0) {
				isValid = false;
				errorString += getString(com.obbetia.connect.healthmanager.core.R.string.Activity_DataEdit_Time) + "\n";

			}
			if (intensiveStepLength==0) {
				isValid = false;
				errorString += getString(com.obbetia.connect.healthmanager.core.R.string.Activity_DataEdit_IntensiveDuration) + "\n";

			}
		}
		// condition for normal steps
		if (normalStepLength==0) {
			isValid = false;
			errorString += getString(com.obbetia.connect.healthmanager.core.R.string.Activity_DataEdit_NormalSteps) + "\n";

		}

		if (!isValid) {
			errorString = getString(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage) + "\n" + errorString;
			showError(errorString);
		}else{
			if(isAS50Record) {
				// Here duration holds the intensive step count read from etIntensiveSteps, and it
				// is range-checked like the walked steps.
				int duration = Integer.parseInt(etIntensiveSteps.getText().toString());
				int walkedStep = Integer.parseInt(etNormalSteps.getText().toString());
				if (duration<=0 || duration >99999){
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.Activity_Validation_IntensiveSteps));
					return false;
				}
				if (walkedStep<=0 || walkedStep >99999){
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.Activity_Validation_Steps));
					return false;
				}
			}else{
				int walkedStep = Integer.parseInt(etNormalSteps.getText().toString());
				if (walkedStep<=0 || walkedStep >99999){
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.Activity_Validation_Steps));
					return false;
				}
			}
		}
		return isValid;
	}

	private void showError(String message) {
		// Single-button alert used for validation errors and for the duplicate-record result; OK
		// only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
		builder.setMessage(message);
		builder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showDatePicker(){
		try {
			// changeLocale(true) is undone by changeLocale(false) in onDateSet or onDateCancel. If
			// parsing fails here, the exception is caught, no picker opens and the true setting
			// stays in place.
			commonDataHelper.changeLocale(true);
			SimpleDateFormat dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
			Date date = dateFormat.parse(etMeasurementDate.getText().toString());
			dateTimeCalendar = Calendar.getInstance();
			dateTimeCalendar.setTime(date);
			int yearValue = dateTimeCalendar.get(Calendar.YEAR);
			int monthValue = dateTimeCalendar.get(Calendar.MONTH);
			int dayValue = dateTimeCalendar.get(Calendar.DATE);
			Bundle args = new Bundle();
			// Month is passed as Calendar.MONTH, which counts from 0, and onDateSet writes the
			// value it receives back into Calendar.MONTH the same way.
			args.putInt("Year",yearValue);
			args.putInt("Month",monthValue);
			args.putInt("Day",dayValue);
			DialogFragment newFragment = DatePickerFragment.newInstance(etMeasurementDate);
			newFragment.setArguments(args);
			newFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fills today's date, "00:00" time and duration, and "0" steps; isValidate rejects these until
	 * the duration and steps are changed.
	 */
	private void setDefaultData() {

		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		Date now = new Date(System.currentTimeMillis());

		etMeasurementDate.setText(sdf.format(now));
		etExerciseTime.setText("00:00");
		etNormalSteps.setText("0");
		etNormalDuration.setText("00:00");
	}

	private void getMeasurementDetails() {
		try {
			ASMeasurementDetail details = activitySensorDataHelper.selectASMeasurementDetailByMeasurementId(activityMeasurementDetailsId);
			if (details != null) {
				// The stored date is "yyyy-MM-dd HH:mm:ss" and is shown in Constants.DATE_FORMAT;
				// if it fails to parse, the raw stored text is shown.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				String strDate = details.getMeasurementDate();

				try {
					Date strDateTime = sdf.parse(strDate);
					SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
					strDate = sdf1.format(strDateTime);
				} catch (ParseException e) {
					Log.e(TAG, "unable to parse date",e);
					log.error(TAG + " --> unable to parse date - ",e);
				}

				asMeasurementId = details.getASMeasurementId();
				measurementSource = details.getASMeasurementSource();
				mDetailsSource = details.getSource();
				details.getNormalDuration();
				int stepWalked = details.getStepWalked();
				System.out.println("TotalStepWalked"+details.getStepWalked());

                String strTime;

				etMeasurementDate.setText(strDate);
				String measurementTime = details.getMeasurementTime();
				// Formats the stored time in 24-hour or 12-hour style per Constants.TIME_FORMAT;
				// only AS50 mode puts it into etExerciseTime.
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).parse(measurementTime);
				if (Constants.TIME_FORMAT.equals("24-hours")) {
					 strTime = new SimpleDateFormat("HH:mm",Locale.getDefault()).format(date);
				} else {
					 strTime = new SimpleDateFormat("hh:mm a",Locale.getDefault()).format(date);
				}
				// Stored durations are in seconds (inserts write minutes*60), so dividing by 60
				// gives minutes, and integer division drops leftover seconds, e.g. 5430 becomes
				// 90.
				etNormalDuration.setText(Utilities.convertMinutesIntoTime(details.getNormalDuration() / 60, true));
				etNormalSteps.setText(String.valueOf(stepWalked));
				etComment.setText(details.getComment());

				if (isAS50Record) {
					etExerciseTime.setText(strTime);
					etIntensiveSteps.setText(String.valueOf(details.getStepRun()));
					etIntensiveDuration.setText(Utilities.convertMinutesIntoTime(details.getIntensiveDuration() / 60, true));
				}

				// The block below sets every field disableTextFields touched except etComment.
				// Those fields therefore end up following isIsAddedManually, while etComment stays
				// enabled.
				disableTextFields(details.getDeviceId());
				if(details.isIsAddedManually()){
					etMeasurementDate.setEnabled(true);
					etExerciseTime.setEnabled(true);
					etNormalDuration.setEnabled(true);
					etNormalSteps.setEnabled(true);
					etIntensiveSteps.setEnabled(true);
					etIntensiveDuration.setEnabled(true);
				}else{
					etMeasurementDate.setEnabled(false);
					etExerciseTime.setEnabled(false);
					etNormalDuration.setEnabled(false);
					etNormalSteps.setEnabled(false);
					etIntensiveSteps.setEnabled(false);
					etIntensiveDuration.setEnabled(false);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getMeasurementDetails()", e);
			log.error(TAG + " --> getMeasurementDetails() - ",e);
		}
	}

	public void getAsMeasurement() {
		try {
			// Loads the master by the same argument id, and both source fields are taken from its
			// single getSource value.
			ASMeasurement asMeasurement = activitySensorDataHelper.selectASMeasurementByMeasurementId(activityMeasurementDetailsId);
			if (asMeasurement != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				String strDate = asMeasurement.getMeasurementDate();

				try {
					Date strDateTime = sdf.parse(strDate);
					SimpleDateFormat sdf1 = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
					strDate = sdf1.format(strDateTime);
				} catch (ParseException e) {
					Log.e(TAG, "unable to parse date",e);
					log.error(TAG + " --> unable to parse date - ",e);
				}

				asMeasurementId = asMeasurement.getASMeasurementId();
				measurementSource = asMeasurement.getSource();
				mDetailsSource = asMeasurement.getSource();
				asMeasurement.getTotalNormalDuration();
				int stepWalked = asMeasurement.getTotalSteps();
				System.out.println("TotalStepWalked"+asMeasurement.getTotalSteps());

				String strTime = "";

				etMeasurementDate.setText(strDate);
				Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault()).parse(asMeasurement.getMeasurementDate());
				if (Constants.TIME_FORMAT.equals("24-hours")) {
					strTime = new SimpleDateFormat("HH:mm",Locale.getDefault()).format(date);
				} else {
					strTime = new SimpleDateFormat("hh:mm a",Locale.getDefault()).format(date);
				}
				// Uses the master's totals; like the detail path, seconds are divided by 60 before
				// conversion.
				etNormalDuration.setText(Utilities.convertMinutesIntoTime(asMeasurement.getTotalNormalDuration() / 60, true));
				etNormalSteps.setText(String.valueOf(stepWalked));
				etComment.setText(asMeasurement.getComment());

				if (isAS50Record) {
					etExerciseTime.setText(strTime);
					etIntensiveSteps.setText(String.valueOf(asMeasurement.getTotalStepsRun()));
					etIntensiveDuration.setText(Utilities.convertMinutesIntoTime(asMeasurement.getTotalIntensiveDuration() / 60, true));
				}

				disableTextFields(asMeasurement.getDeviceId());
				// onViewCreated calls this only for a master with a non-zero deviceId, so the
				// date, duration and step fields end up disabled. Saving then changes only the
				// comment, in updateASMeasurement's else branch.
				if(asMeasurement.getDeviceId()==0){
					etMeasurementDate.setEnabled(true);
					etExerciseTime.setEnabled(true);
					etNormalDuration.setEnabled(true);
					etNormalSteps.setEnabled(true);
					etIntensiveSteps.setEnabled(true);
					etIntensiveDuration.setEnabled(true);
				}else{
					etMeasurementDate.setEnabled(false);
					etExerciseTime.setEnabled(false);
					etNormalDuration.setEnabled(false);
					etNormalSteps.setEnabled(false);
					etIntensiveSteps.setEnabled(false);
					etIntensiveDuration.setEnabled(false);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getMeasurementDetails()", e);
			log.error(TAG + " --> getMeasurementDetails() - ",e);
		}
	}

	/**
	 * A deviceId above 0 disables the step and duration pair for the current mode, non-AS50 normal
	 * or AS50 intensive, while 0 or a negative id enables them. The date and comment are enabled
	 * either way.
	 */
	private void disableTextFields(int deviceId) {
		if (deviceId > 0) {

			etMeasurementDate.setEnabled(true);
			if (!isAS50Record){
				etNormalDuration.setEnabled(false);
				etNormalSteps.setEnabled(false);
			}else{
				etIntensiveSteps.setEnabled(false);
				etIntensiveDuration.setEnabled(false);
			}
			etComment.setEnabled(true);

		} else {
			etMeasurementDate.setEnabled(true);
			if (!isAS50Record) {
				etNormalDuration.setEnabled(true);
				etNormalSteps.setEnabled(true);
			}else{
				etIntensiveSteps.setEnabled(true);
				etIntensiveDuration.setEnabled(true);
			}
			etComment.setEnabled(true);
		}
	}


	private int insertASMeasurement() {
		ASMeasurementDetail details = new ASMeasurementDetail();
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		try {
			// The record is stored at midnight of the entered date, so measurements on the same
			// day share one date value.
			Date strDate = sdf.parse(etMeasurementDate.getText().toString());
				Calendar cal = Calendar.getInstance();
				cal.setTime(strDate);
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
				Date date = cal.getTime();
			SimpleDateFormat timeSDF;
			timeSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			String strMeasurementDate = timeSDF.format(date);
			// Digits and colons are not pattern letters, so this pattern always writes the literal
			// time 12:00:00 after the date.
			SimpleDateFormat defaultTimeSDF = new SimpleDateFormat("yyyy-MM-dd 12:00:00",Locale.getDefault());
			// Normal duration is the "HH:mm" the pickers wrote into etNormalDuration, as in
			// updateASMeasurement.
			int normalDuration = Utilities.convertTimeIntoMinutes(etNormalDuration.getText().toString());
			String comment = etComment.getText().toString();

			details.setUserId(Constants.USER_ID);
			details.setMeasurementDate(strMeasurementDate);
			details.setMeasurementTime(defaultTimeSDF.format(date));
			// Minutes from the "HH:mm" field are stored as seconds, e.g. "01:30" gives 90*60 =
			// 5400.
			details.setNormalDuration(normalDuration*60);
			details.setStepWalked(Integer.parseInt(etNormalSteps.getText().toString()));
			details.setComment(comment);
			details.setIncludeInGraph(true);
			details.setIsAddedManually(true);
			details.setIsUpdatedManually(true);
			// deviceId 0 with both manual flags set is the marker onViewCreated and
			// updateASMeasurement use to treat the row as manual on later edits.
			details.setDeviceId(0);
			details.setIsDeleted(false);

			insertedMeasurementId = activitySensorDataHelper.insertASMeasurementDetailManually(details,false);
			Log.d(TAG, "InsertedId : " + insertedMeasurementId);
			// Averages are recalculated only for the single entered day, in "yyyy-MM-dd" form.
			if(insertedMeasurementId>0){
				String enteredDate = etMeasurementDate.getText().toString();
				Date measurementDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(enteredDate);
				String databaseFormatDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(measurementDate);
				activitySensorDataHelper.reCalculateAverages(Constants.USER_ID, databaseFormatDate, databaseFormatDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(TAG + " -- insertASMeasurement --> " + e.getMessage());
		}
		// UserOperationTask treats a value above 0 as success and passes it to
		// getActivityMeasurementByASMeasurementID. After an exception, the field's earlier value
		// is returned, which is 0 on the first attempt.
		return insertedMeasurementId;
	}




	private int updateASMeasurement() {
		dateModified = false;
		int counter = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		ASMeasurement asMmt = activitySensorDataHelper.selectASMeasurementByMeasurementId(activityMeasurementDetailsId);
		// Manual records (deviceId 0) rewrite their detail row; device records only take the new
		// comment on the master.
		if(asMmt.getDeviceId()==0){
			try {
				ASMeasurementDetail details = activitySensorDataHelper.selectASMeasurementDetailByMeasurementId(activityMeasurementDetailsId);
				// Returning 0 makes onPostExecute show the duplicate-record message.
				if (details == null)
					return counter;
				String strOldMeasurementDate = details.getMeasurementDate();
				details.getMeasurementTime();
				// The stored revision is read and written back unchanged.
				int revision = details.getRevision();

			
				Date strDate = sdf.parse(etMeasurementDate.getText().toString());
			
					Calendar cal = Calendar.getInstance();
					cal.setTime(strDate);
					cal.set(Calendar.HOUR_OF_DAY, 0);
					cal.set(Calendar.MINUTE, 0);
					cal.set(Calendar.SECOND, 0);
					Date date = cal.getTime();
				SimpleDateFormat timeSDF;

				timeSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
				String strMeasurementDate = timeSDF.format(date);
				int steps = Integer.parseInt(etNormalSteps.getText().toString());
				int normalDuration = Utilities.convertTimeIntoMinutes(etNormalDuration.getText().toString());
				String comment = etComment.getText().toString();
			

				details.setUserId(Constants.USER_ID);
				details.setMeasurementDate(strMeasurementDate);
				// The time starts at midnight of the new date, and only AS50 mode overwrites it
				// with the entered exercise time below.
				details.setMeasurementTime(strMeasurementDate);
				details.setNormalDuration(normalDuration * 60);
				details.setStepWalked(steps);
				details.setComment(comment);
				details.setRevision(revision);
				details.setASMeasurementId(asMeasurementId);
				
				if (isAS50Record) {
					String strTime = etExerciseTime.getText().toString();
					// In 12-hour mode the AM/PM symbols are replaced with meridianFormat, so text
					// written by setCurrentTime parses back. For example, "03:15 " followed by
					// meridianFormat[1] gives hour 15.
					if (Constants.TIME_FORMAT.equals("12-hours")) {
						sdf = new SimpleDateFormat("hh:mm a",Locale.getDefault());
						DateFormatSymbols symbols = new DateFormatSymbols(
								Locale.getDefault());
						symbols.setAmPmStrings(meridianFormat);
						sdf.setDateFormatSymbols(symbols);
					} else {
						sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
					}
					// In 24-hour mode setCurrentTime leaves a trailing space;
					// DateFormat.parse(String) stops after the pattern and ignores the extra text.
					Date date2 = sdf.parse(strTime);
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(date2);
					cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
					cal.set(Calendar.MINUTE,cal2.get(Calendar.MINUTE));
					Date date3 = cal.getTime();
					SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
					String strMeasurementTime = outFormat.format(date3);
					details.setMeasurementTime(strMeasurementTime);
					details.setIntensiveDuration(Utilities.convertTimeIntoMinutes(etIntensiveDuration.getText().toString()) * 60);
					details.setStepRun(Integer.parseInt(etIntensiveSteps.getText().toString()));
				}
				// Compares the old stored date with the new midnight value, so any change of day
				// sets dateModified.
				dateModified = isDateMeasurementModified(strOldMeasurementDate,strMeasurementDate);

				// The helper's return value serves both as the success count and, when the date
				// changed, as the master id the task reloads.
				counter = activitySensorDataHelper.updateASMeasurementDetailManually(details,dateModified);
				newMasterMeasurementId = counter;


				Log.d(TAG, "Counter : " + counter);
				if(counter>0){
					String enteredDate = etMeasurementDate.getText().toString();
					Date measurementDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(enteredDate);
					String databaseFormatDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(measurementDate);
					// The recalculation range runs from the old stored date to the newly entered
					// day, so both days get refreshed.
					activitySensorDataHelper.reCalculateAverages(Constants.USER_ID, strOldMeasurementDate, databaseFormatDate);
				}
			} catch (Exception e) {
				e.printStackTrace();
				log.error(TAG + " -- updateASMeasurement --> " + e.getMessage());
			}
		}else{
			// The device branch echoes the master's own id and writes only the comment.
			newMasterMeasurementId = asMmt.getASMeasurementId();
			asMmt.setComment(etComment.getText().toString());
			counter= activitySensorDataHelper.updateASMeasurement(asMmt);
		}
		return counter;
	}

	
	private void deleteASMeasurement() {
		ASMeasurement asMmt = activitySensorDataHelper.selectASMeasurementByMeasurementId(activityMeasurementDetailsId);
		// A manual record is deleted through a detail built from the ids and sources captured at
		// load time.
		if(asMmt.getDeviceId()==0){
			ASMeasurementDetail details = new ASMeasurementDetail();
			try {
				details.setASMeasurementDetailId(activityMeasurementDetailsId);
				details.setASMeasurementId(asMeasurementId);
				details.setSource(mDetailsSource);
				details.setASMeasurementSource(measurementSource);
				
				activitySensorDataHelper.deleteASMeasurementDetail(details);

			} catch (Exception e) {
				e.printStackTrace();
				log.error(TAG + " -- deleteMeasurement --> " + e.getMessage());
			}
		}else{
			// For a device record, the detail list is read before the master row is deleted, and
			// each detail is then removed with the device-specific delete.
			ArrayList<ASMeasurementDetail> asMeasurementDetails = activitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(asMmt.getASMeasurementId());
			activitySensorDataHelper.deleteASMeasurement(asMmt);
			
			for(ASMeasurementDetail asMD : asMeasurementDetails){
				activitySensorDataHelper.deleteASMeasurementDetailReceivedFromDevice(asMD);
			}	
		}
	}

	private void deleteMeasurement() {
		Utilities.setLocale(Constants.LANGUAGE, getActivity().getApplicationContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
		// The confirmation is not cancelable, so the user must answer Yes or No.
		builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
				.setCancelable(false)
				.setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialogParam,
												int id) {
								// false selects UserOperationTask's delete branch, and the graph
								// and gauge flags are raised when Yes is tapped.
								new UserOperationTask()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												false);
								Constants.isActivityGraphNeedToUpdate = true;
								Constants.UPDATE_ACTIVITY_GUAGE = true;
								Constants.isActivityRecordAddedOrUpdated = true;
							}
						})
				.setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Parses both texts as "yyyy-MM-dd HH:mm:ss" and compares milliseconds. If either fails to
	 * parse, the null date throws at getTime, and updateASMeasurement's catch leaves its counter
	 * at 0.
	 */
	private boolean isDateMeasurementModified(String strOldDate,String strNewDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());  
		Date startDate = null, endDate = null;
		try {
			startDate = format.parse(strOldDate);
			endDate = format.parse(strNewDate);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(startDate.getTime() != endDate.getTime()) {
			return true;
		} else{
			return false;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1009
				&& resultCode == Activity.RESULT_OK) {
			data.getExtras();

		} else if (requestCode == 1010
				&& resultCode == Activity.RESULT_OK) {
			data.getExtras();

		
		}
	}

	
	private void insertMedicationRef(){
		// Starts source numbering at the current maximum reference value, so refId 7 with two
		// medications uses record numbers 7 and 8.
		int refId = medicationDataHelper.getMedicationRefMaxValue();
		Date now = new Date();
		// createdDate is local time and globaltime is the same instant in UTC; every row in one
		// call shares both values.
		String createdDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault()).format(now);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.getDefault());
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		String globaltime = df.format(now);
		for(int i=0;i<medicationData.size();i++){
			Medication medication = medicationData.get(i);
			com.obbetia.connect.healthmanager.core.json.Medication objMedication = new com.obbetia.connect.healthmanager.core.json.Medication();
				objMedication.setMedicationId(medication.getMedicationId());
			// Edit mode links each row to the loaded detail id, and add mode links it to the id
			// the insert returned.
			if(isUpdateRecord){
				objMedication.setASMeasurementDetailID(activityMeasurementDetailsId);
			}else{
				objMedication.setASMeasurementDetailID(insertedMeasurementId);
			}
			String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +"MMR" + Utilities.getRecordNumber(refId+i);
			objMedication.setUserId(Constants.USER_ID);
			objMedication.setDose(medication.getDoseValue());
			objMedication.setDoseUnit(medication.getDoseUnit());
			objMedication.setHowOftenTaken(medication.getHowOftenTaken());
			objMedication.setCreatedDate(createdDate);
			objMedication.setGlobalTime(globaltime);
			objMedication.setRevision(0);
			objMedication.setSource(source);

			
			// The id returned for each inserted reference row is passed straight to
			// manageMedicationRefHistory.
			int masterId = activitySensorDataHelper.insertMedicationRefRecord(objMedication);
			activitySensorDataHelper. manageMedicationRefHistory(masterId);
				
		}
	}
	
	/**
	 * Splits "HH:mm" or "hh:mm a" at the first colon and the first space. A PM suffix adds 12 via
	 * mHourDifference unless the hour is 12, e.g. "03:15 PM" gives hour "03" and difference 12. A
	 * "12 ... AM" text gives hour "0" and difference 0.
	 */
	private void show24HourTimePicker(String time) {
		// The text must contain a colon, or substring throws. A time without a space, such as
		// 24-hour text, gets an empty meridian and minutes running to the end.
		String strTime = etExerciseTime.getText().toString();
		int idx = strTime.indexOf(":");
		int meridianIdx = strTime.indexOf(" ");
		if (meridianIdx == -1) {
			meridianIdx = strTime.length();
			mMeridian = "";
		} else {
			mMeridian = strTime.substring(meridianIdx + 1);
		}

		mHr = strTime.substring(0, idx);
		mMin = strTime.substring(idx + 1, meridianIdx);

		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = "" + (Integer.parseInt(mHr) - 12);
		} else {
			mHourDifference = 0;
		}

		Bundle args = new Bundle();
		args.putString("Hour", mHr);
		args.putString("Minute", mMin);
		args.putInt("HourDifference", mHourDifference);
		// True only when compareDate returns 0 for the entered date.
		args.putBoolean("isMaxTimeLimitSet", isMaxTimeLimitSet());

		DialogFragment newFragment = TimePickerFragment.newInstance(
				etExerciseTime, "start");
		newFragment.setArguments(args);
		// The picker reports back through onTimeSet(int, int), which formats the result with
		// setCurrentTime.
		newFragment.show(getFragmentManager(), "timePicker");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Recreates any helper that is null before callbacks such as onDateSet or the task use it.
		if (commonDataHelper == null)
			commonDataHelper = new CommonDataHelper(getActivity().getApplicationContext());
		if (activitySensorDataHelper == null)
			activitySensorDataHelper = new ActivitySensorDataHelper(getActivity().getApplicationContext());
		if (medicationDataHelper == null)
			medicationDataHelper = new MedicationDataHelper(getActivity().getApplicationContext());
	}

	@Override
	public void onDateCancel() {
		try {
			// Undoes the changeLocale(true) made when the date picker opened.
			commonDataHelper.changeLocale(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDateSet(int year, int month, int day) {
		try {
			// Changes the calendar set up by showDatePicker, so its time part is kept and only the
			// day changes.
			dateTimeCalendar.set(Calendar.YEAR, year);
			dateTimeCalendar.set(Calendar.MONTH, month);
			dateTimeCalendar.set(Calendar.DATE, day);
			SimpleDateFormat dateSDF = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
			String strDate = dateSDF.format(dateTimeCalendar.getTime());
			etMeasurementDate.setText(strDate);
			// Re-checks the exercise time against the new date before the locale is restored. An
			// exception earlier in this block skips changeLocale(false) and is only printed.
			checkCurrentDate();
			commonDataHelper.changeLocale(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimeSet(int hourOfDay, int minute) {
		// Called by TimePickerFragment for the exercise-time field.
		setCurrentTime(hourOfDay, minute);
	}

	@Override
			public void onTimeSet(int hourOfDay, int minute, boolean isTwentyFourhour) {
		// Called by the AS80 duration picker. It pads both parts to two digits, e.g. hour 1 and
		// minute 5 give "01:05", and writes the result to both etNormalDuration and
		// mTotalExerciseTime.
		StringBuilder strTime = new StringBuilder();
		String hourValue = String.valueOf(hourOfDay);
		String minuteValue = String.valueOf(minute);
		if (hourValue.length() != 2) {
			hourValue = "0" + hourValue;
		}
		if (minuteValue.length() != 2) {
			minuteValue = "0" + minuteValue;
		}
		 mTotalExerciseTime = strTime.append(hourValue).append(":").append(minuteValue).toString();
		etNormalDuration.setText(mTotalExerciseTime);
	}

	private void checkCurrentDate() {
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		// Splits the exercise time the same way show24HourTimePicker does: "03:15 " followed by
		// meridianFormat[1] gives hour 3 with difference 12, and a 12 with meridianFormat[0]
		// becomes hour 0.
		String strTime = etExerciseTime.getText().toString();

		int idx = strTime.indexOf(":");
		int meridianIdx = strTime.indexOf(" ");
		if (meridianIdx == -1) {
			meridianIdx = strTime.length();
			mMeridian = "";
		} else {
			mMeridian = strTime.substring(meridianIdx + 1);
		}

		mHr = strTime.substring(0, idx);
		mMin = strTime.substring(idx + 1, meridianIdx);

		if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
			mHourDifference = 12;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[1])) {
			mHourDifference = 0;
		} else if (mHr.equals("12") && mMeridian.equals(meridianFormat[0])) {
			mHourDifference = 0;
			mHr = "" + (Integer.parseInt(mHr) - 12);
		} else
			mHourDifference = 0;

		Calendar cal = Calendar.getInstance();

		try {
			// If the date fails to parse, the calendar keeps today's date and only the time is
			// applied.
			cal.setTime(sdf.parse(etMeasurementDate.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (Constants.TIME_FORMAT.equals("24-hours")) {
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHr));
		} else {
			// 12-hour text adds mHourDifference, so 3 with difference 12 becomes 15; 24-hour text
			// uses the hour as written.
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(mHr)+ mHourDifference);
		}

		cal.set(Calendar.MINUTE, Integer.parseInt(mMin));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// Compare time if greater than current time set current time
		int compare = com.obbetia.connect.healthmanager.core.util.Utilities.compareTime(cal.getTime());
		if (compare > 0) {
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			int mins = c.get(Calendar.MINUTE);
			setCurrentTime(hour, mins);
		}
	}

	private boolean isMaxTimeLimitSet() {
		SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		try {
			// A date that fails to parse returns false.
			Date date = sdf.parse(etMeasurementDate.getText().toString());
			int compare = com.obbetia.connect.healthmanager.core.util.Utilities.compareDate(date);
			if (compare == 0) {
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void setCurrentTime(int hourOfDay, int minute) {
		mHr = "" + hourOfDay;
		mMin = "" + minute;
		if (mHr.length() != 2)
			mHr = "0" + mHr;
		if (mMin.length() != 2)
			mMin = "0" + mMin;
		if (Constants.TIME_FORMAT.equals("24-hours")) {
			// The trailing space makes later splits at indexOf(" ") find an empty meridian, so
			// 24-hour text parses like 12-hour text.
			etExerciseTime.setText(mHr + ":" + mMin + " ");

		} else {
			mMeridian = "";
			// 13 to 23 subtract 12 and take meridianFormat[1]. 0 becomes 12 with
			// meridianFormat[0], 12 stays with meridianFormat[1], and 1 to 11 take
			// meridianFormat[0]. For example, 15 and 7 give "03:07 " followed by
			// meridianFormat[1].
			if (hourOfDay > 12) {
				hourOfDay = hourOfDay - 12;
				mMeridian = meridianFormat[1];
			} else if (hourOfDay == 0) {
				hourOfDay = hourOfDay + 12;
				mMeridian = meridianFormat[0];
			} else if (hourOfDay == 12) {
				mMeridian = meridianFormat[1];
			} else {
				mMeridian = meridianFormat[0];
			}
			mHr = "" + hourOfDay;
			mMin = "" + minute;
			if (mHr.length() != 2)
				mHr = "0" + mHr;
			if (mMin.length() != 2)
				mMin = "0" + mMin;
			etExerciseTime.setText(mHr + ":" + mMin + " " + mMeridian);

		}
	}

	/**
	 * Hours run 0 to 23 and minutes 0 to 59, the array index equalling the value. The change
	 * listeners write etNormalDuration as soon as a wheel moves; Set also copies the selection
	 * into mTotalExerciseTime.
	 */
	private void showTimePickerDialog() {
		alertDialog = new Dialog(getActivity(),com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(com.obbetia.connect.healthmanager.data.R.layout.time_picker_dialog);
		alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		Button set = (Button) alertDialog.findViewById(R.id.buttonSet);
		Button cancel = (Button) alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
		final NumberPicker hourPicker = (NumberPicker) alertDialog.findViewById(R.id.hour_picker);
		final NumberPicker minutePicker = (NumberPicker) alertDialog.findViewById(R.id.minute_picker);
		ArrayList list = new ArrayList();
		final ArrayList list2 = new ArrayList();
		arrHour2 = new String[24];
		arrMinute2 = new String[60];
		// Kept so Cancel can restore it, because the change listeners overwrite etNormalDuration
		// while the wheels move.
		final String strDuration = etNormalDuration.getText().toString();
		int idx = strDuration.indexOf(":");
		mHr = strDuration.substring(0, idx);
		mMin = strDuration.substring(idx + 1);
		Log.d("mHr", mHr);
		Log.d("mMin", mMin);
		for(int i=0;i<=23;i++){
			String val = String.valueOf(i);
			if(val.length()==1){
				val = "0"+val;
			}
			list.add(val);
			arrHour2[i] = val;
		}
		for(int i=0;i<=59;i++){
			String val = String.valueOf(i);
			if(val.length()==1){
				val = "0"+val;
			}
			list2.add(val);
			arrMinute2[i] = val;
		}
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(arrHour2.length - 1);
		hourPicker.setDisplayedValues(arrHour2);
		hourPicker.setWrapSelectorWheel(false);
		// "01:30" sets hour 1 and minute 30; the text must contain a colon and numeric parts, or
		// parsing throws before the dialog opens.
		hourPicker.setValue(Integer.parseInt(mHr));
		hourPicker.setOnValueChangedListener(hourPickerChange);
		// Seeded from the wheels so Set reproduces the starting value when neither wheel is moved.
		selectedHour = hourPicker.getValue();
		minutePicker.setMinValue(0);
		minutePicker.setMaxValue(arrMinute2.length - 1);
		minutePicker.setDisplayedValues(arrMinute2);
		minutePicker.setWrapSelectorWheel(false);
		minutePicker.setValue(Integer.parseInt(mMin));
		minutePicker.setOnValueChangedListener(minutePickerChange);
		selectedMinute = minutePicker.getValue();
		set.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// etNormalDuration already holds this text from the listeners; Set copies it into
				// mTotalExerciseTime.
				mTotalExerciseTime = arrHour2[selectedHour]
						+ ":"
						+ arrMinute2[selectedMinute];
				alertDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				etNormalDuration.setText(strDuration);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	/**
	 * Rebuilt on each showTimePickerDialog call with index equal to value, e.g. arrHour2[5] is
	 * "05".
	 */
	String[] arrHour2 = new String[24];
	String[] arrMinute2 = new String[60];
	/**
	 * Rebuilds the duration from the new hour and the current selectedMinute, and the minute
	 * listener does the reverse, so the field always shows both wheels.
	 */
	private final NumberPicker.OnValueChangeListener hourPickerChange =
			new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(
						NumberPicker picker,
						int oldVal,
						int newVal){
					selectedHour = newVal;
					String str = arrHour2[newVal];
					etNormalDuration.setText(str+":"+arrMinute2[selectedMinute]);
				}
			};

	private final NumberPicker.OnValueChangeListener minutePickerChange =
			new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(
						NumberPicker picker,
						int oldVal,
						int newVal){
					selectedMinute = newVal;
					String str = arrMinute2[newVal];
					etNormalDuration.setText(arrHour2[selectedHour]+":"+str);
				}
			};
	/**
	 * The single Boolean parameter picks the work: true inserts or updates and false deletes.
	 * doInBackground returns it unchanged so onPostExecute picks the matching result branch.
	 */
	private class UserOperationTask extends AsyncTask<Boolean, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The progress dialog is a shared instance; it is shown only when it is neither
			// visible nor flagged as showing, so a second task does not show it again.
			if (progressDialog == null)
				progressDialog = GIFHorizontalProgressDialog.getInstance();
			if (!progressDialog.isVisible()) {
				if (!GIFHorizontalProgressDialog.isShowing) {
					progressDialog.setMessage(getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
					progressDialog.setCancelable(false); // make dialog not
															// cancelable
					progressDialog.show(getActivity().getFragmentManager(), TAG);
				}
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			boolean isInsertUpdate = params[0];

			if (isInsertUpdate) {
				if (!isUpdateRecord) {
					try {
						// The insert's return value doubles as the master id used to reload the
						// record for the result intent.
						mInsertUpdateCounter = insertASMeasurement();
						if (mInsertUpdateCounter > 0) {
							asMeasurement = activitySensorDataHelper.getActivityMeasurementByASMeasurementID(mInsertUpdateCounter);
						}
						Constants.isActivityGraphNeedToUpdate = true;
						Constants.UPDATE_ACTIVITY_GUAGE = true;
						Constants.isActivityRecordAddedOrUpdated = true;
					} catch (Exception e) {
						Log.e(TAG, "UserOperationTask : Insert Record",e);
						log.error("UserOperationTask : Insert Record",e);
					}
				} else if (isUpdateRecord) {
					mInsertUpdateCounter = updateASMeasurement();
					// After a date change the master is reloaded by the id updateASMeasurement got
					// back; otherwise it is reloaded by the "measurementId" argument.
					if (mInsertUpdateCounter > 0 && dateModified){
						asMeasurement = activitySensorDataHelper. getActivityMeasurementByASMeasurementID(newMasterMeasurementId);
					}else if(mInsertUpdateCounter>0){
						asMeasurement = activitySensorDataHelper. getActivityMeasurementByASMeasurementID(measuremntId);
					}
					Constants.isActivityGraphNeedToUpdate = true;
					Constants.UPDATE_ACTIVITY_GUAGE = true;
					Constants.isActivityRecordAddedOrUpdated = true;
				}

			} else {
				try {
					// Deletes the measurement rows, then the medication references keyed by the
					// detail id, then recalculates averages for the entered day.
					deleteASMeasurement();
					activitySensorDataHelper.deleteMedicationRef(activityMeasurementDetailsId);
					String enteredDate = etMeasurementDate.getText().toString();
					Date measurementDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(enteredDate);
					String databaseFormatDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(measurementDate);
					activitySensorDataHelper.reCalculateAverages(Constants.USER_ID, databaseFormatDate, databaseFormatDate);
				} catch (Exception e) {
					Log.e(TAG, "UserOperationTask : Delete Record " + e);
					log.error(TAG,"UserOperationTask : Delete Record" ,e);
				}
			}

			return isInsertUpdate;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isVisible())
				progressDialog.dismiss();
			if (result) {
				// A counter of 0 keeps the dialog open and shows the duplicate-record message, so
				// the user can change the entry.
				if (mInsertUpdateCounter > 0) {
					Intent intent = new Intent();
					intent.putExtra("operation","Update");
					intent.putExtra("id",asMeasurementId);
					intent.putExtra("CurrentASMeasurement", asMeasurement);
					intent.putExtra("dataListPositionActivity", itemPosition);
					intent.putExtra("currentPosition", getActivity().getIntent().getIntExtra("currentPosition", 0));
					intent.putExtra("date",etMeasurementDate.getText().toString());
					// Both inserts and updates report "Update" with result code 1020 to the
					// fragment and request code set as this dialog's target, and the dialog closes
					// only after that call.
					getTargetFragment().onActivityResult(getTargetRequestCode(),1020, intent);
					getDialog().dismiss();
				} else {
					showError(getString(com.obbetia.connect.healthmanager.core.R.string.DuplicateRecord));
				}
			} else {
				// The delete result omits "CurrentASMeasurement" and otherwise carries the same
				// keys as an update.
				Intent intent = new Intent();
				intent.putExtra("operation","Delete");
				intent.putExtra("id",asMeasurementId);
				intent.putExtra("dataListPositionActivity", itemPosition);
				intent.putExtra("currentPosition", getActivity().getIntent().getIntExtra("currentPosition", 0));
				intent.putExtra("date",etMeasurementDate.getText().toString());
				getTargetFragment().onActivityResult(getTargetRequestCode(),1020, intent);
				getDialog().dismiss();
			}
		}
	}

}
