/*
 * Lets the user add a new temperature reading, or edit or delete an existing one, inside a dialog
 * fragment that reports its result to its target fragment. onViewCreated wires the views and reads
 * the arguments: in edit mode it loads the record given by "id" through setMeasurementValuses,
 * otherwise setDefaultValues fills in the current date, time and a default value. Both of these
 * fill meridianFormat, which the later time parsing and formatting depend on. The value is picked
 * in a two-wheel NumberPicker dialog that writes the userTemperature field, and insertMeasurement
 * saves that field rather than the text box. Saves and deletes queue a sync entry, recalculate
 * averages for the affected days, raise static Constants flags and dismiss the dialog.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.controls.TimePickerFragment;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Takes clicks for its own views and callbacks from the date and time picker fragments it opens;
 * onDateSet depends on dateTimeCalendar, which only showDatePicker sets up.
 */
public class TemperatureUpdateData extends DialogFragment implements View.OnClickListener, OnDateCancelListener, OnTimeSetListener, OnDateSetListener {
    private static final String TAG = TemperatureUpdateData.class.getSimpleName();
    private static final int START_Fahrenheit = 90;
    private static final int END_Fahrenheit = 110;
    private final Logger log = LoggerFactory.getLogger(TemperatureUpdateData.class);
    private TextView tvDate, tvMedicationLink, tvManualMeasurement;
    /**
     * Screen id one above TemperatureFragmentNew.TAG_ID, passed to
     * ApplicationMgmt.setTrackerScreenName when the view is created.
     */
    public static final int TAG_ID = TemperatureFragmentNew.TAG_ID + 1;
    /**
     * Argument key whose true value turns on edit mode; the result intent in insertMeasurement
     * uses the same literal key and always sends false.
     */
    public static String IS_UPDATE = "isUpdatedRecord";
    private boolean isUpdateRecord = false;
    private EditText etTemperatureDate, etTemperatureStartDate;
    private EditText etTemperatureValue, etTemperatureComment;
    private EditText etTemperatureMedication;
    private TextView tvTemperatureCelsius;
    private Dialog alertDialog;
    Context context;
    private TextView tvCancel;
    /**
     * Holds the return value of updateTMMeasurement or insertTempratureMeasurement. After an
     * insert it serves as the new row id for the sync queue, the medication references and the
     * returned measurement, and -1 means a duplicate. The delete paths reload the record only when
     * it is above zero, which happens only after a save in this dialog.
     */
    public int insertOrUpdateDataCount;
    private View btnUpdate;
    private Button btnDelete;
    /**
     * Comes from the "id" argument and is read in both modes, because insertMeasurement always
     * loads previousMeasurement with it.
     */
    private int TmMeasurementId;
    private CommonDataHelper commonDataHelper;
    private MedicationDataHelper medicationDataHelper;
    private int insertedRecordId;
    private Calendar dateTimeCalendar;
    /**
     * Medications linked to the reading: loaded from the database in edit mode or replaced by
     * onActivityResult, then attached to the saved measurement and written row by row by
     * insertMedicationRef.
     */
    private ArrayList<Medication> medicationData = new ArrayList<Medication>();
    private TemperatureMeasurements tmMeasurement;
    private String measurementDate;
    private SimpleDateFormat dateFormat;
    private Calendar dateAndTime;
    public TemperatureDataHelper tmDataHelper;
    private String mHr;
    private int mHourDifference;
    private String mMin;
    private String mMeridian;
    /**
     * AM/PM labels from the time_ampm resource array, with index 0 for morning hours and index 1
     * for noon and later (see onTimeSet). It stays null until setMeasurementValuses or
     * setDefaultValues runs.
     */
    private String[] meridianFormat;
    /**
     * Marks which time field a time-picker result belongs to; onTimeSet writes the start field
     * only while this is "start", which onClick sets just before opening the picker.
     */
    public String date = "";
    /**
     * The value that is actually saved. It is set from the defaults, from the loaded record
     * rounded to one decimal, or by the picker's Set button, and it also seeds the picker wheels.
     */
    private float userTemperature = 0;
    /**
     * One digit after the decimal point, used to show the picked value in the text box.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private boolean isFromCategory = false;
	RadioGroup rdGroupTempMode;
	RadioButton rdTempEareMode,rdForHeadMode,rdObjectMode;
	/**
	 * Stored as the measurement type: 1 when rdForHeadMode is checked, 2 for rdTempEareMode and 3
	 * for any other id. Mode 3 widens the picker ranges.
	 */
	private int SelectedModeTempreture=1;

	/**
	 * Only "title" goes into the arguments. The IS_UPDATE check then reads false and
	 * getInt("orientation") reads 0, so an instance made here opens in add mode and asks for
	 * portrait.
	 */
	static TemperatureUpdateData newInstance(String title) {
		TemperatureUpdateData f = new TemperatureUpdateData();

		Bundle args = new Bundle();
		args.putString("title", title);
		f.setArguments(args);

		return f;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.temperature_dialog_update_data, container);
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Sets the tracker screen name from TAG_ID before any view work.
        ApplicationMgmt.setTrackerScreenName(TAG_ID);

        // The activity captured here serves later as the context for the data helpers, the alert
        // dialogs and the sync-queue calls.
        context = getActivity();
        tmDataHelper = new TemperatureDataHelper(context);
        medicationDataHelper = new MedicationDataHelper(context);
        etTemperatureDate = (EditText) view.findViewById(R.id.etTemperatureDateUpdate);
        etTemperatureStartDate = (EditText) view.findViewById(R.id.etTemperatureStartDateUpdate);
        etTemperatureValue = (EditText) view.findViewById(R.id.etTemperatureUpdate);
        etTemperatureComment = (EditText) view.findViewById(R.id.etTemperatureCommentUpdate);
        etTemperatureMedication = (EditText) view.findViewById(R.id.etTemperatureMedication);
        tvTemperatureCelsius = (TextView) view.findViewById(R.id.txtTemperatureCelsius);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        btnDelete = (Button) view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        tvManualMeasurement = (TextView) view.findViewById(R.id.tvManualMeasurement);
        tvMedicationLink = (TextView) view.findViewById(R.id.tvMedicationLink);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        // Appends a superscript asterisk to the date label so it reads as required.
        tvDate.setText(Html.fromHtml(tvDate.getText().toString() + "<sup>&nbsp;*</sup>"));

		rdGroupTempMode = (RadioGroup) view.findViewById(R.id.rdGroupTempMode);
		rdTempEareMode = (RadioButton) view.findViewById(R.id.rdTempEareMode);
		rdForHeadMode = (RadioButton) view.findViewById(R.id.rdForHeadMode);
		rdObjectMode = (RadioButton) view.findViewById(R.id.rdObjectMode);

		// Keeps SelectedModeTempreture in step with the radio group. Checking a button in code, as
		// setMeasurementValuses and setDefaultValues do, fires this listener too.
		rdGroupTempMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int btnId) {
				if (btnId == R.id.rdForHeadMode) {
					SelectedModeTempreture = 1;
				} else if (btnId == R.id.rdTempEareMode) {
					SelectedModeTempreture = 2;
				} else {
					SelectedModeTempreture = 3;
				}

			}
		});

        tvMedicationLink.setOnClickListener(this);
        etTemperatureDate.setOnClickListener(this);
        etTemperatureStartDate.setOnClickListener(this);
        etTemperatureValue.setOnClickListener(this);
        // The medication field is display only; its text is filled from the list returned to
        // onActivityResult.
        etTemperatureMedication.setEnabled(false);
        btnUpdate.setOnClickListener(this);
        Bundle arguments = getArguments();
        // Without any arguments neither setDefaultValues nor setMeasurementValuses runs, so the
        // fields keep their layout text and meridianFormat stays null.
        if (arguments != null) {
            // A missing key reads as 0 and gives portrait; any value other than 0 or 1 leaves the
            // requested orientation untouched.
            int orientation = arguments.getInt("orientation");
            isUpdateRecord = arguments.getBoolean(IS_UPDATE, false);
            TmMeasurementId = arguments.getInt("id");
            if (orientation == 0) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation == 1) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }

            if (isUpdateRecord) {
                if (arguments != null && arguments.containsKey(IS_UPDATE)) {
                    tvManualMeasurement.setText(getResources().getString(R.string.tempreture_overview));
                    // Loads the linked medications by id so that a later save writes them back
                    // with the measurement.
                    medicationData = tmDataHelper.getMedicationName(TmMeasurementId);
                    btnDelete.setVisibility(View.VISIBLE);
                    tmMeasurement = tmDataHelper.getTMMeasurementById(TmMeasurementId);
                    // Readings that were not added manually keep their value: the disabled field
                    // gets no clicks, so the picker never opens for them.
                    if (!tmMeasurement.isAddedManually()) {
                        etTemperatureValue.setEnabled(false);
                    }
                    setMeasurementValuses(tmMeasurement);
                } else {
                    setDefaultValues();
                    tvManualMeasurement.setText(getResources().getString(R.string.tempreture_overview));
                }
            } else {
                setDefaultValues();
                tvManualMeasurement.setText(getResources().getString(R.string.tempreture_overview));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sends each click to its handler by view id; ids this class did not register fall into
        // the default and do nothing.
        switch (v.getId()) {
            case R.id.btnDelete:
                deleteMeasurment();
                break;
            case R.id.btnUpdate:
                try {
                    insertMeasurement();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.etTemperatureDateUpdate:
                showDatePicker();
                break;
            case R.id.etTemperatureStartDateUpdate:
                // Marks the start field as the target before the time picker opens, because
                // onTimeSet only writes when this marker is "start".
                date = "start";
                setTimeFromDialog(etTemperatureStartDate);
                break;
            case R.id.etTemperatureUpdate:
                showTemperatureDialog();
                break;
            case R.id.tvCancel:
				// Closes without saving; userTemperature and the other fields are dropped with the
				// dialog.
				getDialog().dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Asks for confirmation, then on Yes deletes the reading, queues it for sync, recalculates
     * that day's averages, raises the refresh flags and hands result code 1024 with
     * DeletedRecordId to the target fragment. It relies on tmMeasurement, which only edit mode
     * loads, and the delete button is made visible only there.
     */
    private void deleteMeasurment() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
        builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
        .setCancelable(false)
        .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tmDataHelper.deleteMeasurement(tmMeasurement.getTemperatureMeasurementID());
                tmDataHelper.insertIntoSyncQ(tmMeasurement.getTemperatureMeasurementID(), context);
                // After a save in this dialog the stored record is read again, so the day computed
                // below comes from what was written.
                if(insertOrUpdateDataCount>0)
                	tmMeasurement=tmDataHelper.getTMMeasurementById(tmMeasurement.getTemperatureMeasurementID());
                // measurementTime has the form "yyyy-MM-dd HH:mm:ss". getDate parses it and the
                // "yyyy-MM-dd" format keeps only the day, so a reading at 18:05:00 recalculates
                // its own day.
                measurementDate = tmMeasurement.getMeasurementTime().toString();
                dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = getDate(measurementDate);
                measurementDate = dateFormat.format(date);
                // Start and end are the same day, so only the deleted reading's day is
                // recalculated.
                tmDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
                Constants.Temperature_record_delete = true;
                Constants.isTemperatureGraphNeedToUpdate = true;
                Constants.UPDATE_TEMPERATURE_GUAGE = true;
                Constants.isTemepratureRecordAddedOrUpdated = true;
                Intent returnIntent = new Intent();
                returnIntent.putExtra("DeletedRecordId", tmMeasurement.getTemperatureMeasurementID());
				// The result goes directly to the target fragment's onActivityResult, so the
				// caller must have set a target fragment and request code.
				getTargetFragment().onActivityResult(getTargetRequestCode(), 1024, returnIntent);
				getDialog().dismiss();

            }
        }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
        // Set as soon as the confirmation is shown, whether or not the user goes on to confirm.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Error alert with the required-field title; insertMeasurement uses it for an empty value
     * string.
     */
    public void showErrorMessage(String alert_message) {
        AlertDialog.Builder errorMessagebBuilder = new AlertDialog.Builder(context);
        errorMessagebBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Validations_RequireFieldMessage);
        errorMessagebBuilder.setMessage(alert_message);
        errorMessagebBuilder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        errorMessagebBuilder.create().show();
    }

    /**
     * Saves the measurement.
     *
     * @throws ParseException
     */
    private void insertMeasurement() throws ParseException {

        // Builds a measurement from the form and the picked value, then updates the loaded record
        // in edit mode or inserts a new one, and in both cases queues sync, recalculates averages
        // and returns the record to the target fragment. Any exception thrown inside is caught
        // below and shown as an alert, and the dialog stays open.
        try {
			// Loaded in both modes. When it has a MeasurementDate, that day becomes the start of
			// the average recalculation, so a reading moved from one day to another refreshes both
			// days.
			TemperatureMeasurements previousMeasurement=tmDataHelper.getTMMeasurementById(TmMeasurementId);
            TemperatureMeasurements measurements = new TemperatureMeasurements();
			String mandatoryField = getResources().getString(R.string.tempreture_overview);
            String tempreatureDate = etTemperatureDate.getText().toString();
            String tempreatureStartTime = etTemperatureStartDate.getText().toString();
            // The value is taken from userTemperature, not from the text box; String.valueOf on a
            // float gives text such as "38.2".
            String tempreatureValue = String.valueOf(userTemperature);
            Date nowDate = new Date();
            boolean shouldSave = true;
            if (!tempreatureValue.isEmpty()) {
                shouldSave = true;
            } else {
                shouldSave = false;
                showErrorMessage(mandatoryField);
                return;
            }

            String tempreatureComment = etTemperatureComment.getText().toString();
            // The created date is local time as "yyyy-MM-dd HH:mm:ss", while the global time is
            // the same instant in UTC with milliseconds.
            measurements.setCreatedDate(stringFromDate(nowDate, false));
            SimpleDateFormat nedf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            TimeZone timeZone = TimeZone.getTimeZone("UTC");
            nedf.setTimeZone(timeZone);
            String formmatedDate = nedf.format(nowDate);
            measurements.setGlobalTime(formmatedDate);
			measurements.setMeasurementType(SelectedModeTempreture);
            if (medicationData != null) {
            	measurements.setMedicationRefList(medicationData);
			}
            if (tempreatureComment != null && !tempreatureComment.isEmpty()){
            	measurements.setComment(tempreatureComment);
            }
            // METRIC_FORMAT decides which unit the picked number is in, and the other unit is
            // derived from it. A metric 38.2 stores Celsius 38.2 and Fahrenheit 38.2*1.8+32 =
            // 100.76; an imperial 100.0 stores Fahrenheit 100 and Celsius 68/1.8 ≈ 37.78.
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            	measurements.setCelsius(Double.parseDouble(tempreatureValue.split(" ")[0]));
            	double fahrenheit = getFahrenheitFromCelsius(Double.parseDouble(tempreatureValue.split(" ")[0]));
            	measurements.setFahrenheit(fahrenheit);
            }else{
            	measurements.setFahrenheit(Double.parseDouble(tempreatureValue.split(" ")[0]));
            	double celsius = getCelsiusFromFahrenheit(Double.parseDouble(tempreatureValue.split(" ")[0]));
            	measurements.setCelsius(celsius);
            }
          
			// The day comes from the date field in Constants.DATE_FORMAT and the hour and minute
			// come from the start field. setTimeInDate merges them, and seconds end up 0 because
			// neither time pattern has seconds.
			Date date = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault()).parse(tempreatureDate);
			Date dateStartTime = dateFromString(tempreatureStartTime);
			date = setTimeInDate(date, dateStartTime);

            // The same instant is stored twice. A pick of 18:05 gives a measurement time ending
            // "18:05:00" and a measurement date on the same day ending "00:00:00".
            String measurementtime = stringFromDate(date, false);
            measurements.setMeasurementTime(measurementtime);

            String measurementdate = stringFromDate(date, true);
            measurements.setMeasurementDate(measurementdate);

            measurements.setUserId(Constants.USER_ID);
          
            if (shouldSave) {
                Intent returnIntent = new Intent();
                // Copies the new values onto the loaded record so that its id and other stored
                // fields stay as they are; the created date is kept from the stored copy, and the
                // updated date and global time are set to now.
                if (isUpdateRecord) {
                    tmMeasurement.setCelsius(measurements.getCelsius());
                    tmMeasurement.setFahrenheit(measurements.getFahrenheit());
                    tmMeasurement.setComment(measurements.getComment());
                    tmMeasurement.setMeasurementTime(measurements.getMeasurementTime());
                    tmMeasurement.setMeasurementDate(measurements.getMeasurementDate());
                    tmMeasurement.setCreatedDate(previousMeasurement.getCreatedDate());
                    tmMeasurement.setUpdatedDate(stringFromDate(new Date(), false));
                    tmMeasurement.setGlobalTime(getUtcFormat(new Date(), false));
					tmMeasurement.setMeasurementType(measurements.getMeasurementType());

                    tmMeasurement.setIncludeInGraph(true);
                    // The update is addressed by the record's own id, and its return value
                    // replaces insertOrUpdateDataCount, which the delete paths check later.
                    insertOrUpdateDataCount = tmDataHelper.updateTMMeasurement(tmMeasurement, tmMeasurement.getTemperatureMeasurementID());
                    tmDataHelper.insertIntoSyncQ(tmMeasurement.getTemperatureMeasurementID(), context);
                    // measurementDate is already a "yyyy-MM-dd HH:mm:ss" string; parsing and
                    // reformatting it keeps only the "yyyy-MM-dd" day that reCalculateAverages is
                    // given.
                    measurementDate = measurements.getMeasurementDate().toString();
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date2 = getDate(measurementDate);
                    measurementDate = dateFormat.format(date2);
					// startDate defaults to the new day; a stored previous day replaces it so that
					// both ends of a move get recalculated.
					String previusDay = previousMeasurement.MeasurementDate;
					String startDate = measurementDate;
					if (previusDay != null) {
						dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date datePreview = getDate(previusDay);
						startDate = dateFormat.format(datePreview);
					}
                    tmDataHelper.reCalculateAverages(Constants.USER_ID, startDate, measurementDate);
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    Constants.isTemepratureRecordAddedOrUpdated = true;
					if(isFromCategory){
						Constants.categoryDate= convertDateInDiaryFormat(measurementDate);
					}
                    returnIntent.putExtra("CurrentMeasurement", tmMeasurement);
                    returnIntent.putExtra("id", tmMeasurement.getTemperatureMeasurementID());
                    // The list position is copied from the host activity's intent, with 0 when it
                    // has none.
                    returnIntent.putExtra("dataListPosition", getActivity().getIntent().getIntExtra("dataListPosition", 0));
                } else {
                    // New records start with no updated date. A return of -1 marks a duplicate: an
                    // alert is shown and the method returns with the dialog still open and nothing
                    // queued.
                    measurements.setUpdatedDate(null);
                    insertOrUpdateDataCount = tmDataHelper.insertTempratureMeasurement(measurements);
                    if (insertOrUpdateDataCount == -1) {
                        showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DuplicateRecord));
                        return;
                    }
                    // The insert's return value is used as the new record's id from here on.
                    tmDataHelper.insertIntoSyncQ(insertOrUpdateDataCount, context);
                    // Must run after insertOrUpdateDataCount is set, because outside edit mode
                    // each reference row takes that value as its TemperatureMeasurementID.
                    insertMedicationRef();
                    measurementDate = measurements.getMeasurementDate().toString();
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date2 = getDate(measurementDate);
                    measurementDate = dateFormat.format(date2);
					String previusDay = previousMeasurement.MeasurementDate;
					String startDate = measurementDate;
					if (previusDay != null) {
						dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date datePreview = getDate(previusDay);
						startDate = dateFormat.format(datePreview);
					}
                    tmDataHelper.reCalculateAverages(Constants.USER_ID, startDate, measurementDate);
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    Constants.isTemepratureRecordAddedOrUpdated = true;
					if(isFromCategory){
						Constants.categoryDate= convertDateInDiaryFormat(measurementDate);
					}

                    // The returned measurement gets the new row id in both of these fields so the
                    // target can address it.
                    measurements.setDeviceClientRelationshipId(insertOrUpdateDataCount);
                    measurements.setTemperatureMeasurementID(insertOrUpdateDataCount);
                    returnIntent.putExtra("CurrentMeasurement", measurements);
                }
                // Both branches send the same two extras; the branches differ only in the result
                // code below, 1024 for an update and 1023 for an insert.
                returnIntent.putExtra("isUpdatedRecord", false);
                returnIntent.putExtra("orientation", 0);
				if(isUpdateRecord)
					getTargetFragment().onActivityResult(getTargetRequestCode(), 1024, returnIntent);
				else
					getTargetFragment().onActivityResult(getTargetRequestCode(), 1023, returnIntent);
				getDialog().dismiss();
            }
        } catch (Exception e) {
        	e.printStackTrace();
        	showError(String.valueOf(e.getLocalizedMessage()));
        }
    }

	/**
	 * Reads "MM/dd/yyyy" and writes "yyyy-MM-dd"; when parsing fails the exception is printed and
	 * the input comes back unchanged.
	 */
	private String convertDateInDiaryFormat(String requiredDate){
		Date newdate = new Date();
		java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat("MM/dd/yyyy");
		java.text.SimpleDateFormat formatter1 = new java.text.SimpleDateFormat("yyyy-MM-dd");
		try {
			newdate = formatter.parse(requiredDate);
			requiredDate = formatter1.format(newdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return requiredDate;
	}

    /**
     * Writes one reference row per medication in medicationData, and an empty list writes nothing.
     * All the rows share one created date (local) and one global time (UTC with milliseconds).
     */
    public void insertMedicationRef() {
        Date nowDate = new Date();
        int maxValue = tmDataHelper.getMedicationRefMaxValue();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String createdDate = sdf.format(nowDate);
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        TimeZone timeZone = TimeZone.getTimeZone("UTC");
        sdf1.setTimeZone(timeZone);
        String globalTime = sdf1.format(nowDate);
        for (int i = 0; i < medicationData.size(); i++) {
            Medication tempMedication = medicationData.get(i);
            ContentValues values = new ContentValues();
            values.put("MedicationId", tempMedication.getMedicationId());
            // Edit mode links the rows to the loaded record; otherwise they link to the id
            // returned by the insert just before.
            if (isUpdateRecord) {
                values.put("TemperatureMeasurementID", tmMeasurement.getTemperatureMeasurementID());
            } else {
                values.put("TemperatureMeasurementID", insertOrUpdateDataCount);
            }
            // Source numbers run on from the helper's current maximum: with a maximum of 5 and
            // three medications, getRecordNumber receives 5, 6 and 7.
            String temp = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber((maxValue + i));
            values.put("UserId", Constants.USER_ID);
            values.put("Dose", tempMedication.getDoseValue());
            // A null or empty dose unit or frequency is stored as an empty string, so both columns
            // always get a value.
            if (tempMedication.getDoseUnit() != null && !tempMedication.getDoseUnit().equalsIgnoreCase("")) {
                values.put("DoseUnit", tempMedication.getDoseUnit());
            } else {
                values.put("DoseUnit", "");
            }
            if (tempMedication.getHowOftenTaken() != null && !tempMedication.getHowOftenTaken().equalsIgnoreCase("")) {
                values.put("HowOftenTaken", tempMedication.getHowOftenTaken());
            } else {
                values.put("HowOftenTaken", "");
            }
            values.put("CreatedDate", createdDate);
            values.put("GlobalTime", globalTime);
            values.put("Source", temp);
            tmDataHelper.insertMedicationRefRecord(values);

        }
    }

    /**
     * Combine date with time
     */
    public Date setTimeInDate(Date date, Date time) {
        // Keeps year, month, day and milliseconds from date and takes hour, minute and second from
        // time, both read in the default time zone. A time parsed as 18:05 on a date parsed at
        // midnight gives 18:05:00 on that day.
        Calendar timeCal = Calendar.getInstance();
        timeCal.setTime(time);
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTime(date);
        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
        dateCal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
        return dateCal.getTime();
    }

    /**
     * Opens the date picker at the date currently in the field. If the text does not parse in
     * Constants.DATE_FORMAT, the exception is printed and no picker appears.
     */
    private void showDatePicker() {
        try {
            // Switches the locale before parsing; onDateSet and onDateCancel switch it back with
            // false. commonDataHelper only exists after onResume has run.
            commonDataHelper.changeLocale(true);
            Date date;
            // dateTimeCalendar keeps this parsed date, and onDateSet later changes only its year,
            // month and day.
            date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(etTemperatureDate.getText().toString());
            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(date);
            int year = dateTimeCalendar.get(Calendar.YEAR);
            int month = dateTimeCalendar.get(Calendar.MONTH);
            int day = dateTimeCalendar.get(Calendar.DAY_OF_MONTH);
            Bundle bundle = new Bundle();
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            // The picker gets the date field and starts at Year, Month and Day; Month is
            // Calendar's zero-based value.
            DialogFragment df = DatePickerFragment.newInstance(etTemperatureDate);
            df.setArguments(bundle);
            df.show(getActivity().getSupportFragmentManager(), "datePicker");
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Splits the current time text at the first colon and the first space before opening the time
     * picker. "07:15 " followed by meridianFormat[1] gives hour "07", minute "15" and a difference
     * of 12, while "12:00 " followed by meridianFormat[0] gives hour "0" and a difference of 0.
     */
    public void setTimeFromDialog(EditText editTextView) {

        // The 24-hour patterns end in a space ("HH:mm "), so indexOf(" ") finds it here and the
        // meridian part comes out empty, which leads to the final branch with a difference of 0.
        String timeText = editTextView.getText().toString();
        int index = timeText.indexOf(":");
        int meridianIndex = timeText.indexOf(" ");
        mHr = timeText.substring(0, index);
        mMin = timeText.substring(index + 1, meridianIndex);
        mMeridian = timeText.substring(meridianIndex + 1);
        if (mMeridian.equals(meridianFormat[1]) && !mHr.equals("12")) {
            mHourDifference = 12;
        } else if ((mHr.equals("12") && mMeridian.equals(meridianFormat[1]))) {
            mHourDifference = 00;
        } else if ((mHr.equals("12") && mMeridian.equals(meridianFormat[0]))) {
            mHourDifference = 00;
            mHr = "" + (Integer.parseInt(mHr) - 12);
        } else {
            mHourDifference = 00;
        }

        // mHr and mMin are fields that onTimeSet overwrites later; only their current text is
        // passed on here, as strings.
        Bundle bundle = new Bundle();
        bundle.putString("Hour", mHr);
        bundle.putString("Minute", mMin);
        bundle.putInt("HourDifference", mHourDifference);
        DialogFragment dialogFragment = TimePickerFragment.newInstance(editTextView, "start");
        dialogFragment.setArguments(bundle);

        dialogFragment.show(getActivity().getSupportFragmentManager(), "timepicker");
    }

    /**
     * commonDataHelper is created only here, so showDatePicker, onDateSet and onDateCancel need
     * the fragment to have been resumed once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (commonDataHelper == null)
            commonDataHelper = new CommonDataHelper(getActivity());
    }

    /**
     * Request codes 1009 and 1010 with RESULT_OK both replace medicationData with the returned
     * "MEDICATION_DATA" list, after medicationDataHelper.setMedicationData has filled it in. The
     * names are shown joined by semicolons, so medications A and B show as "A;B".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1009 && resultCode == Activity.RESULT_OK) {
            // update the selected medication list
            medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");
            // An empty returned list clears the field, and for 1010 insertMedicationRef then
            // writes no rows.
            if (medicationData.size() > 0) {
                medicationData = medicationDataHelper.setMedicationData(medicationData);
                Iterator<Medication> it = medicationData.iterator();
                String selectedDrugList = "";
                while (it.hasNext()) {
                    selectedDrugList = selectedDrugList + it.next().getMedicationName() + ";";
                }
                String medication = selectedDrugList;
                if (!medication.equals("")) {
                    medication = medication.substring(0, medication.length() - 1);
                }
                etTemperatureMedication.setText(medication);
            } else {
                etTemperatureMedication.setText("");
            }
        } else if (requestCode == 1010 && resultCode == Activity.RESULT_OK) {
            // update the selected medication list and store the medication references
            medicationData = (ArrayList<Medication>) data.getExtras().getSerializable("MEDICATION_DATA");
            if (medicationData.size() > 0) {
                medicationData = medicationDataHelper.setMedicationData(medicationData);
                Iterator<Medication> it = medicationData.iterator();
                String selectedDrugList = "";
                while (it.hasNext()) {
                    selectedDrugList = selectedDrugList + it.next().getMedicationName() + ";";
                }
                String medication = selectedDrugList;
                if (!"".equals(medication)) {
                    medication = medication.substring(0, medication.length() - 1);
                }
                etTemperatureMedication.setText(medication);
            } else {
                etTemperatureMedication.setText("");
            }
            // Only the 1010 path writes reference rows at once; 1009 leaves that to a later save.
            insertMedicationRef();
        }
    }

    /**
     * Parses a time string according to the configured time format
     * 
     * @throws ParseException
     */
    public Date dateFromString(String time) throws ParseException {
        // Chooses the pattern from Constants.TIME_FORMAT. In 12-hour mode meridianFormat replaces
        // the AM/PM symbols so the resource labels parse. parse(String) ignores the trailing space
        // the 24-hour fields carry, and the date part of the result is the formatter's base date,
        // which setTimeInDate throws away.
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
            return format.parse(time);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            dfs.setAmPmStrings(meridianFormat);
            format.setDateFormatSymbols(dfs);
            return format.parse(time);
        }

    }

    /**
     * Get string from date
     * 
     * @param isWantInStartTime whether the time is reset to the start of the day
     */
	public String stringFromDate(Date date, boolean isWantInStartTime) {
		// Formats as local "yyyy-MM-dd HH:mm:ss". With the flag set the time is zeroed first, so
		// any moment of a day gives that day's "00:00:00", and a failure returns "".
		String dateString = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			if (isWantInStartTime) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
			}
			Date wanteddate = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			dateString = sdf.format(wanteddate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * Same steps as stringFromDate but in UTC with milliseconds. With the flag the local clock is
	 * zeroed before conversion, so the UTC text is local midnight shifted by the zone offset, not
	 * "T00:00:00.000".
	 */
	public String getUtcFormat(Date date, boolean isWantInStartTime) {
		String dateString = "";
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			if (isWantInStartTime) {
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
			}
			Date wanteddate = calendar.getTime();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateString = sdf.format(wanteddate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

    /**
     * General alert; insertMeasurement uses it for duplicates and caught exceptions, and it leaves
     * the form dialog open.
     */
    private void showError(String stringMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alertDialogBuilder.setMessage(stringMessage);
        alertDialogBuilder.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" in the default locale and returns null when the text does not
     * match, after printing the exception.
     */
    public Date getDate(String dateString) {
        Date startDate;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            startDate = df.parse(dateString);
            return startDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the form from a stored record: the date comes from measurementDate, the time from
     * measurementTime, then the comment, the mode radio and the value. Any exception is printed
     * and leaves the remaining fields as they were.
     */
    public void setMeasurementValuses(TemperatureMeasurements tempratureMeasurements) {
        try {
            Date measurementDate = getDate(tempratureMeasurements.getMeasurementDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Log.e(TAG, "locale => " + Locale.getDefault().getLanguage());
            etTemperatureDate.setText(simpleDateFormat.format(measurementDate));
            SimpleDateFormat dateFormat;
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }

            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            // meridianFormat is loaded here because setTimeFromDialog, dateFromString and
            // onTimeSet all read it later.
            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            dfs.setAmPmStrings(meridianFormat);
            dateFormat.setDateFormatSymbols(dfs);
            getDate(tempratureMeasurements.getMeasurementDate());
            // The start-time field is filled from the full measurement time, since the stored
            // measurement date carries midnight.
            Date getDate = getDate(tempratureMeasurements.getMeasurementTime());
            String startTime = dateFormat.format(getDate);
            etTemperatureStartDate.setText(startTime);
            String comment = "";
            try {
                comment = tempratureMeasurements.getComment();
                if (comment == null) {
                    comment = "";
                }
            } catch (Exception e) {
                comment = "";
            }
            etTemperatureComment.setText("" + comment);

			// Type 1 checks rdForHeadMode and type 2 rdTempEareMode; any other stored value, 0
			// included, checks rdObjectMode and becomes mode 3.
			if (tempratureMeasurements.getMeasurementType() == 1) {
				rdForHeadMode.setChecked(true);
				SelectedModeTempreture = 1;
			} else if (tempratureMeasurements.getMeasurementType() == 2) {
				rdTempEareMode.setChecked(true);
				SelectedModeTempreture = 2;
			} else {
				rdObjectMode.setChecked(true);
				SelectedModeTempreture = 3;
			}

            // The first block keys off TEMPERATURE_FORMAT, the second off METRIC_FORMAT. Because
            // the second runs last, METRIC_FORMAT decides the shown unit and userTemperature, in
            // line with the unit insertMeasurement saves in.
            if (Constants.TEMPERATURE_FORMAT.equals(getResources().getString(R.string.Settings_Temperature_Celsius))) {
                userTemperature = (float) (Math.round((tempratureMeasurements.getCelsius() * 10)) / 10.0);
                // Rounding works on tenths: a stored 37.777 Celsius gives 377.77, which rounds to
                // 378 and shows as 37.8. "%,.1f" follows the default locale, so the separator may
                // be a comma.
                etTemperatureValue.setText(String.format("%,.1f", userTemperature));
                tvTemperatureCelsius.setText(getResources().getString(R.string.tempreture_overview_update_Celcius));
            } else {
                userTemperature = (float) (Math.round((tempratureMeasurements.getFahrenheit() * 10)) / 10.0);
                etTemperatureValue.setText(String.format("%,.1f", userTemperature));
                tvTemperatureCelsius.setText(getResources().getString(R.string.tempreture_overview_update));
            }
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                userTemperature = (float) (Math.round((tempratureMeasurements.getCelsius() * 10)) / 10.0);
                etTemperatureValue.setText(String.format("%,.1f", userTemperature));
                tvTemperatureCelsius.setText(getResources().getString(R.string.tempreture_overview_update_Celcius));
            } else {
                userTemperature = (float) (Math.round((tempratureMeasurements.getFahrenheit() * 10)) / 10.0);
                etTemperatureValue.setText(String.format("%,.1f", userTemperature));
                tvTemperatureCelsius.setText(getResources().getString(R.string.tempreture_overview_update));
            }

        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Prepares a new reading: today's date, the current time, a default value, the delete button
     * hidden and rdForHeadMode checked, which sets mode 1 through the group listener.
     */
    private void setDefaultValues() {

        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            Log.e(TAG, "locale => " + Locale.getDefault().getLanguage() + " DATE_FORMAT => " + Constants.DATE_FORMAT);
            etTemperatureDate.setText(simpleDateFormat.format(date));

            SimpleDateFormat dateFormat;
            if (Constants.TIME_FORMAT.equals("24-hours")) {
                // The trailing space in the 24-hour pattern matches what onTimeSet writes and what
                // setTimeFromDialog splits on.
                dateFormat = new SimpleDateFormat("HH:mm ", Locale.getDefault());
            } else {
                dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            }

            DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
            meridianFormat = getResources().getStringArray(R.array.time_ampm);
            dfs.setAmPmStrings(meridianFormat);
            dateFormat.setDateFormatSymbols(dfs);

            String getTime = dateFormat.format(date);

            etTemperatureStartDate.setText(getTime);

            Log.d("Constants", "" + Constants.TEMPERATURE_FORMAT);
            // The defaults are 38.2 for Celsius and 100 for Fahrenheit. The METRIC_FORMAT block
            // below runs second, so it decides both userTemperature and the unit label.
            if (Constants.TEMPERATURE_FORMAT.equals(getResources().getString(R.string.Settings_Temperature_Celsius))) {
                userTemperature = 38.2f;
                etTemperatureValue.setText(String.format("%,.1f", (38.2f)));
            } else {
                userTemperature = 100f;
                etTemperatureValue.setText(String.format("%,.1f", 100f));
            }
            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                userTemperature = 38.2f;
                etTemperatureValue.setText(String.format("%,.1f", 38.2f));
                tvTemperatureCelsius.setText(getResources().getString(R.string.tempreture_overview_update_Celcius));

            } else {
                userTemperature = 100f;
                etTemperatureValue.setText(String.format("%,.1f", 100f));
                tvTemperatureCelsius.setText(getResources().getString(R.string.tempreture_overview_update));
            }
            // Delete is hidden because a new reading has no stored record to remove.
            btnDelete.setVisibility(View.GONE);
			rdForHeadMode.setChecked(true);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Changes only the year, month and day of dateTimeCalendar, so the time it was parsed with
     * stays; it then writes the field in Constants.DATE_FORMAT and restores the locale that
     * showDatePicker changed.
     */
    @Override
    public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
        try {
            dateTimeCalendar.set(Calendar.YEAR, year);
            dateTimeCalendar.set(Calendar.MONTH, monthOfYear);
            dateTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            etTemperatureDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dateTimeCalendar.getTime()));
            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the locale when the date picker is dismissed without a choice, just as onDateSet
     * does.
     */
    @Override
    public void onDateCancel() {
        try {
            commonDataHelper.changeLocale(false);
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Handles action_delete_record with the same delete, sync, average and flag steps as
     * deleteMeasurment, but finishes the host activity instead of calling the target fragment. It
     * returns true when it handles the item and leaves other items to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.action_delete_record) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_btnDeleteMessage);
            builder.setMessage(com.obbetia.connect.healthmanager.core.R.string.DeleteMeasurement_lblConfirmationMessage)
            .setCancelable(false)
            .setPositiveButton(com.obbetia.connect.healthmanager.core.R.string.btn_Yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tmDataHelper.deleteMeasurement(tmMeasurement.getTemperatureMeasurementID());
                    tmDataHelper.insertIntoSyncQ(tmMeasurement.getTemperatureMeasurementID(), context);
                    if (insertOrUpdateDataCount > 0)
                        tmMeasurement = tmDataHelper.getTMMeasurementById(tmMeasurement.getTemperatureMeasurementID());
                    measurementDate = tmMeasurement.getMeasurementTime().toString();
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    Date date = getDate(measurementDate);
                    measurementDate = dateFormat.format(date);
                    tmDataHelper.reCalculateAverages(Constants.USER_ID, measurementDate, measurementDate);
                    Constants.Temperature_record_delete = true;
                    Constants.isTemperatureGraphNeedToUpdate = true;
                    Constants.UPDATE_TEMPERATURE_GUAGE = true;
                    Constants.isTemepratureRecordAddedOrUpdated = true;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("DeletedRecordId", tmMeasurement.getTemperatureMeasurementID());
                    getActivity().finish();

                }
            }).setNegativeButton(com.obbetia.connect.healthmanager.core.R.string.btn_No, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            Constants.IS_NEW_TASK = true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Pads hour and minute to two digits, so 9 and 5 become "09" and "05". In 24-hour mode the
     * field gets "HH:mm " with a trailing space.
     */
    @Override
    public void onTimeSet(int hour, int minute) {
        mHr = "" + hour;
        mMin = "" + minute;
        if (mHr.length() != 2) {
            mHr = "0" + mHr;
        }
        if (mMin.length() != 2) {
            mMin = "0" + mMin;
        }
        if (Constants.TIME_FORMAT.equals("24-hours")) {
            if (date.equalsIgnoreCase("start")) {
                etTemperatureStartDate.setText(mHr + ":" + mMin + " ");
            }
        } else {
            mMeridian = "";
            // Converting to 12-hour: 0 becomes 12 with meridianFormat[0], 12 stays 12 with
            // meridianFormat[1], 18 becomes 6 with meridianFormat[1] and 9 stays 9 with
            // meridianFormat[0].
            if (hour > 12) {
                hour -= 12;
                mMeridian = meridianFormat[1];
            } else if (hour == 0) {
                hour += 12;
                mMeridian = meridianFormat[0];
            } else if (hour == 12) {
                mMeridian = meridianFormat[1];
            } else {
                mMeridian = meridianFormat[0];
            }

            // Padding runs again because the conversion above may have changed the hour, so 18
            // shows as "06".
            mHr = "" + hour;
            mMin = "" + minute;
            if (mHr.length() != 2) {
                mHr = "0" + mHr;
            }
            if (mMin.length() != 2) {
                mMin = "0" + mMin;
            }
            if (date.equalsIgnoreCase("start")) {
                etTemperatureStartDate.setText(mHr + ":" + mMin + " " + mMeridian);

            }
        }
    }

    /**
     * Splits userTemperature into wheel positions: "38.2" gives integer 38 and decimal 2, and
     * "100.0" gives 100 and 0. METRIC_FORMAT picks the range: imperial 93–109 (32–212 in mode 3)
     * and otherwise 34–43 (0–100 in mode 3), with decimals from 0 to 9.
     */
    private void showTemperatureDialog() {

        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            int decimalStart = 0;
            int decimalEnd = 9;
            int position = 0;
            int decimalPosition = 0;
            String tempreatureValue = String.valueOf(userTemperature);

            // String.valueOf on a float always has a dot, so the dot branch runs. The comma and
            // no-separator branches parse the same way from other text.
            if (tempreatureValue.length() != 0) {
                if (tempreatureValue.contains(".")) {
                    int dotIndex = tempreatureValue.indexOf(".");
                    position = Integer.parseInt(tempreatureValue.substring(0, dotIndex));
                    decimalPosition = Integer.parseInt(tempreatureValue.substring(dotIndex + 1, tempreatureValue.length()));
                } else if (tempreatureValue.contains(",")) {
                    int dotIndex = tempreatureValue.indexOf(",");
                    position = Integer.parseInt(tempreatureValue.substring(0, dotIndex));
                    decimalPosition = Integer.parseInt(tempreatureValue.substring(dotIndex + 1, tempreatureValue.length()));
                } else {
                    position = Integer.parseInt(tempreatureValue);
                    decimalPosition = 00;
                }
				// Mode 3 gets the wide Fahrenheit range; every other mode gets 93–109.
				if (SelectedModeTempreture == 3) {
					showDialog(32, 212, 00, 9, position, decimalPosition, etTemperatureValue);

				} else {
					showDialog(93, 109, decimalStart, decimalEnd, position, decimalPosition, etTemperatureValue);
				}
            } else {
				if (SelectedModeTempreture == 3) {
					showDialog(32, 212, 00, 9, 0, 0, etTemperatureValue);

				} else {
					showDialog(93, 109, decimalStart, decimalEnd, 0, 0, etTemperatureValue);
				}
            }
        } else {
            int decimalStart = 0;
            int decimalEnd = 9;
            int position = 0;
            int decimalPosition = 0;
            String tempreatureValue = String.valueOf(userTemperature);
            if (tempreatureValue.length() != 0) {
                if (tempreatureValue.contains(".")) {
                    int dotIndex = tempreatureValue.indexOf(".");
                    position = Integer.parseInt(tempreatureValue.substring(0, dotIndex));
                    decimalPosition = Integer.parseInt(tempreatureValue.substring(dotIndex + 1, tempreatureValue.length()));
                } else if (tempreatureValue.contains(",")) {
                    int dotIndex = tempreatureValue.indexOf(",");
                    position = Integer.parseInt(tempreatureValue.substring(0, dotIndex));
                    decimalPosition = Integer.parseInt(tempreatureValue.substring(dotIndex + 1, tempreatureValue.length()));
                } else {
                    position = Integer.parseInt(tempreatureValue);
                    decimalPosition = 00;
                }
				// Mode 3 gets the wide Celsius range 0–100; every other mode gets 34–43.
				if (SelectedModeTempreture == 3) {
					showDialog(00, 100, 00, 9, position, decimalPosition, etTemperatureValue);

				} else {
					showDialog(34, 43, decimalStart, decimalEnd, position, decimalPosition, etTemperatureValue);
				}

            } else {
				if (SelectedModeTempreture == 3) {
					showDialog(00, 100, 00, 9, 0, 0, etTemperatureValue);

				} else {
					showDialog(34, 43, decimalStart, decimalEnd, 0, 0, etTemperatureValue);
				}
            }

        }

    }

    /**
     * Builds a dialog with two NumberPickers, one for the whole number and one for the tenth
     * digit. Wrapping is turned off before the values are set, so a starting value outside a range
     * is held to its nearest end. Set joins the two wheels into userTemperature, while Cancel
     * leaves it unchanged.
     */
    public void showDialog(final int startNumber, final int endNumber, final int startDecimal, final int endDecimal, int position, int decimalPlace, final EditText editText) {
        final Dialog dialog = new Dialog(getActivity(), com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.double_number_picker_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button buttonSet = (Button) dialog.findViewById(R.id.buttonSet);
        Button buttonCancel = (Button) dialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);

        final NumberPicker numberInteger = (NumberPicker) dialog.findViewById(R.id.number_picker);
        final NumberPicker numberDecimal = (NumberPicker) dialog.findViewById(R.id.decimal_picker);


        numberInteger.setMaxValue(endNumber);
        numberInteger.setMinValue(startNumber);
        numberInteger.setWrapSelectorWheel(false);
        numberInteger.setValue(position);
        numberInteger.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // The Celsius and Fahrenheit branches are chosen by TEMPERATURE_FORMAT, while the
                // ranges came from METRIC_FORMAT. At the top of the Celsius range (43, or 100 in
                // mode 3) the decimal resets to 0, so 43.0 is the highest value reachable.
                if (Constants.TEMPERATURE_FORMAT.equals(getResources().getString(R.string.Settings_Temperature_Celsius))) {
                    if (etTemperatureValue.getId() == R.id.etTemperatureUpdate) {
						if (SelectedModeTempreture == 3) {
							if (newVal == 00) {
								numberDecimal.setValue(00);
							} else if (newVal == 100) {
								numberDecimal.setValue(00);
							}
						} else {
                            if (newVal == 34) {
                                numberDecimal.setValue(00);
                            } else if (newVal == 43) {
                                numberDecimal.setValue(00);
                            }
                        }
                    }
                } else {
                    if (etTemperatureValue.getId() == R.id.etTemperatureUpdate) {
						// Mode 3 Fahrenheit: reaching 212 resets the decimal to 0, giving 212.0 at
						// most, and 0 sets the decimal to 0.
						if (SelectedModeTempreture == 3) {
							if (numberInteger.getValue() > 00) {
								numberDecimal.setMinValue(00);
							}
							if (numberInteger.getValue() == 212) {
								numberDecimal.setValue(00);

							}
							if (numberInteger.getValue() == 00) {
								numberDecimal.setMinValue(0);
								numberDecimal.setValue(0);
							}

						} else {


                            // Fahrenheit range limits for the decimal wheel: at 109 the maximum
                            // drops to 4, which lowers a shown 7 to 4 so 109.4 is the highest
                            // value, and below 109 the full 0–9 returns.
                            if (numberInteger.getValue() > 93) {
                                numberDecimal.setMinValue(00);

                            }
                            if (numberInteger.getValue() == 109) {
                                numberDecimal.setMaxValue(4);
                                numberDecimal.setMinValue(00);
                            } else if (numberInteger.getValue() < 109) {
                                numberDecimal.setMaxValue(9);
                                numberDecimal.setMinValue(00);
                            }

                            // At 93 the decimal minimum becomes 2, which raises the value to at
                            // least 93.2, the lowest value allowed.
                            if (numberInteger.getValue() == 93) {
                                numberDecimal.setMinValue(2);
                                numberDecimal.setValue(2);
                            }
                        }
                    }
                }

            }
        });

        // The decimal wheel starts from the range given by the caller; the listeners above and
        // below narrow it at the ends.
        numberDecimal.setMaxValue(endDecimal);
        numberDecimal.setMinValue(startDecimal);
        numberDecimal.setWrapSelectorWheel(false);
        numberDecimal.setValue(decimalPlace);
        numberDecimal.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The decimal-wheel listener checks the same ends again when only the tenth digit
                // moves, so 43.x returns to 43.0 in Celsius.
                if (Constants.TEMPERATURE_FORMAT.equals(getResources().getString(R.string.Settings_Temperature_Celsius))) {
                    if (etTemperatureValue.getId() == R.id.etTemperatureUpdate) {
						if (SelectedModeTempreture == 3) {
							if (numberInteger.getValue() == 00) {
								numberDecimal.setMinValue(00);
							} else if (numberInteger.getValue() == 100) {
								numberDecimal.setValue(00);
							}
                        } else {
                            if (numberInteger.getValue() == 34) {
                                numberDecimal.setMinValue(00);
                            } else if (numberInteger.getValue() == 43) {
                                numberDecimal.setValue(00);
                            }
                        }
                    }
                } else {
                    if (etTemperatureValue.getId() == R.id.etTemperatureUpdate) {
						if (SelectedModeTempreture == 3) {
							if (numberInteger.getValue() == 212) {
								numberDecimal.setValue(00);

							}
							if (numberInteger.getValue() == 32) {
								numberDecimal.setMinValue(00);

							}
                        } else {
                            // Fahrenheit again: the 109.4 ceiling and the 93.2 floor are applied
                            // once more when the decimal wheel turns.
                            if (numberInteger.getValue() == 109) {
                                numberDecimal.setMaxValue(4);
                            }

                            if (numberInteger.getValue() == 93) {
                                numberDecimal.setMinValue(2);

                            }
                        }
                    }
                }

            }
        });

        buttonSet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Joins the wheels as text: 98 and 6 give "98.6", which parses to 98.6 and shows
                // as "98.6". The text box only displays the value; insertMeasurement saves
                // userTemperature.
                String intString = String.valueOf(numberInteger.getValue());
                String decimalString = String.valueOf(numberDecimal.getValue());
                String temperatureString = intString + "." + decimalString;
                userTemperature = Float.parseFloat(temperatureString);
                // Both branches format the same way, with one decimal digit from decimalFormat.
                if (Constants.TEMPERATURE_FORMAT.equals(getResources().getString(R.string.Settings_Temperature_Fahrenheit))) {
                    etTemperatureValue.setText(decimalFormat.format(userTemperature));
                } else {
                    etTemperatureValue.setText(decimalFormat.format(userTemperature));
                }
                Log.d(TAG, "Temperature : " + userTemperature);
                dialog.dismiss();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();

    }

    /**
     * Fahrenheit to Celsius, unrounded: 98.6 gives 66.6/1.8 = 37.0.
     */
    private double getCelsiusFromFahrenheit(double fahrenheit) {
        return (fahrenheit-32)/1.8;
    }

    /**
     * Celsius to Fahrenheit, unrounded: 37.0 gives 66.6 + 32 = 98.6.
     */
    private double getFahrenheitFromCelsius(double celsius) {
        return (celsius*1.8)+32;
    }
}
