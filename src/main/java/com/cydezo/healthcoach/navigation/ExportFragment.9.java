package com.cydezo.healthcoach.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import androidx.fragment.app.FragmentManager;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BaseFragment;
import com.opencsv.CSVWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Export screen: lets the user pick an export format and a date range, and writes the CSV header
 * blocks. These are personal info, the time period, and the measurement count per selected
 * category.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener,OnDateSetListener,OnDateCancelListener {


    private Dialog alertDialog;
    private EditText lbl_EndDate;
    private EditText lbl_csv_pdf;
    private EditText lbl_StartDate;
    private FragmentManager supportFragmentManager;
    private String TAG = ExportFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    String exportFromat="";
    private SimpleDateFormat dateFormat = null;
    private ArrayList<String> DeviceClassName = new ArrayList<String>();
    private MoreDataHelper mMoreDataHelper = null;
    private ActivitySensorDataHelper mActivitySensorDataHelper = null;
    private SleepDataHelper mSleepDataHelper = null;
    private String deviceLocale = "";
    private CommonDataHelper commonDataHelper = null;
    private Calendar dobCalendar;
private String[] mExport = null;


    /**
     * Opens the format picker in a title-less, full-width dialog. Only the Set button changes
     * lbl_csv_pdf; Cancel just closes the dialog.
     */
    private void showFormatPDFDialog() {
        alertDialog = new Dialog(getActivity(),com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.export_pdf);
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        Button buttonSet  = alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel  = alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        NumberPicker formatPicker = alertDialog.findViewById(R.id.format_picker);
        System.out.println("pickerLengthFile"+mExport.length);
        formatPicker.setMinValue(0);


        // The range is 0 to mExport.length - 1, so mExport must be set and non-empty before this
        // dialog opens. With one entry the range is 0..0.
        formatPicker.setMaxValue(mExport.length-1);
        formatPicker.setDisplayedValues(mExport);
        formatPicker.setWrapSelectorWheel(false);
        formatPicker.setOnValueChangedListener(formatPickerChange);
        exportFromat  = lbl_csv_pdf.getText().toString();
        // The current label selects the starting index: CSV+PDF title is 0, PDF is 1, CSV is 2.
        // The right entry only shows if mExport lists the formats in that order. A label that
        // matches none leaves the picker at its minimum, 0.
        if(exportFromat.equalsIgnoreCase(getResources().getString(R.string.dialog_csv_pdf_title))){
            formatPicker.setValue(0);
        }else if(exportFromat.equalsIgnoreCase(getResources().getString(R.string.dialog_pdf_title))){
            formatPicker.setValue(1);
        }
        else if(exportFromat.equalsIgnoreCase(getResources().getString(R.string.dialog_csv))){
            formatPicker.setValue(2);
        }

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set reads Constants.Export, not the picker's value. 1 gives the CSV+PDF label, 2
                // gives PDF and 3 gives CSV. Any other value closes the dialog and leaves the
                // label unchanged. These codes run one higher than the picker indices used for the
                // same labels above.
                if(Constants.Export==3){
                    lbl_csv_pdf.setText(getResources().getString(R.string.dialog_csv));
                }else if(Constants.Export==2){
                    lbl_csv_pdf.setText(getResources().getString(R.string.dialog_pdf_title));
                }else if(Constants.Export==1){
                    lbl_csv_pdf.setText(getResources().getString(R.string.dialog_csv_pdf_title));
                }
                alertDialog.dismiss();
            }
        });
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }



    @Override
    public void onDateSet(int year, int month, int day) {
        // month goes straight into Calendar.MONTH, which is zero-based, so January must arrive as
        // 0. dobCalendar must already exist when this callback fires.
        dobCalendar.set(Calendar.YEAR, year);
        dobCalendar.set(Calendar.MONTH, month);
        dobCalendar.set(Calendar.DAY_OF_MONTH, day);
        // Both labels receive this same formatted date. columndataCSV parses them back with
        // Constants.DATE_FORMAT, so changing the pattern on one side alone makes every category
        // fail to parse and be skipped.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        lbl_EndDate.setText(sdf.format(dobCalendar.getTime()));
        lbl_StartDate.setText(sdf.format(dobCalendar.getTime()));

    }


    private void changeLocaleDatePicker() {
        Utilities.setLocale(getLocaleForDatePicker(), getActivity());
    }

    private Locale getLocaleForDatePicker() {
        Locale locale = null;
        String currentLanguage = "en_GB";
        String currentDeviceLocale = deviceLocale.replace("-", "_");
        Log.d(TAG, "currentDeviceLocale : " + currentDeviceLocale);
        // The support check is given deviceLocale with its hyphen, while the lookup below uses the
        // underscore form.
        if (commonDataHelper.checkDeviceLocaleSupported(deviceLocale)) {
            locale = Utilities.getLocale(currentDeviceLocale);
        } else {
            // unsupported locale: fall back to the default country for the device language
            currentDeviceLocale = deviceLocale.replace("-", "_");
            // Only the language part before the first underscore picks the fallback. For example,
            // an unsupported "de-AT" becomes "de_AT", then "de", then "de_DE". A language not
            // listed keeps the initial en_GB.
            String deviceLangCode = currentDeviceLocale.split("_")[0];
            if (deviceLangCode.equals("en")) {
                currentLanguage = "en_GB";
            } else if (deviceLangCode.equals("de")) {
                currentLanguage = "de_DE";
            } else if (deviceLangCode.equals("es")) {
                currentLanguage = "es_ES";
            } else if (deviceLangCode.equals("fr")) {
                currentLanguage = "fr_FR";
            } else if (deviceLangCode.equals("it")) {
                currentLanguage = "it_IT";
            } else if (deviceLangCode.equals("nl")) {
                currentLanguage = "nl_NL";
            } else if (deviceLangCode.equals("sv")) {
                currentLanguage = "sv_SE";
            }
            else if (deviceLangCode.equals("bg")) {
                currentLanguage = "bg_BG";
            } else if (deviceLangCode.equals("cs")) {
                currentLanguage = "cs_CZ";
            } else if (deviceLangCode.equals("da")) {
                currentLanguage = "da_DK";
            } else if (deviceLangCode.equals("el")) {
                currentLanguage = "el_GR";
            } else if (deviceLangCode.equals("fi")) {
                currentLanguage = "fi_FI";
            } else if (deviceLangCode.equals("hu")) {
                currentLanguage = "hu_HU";
            } else if (deviceLangCode.equals("pl")) {
                currentLanguage = "pl_PL";
            } else if (deviceLangCode.equals("pt")) {
                currentLanguage = "pt_PT";
            } else if (deviceLangCode.equals("ro")) {
                currentLanguage = "ro_RO";
            } else if (deviceLangCode.equals("sk")) {
                currentLanguage = "sk_SK";
            } else if (deviceLangCode.equals("sl")) {
                currentLanguage = "sl_SI";
            } else if (deviceLangCode.equals("lt")) {
                currentLanguage = "lt_LT";
            }
            locale = Utilities.getLocale(currentLanguage);
            Log.d(TAG, "currentLanguage : " + currentLanguage);
        }
        return locale;
    }

    public void setSupportFragmentManager(FragmentManager supportFragmentManager) {

        this.supportFragmentManager = supportFragmentManager;
    }

    /**
     * Shows errorMsg in a one-button alert whose OK button only dismisses it.
     */
    private void showError(String errorMsg) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(com.obbetia.connect.healthmanager.core.R.string.Alert_Header);
        alertDialog.setMessage(errorMsg);
        alertDialog.setNeutralButton(com.obbetia.connect.healthmanager.core.R.string.Btn_Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each helper is created once and kept across later resumes. columndataCSV depends on
        // mMoreDataHelper being set here.
        if (mMoreDataHelper == null)
            mMoreDataHelper = new MoreDataHelper();

        if (mActivitySensorDataHelper == null)
            mActivitySensorDataHelper = new ActivitySensorDataHelper(getActivity());

        if (mSleepDataHelper == null)
            mSleepDataHelper = new SleepDataHelper(getActivity());
    }


    /**
     * Writes the personal info block, then a blank row so the next block starts separated.
     */
    private void addUserDetailsCSV(CSVWriter csvWrite) {
        String gender = "";
        // Any Gender value other than 1 is written as female.
        if (Constants.Gender == 1) {
            gender = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male);
        } else {
            gender = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female);
        }


        // Constants.DOB is parsed as yyyy-MM-dd'T'HH:mm:ss. dateFormat switches to
        // Constants.DATE_FORMAT for the birthday cell only after that parse succeeds.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(Constants.DOB);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        } catch (ParseException e) {
            Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ",e);
        }
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PersonalInfoHeader)});
        // An empty row becomes a blank line separating the header from the fields.
        list.add(new String[]{});
        // A null name is written as an empty cell, so the row keeps its label and two columns.
        if (Constants.FIRST_NAME != null) {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_FirstName), Constants.FIRST_NAME});
        } else {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_FirstName), ""});
        }
        if (Constants.LAST_NAME != null) {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_LastName), Constants.LAST_NAME});
        } else {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_LastName), ""});
        }
        list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Birthday), dateFormat.format(date)});
        list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Gender), gender});
        // Height is written in feet and inches only when METRIC_FORMAT equals IMPERIAL, e.g. 5'
        // 11''. Otherwise it is written in centimetres, e.g. 175 cm.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height), Constants.HeightFeet +"' " + Constants.HeightInch + "''"});
        } else {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height), Constants.HeightCM +" "+"cm"});
        }
        list.add(new String[]{});
        // Writer errors are logged and not rethrown, so later blocks are still attempted.
        try {
            csvWrite.writeAll(list);

        } catch (Exception ex) {
            Log.e(TAG, "addUserDetailsCSV()", ex);
            log.error("addUserDetailsCSV() - ",ex);
        }
    }

    /**
     * The period rows copy the label text exactly as displayed in Constants.DATE_FORMAT, with no
     * conversion to the query patterns used for counting.
     */
    private void addDateCSV(CSVWriter csvWrite) {
        String fromDate = lbl_StartDate.getText().toString();
        String toDate = lbl_EndDate.getText().toString();
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{getResources().getString(R.string.lbl_Time_Period)});
        list.add(new String[]{});
        list.add(new String[]{getResources().getString(R.string.lbl_from_export), fromDate});
        list.add(new String[]{getResources().getString(R.string.lbl_to_export), toDate});
        list.add(new String[]{});
        try {
            csvWrite.writeAll(list);
        } catch (Exception ex) {
            Log.e(TAG, "addDateCSV()", ex);
            log.error("addDateCSV() - ",ex);
        }
    }

    private void columndataCSV(CSVWriter csvWrite) {
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{getResources().getString(R.string.lbl_Selected_Categories)});
        list.add(new String[]{});
        // remove duplicate device classes
        HashSet hs = new HashSet();
        hs.addAll(DeviceClassName);
        DeviceClassName.clear();
        DeviceClassName.addAll(hs);
        for (int i = 0; i < DeviceClassName.size(); i++) {
            // Names match case-insensitively, and a class name outside the seven below adds no
            // row. Blood pressure and scale convert the bounds to yyyy-MM-dd, while the other five
            // use yyyy-MM-dd HH:mm:ss. Copying one branch's conversion into another changes the
            // string its helper receives.
            if ("BloodPressure".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                // The shared dateFormat field is reassigned before every parse and format, so
                // whatever another method left in it has no effect here. The labels are parsed
                // with Constants.DATE_FORMAT, the same pattern onDateSet writes them with.
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    // This relies on onResume having run first, since mMoreDataHelper is only
                    // created there.
                    int bpMeasurementsCount = mMoreDataHelper.getBloodPressureCount(strFromDate, strToDate);
                    System.out.println("bpMeasurementsCount"+bpMeasurementsCount);
                    // A category with no measurements in the range is left out of the CSV rather
                    // than listed with 0.
                    if (bpMeasurementsCount > 0){

                        list.add(new String[]{getResources().getString(R.string.dialog_bloodpressure_title),String.valueOf(bpMeasurementsCount)});
                    }
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }


            } else if ("Scale".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    int scaleMeasurementsCount = mMoreDataHelper.getScaleCount(strFromDate, strToDate);
                    System.out.println("scaleMeasurementsCount"+scaleMeasurementsCount);
                    if (scaleMeasurementsCount > 0)
                        list.add(new String[]{getResources().getString(R.string.Scale),String.valueOf(scaleMeasurementsCount)});
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }
            } else if ("Activity".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    int activityMeasurementsCount = ActivitySensorDataHelper.getActivityCount(strFromDate, strToDate);
                    System.out.println("activityMeasurementsCount"+activityMeasurementsCount);
                    if (activityMeasurementsCount > 0)
                        list.add(new String[]{getResources().getString(R.string.lblActivity),String.valueOf(activityMeasurementsCount)});
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }
            } else if ("Sleep".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    int sleepMeasurementsCount = SleepDataHelper.getSleepCount(strFromDate, strToDate);
                    System.out.println("sleepMeasurementsCount"+sleepMeasurementsCount);
                    if (sleepMeasurementsCount > 0)
                        list.add(new String[]{getResources().getString(R.string.lblSleep),String.valueOf(sleepMeasurementsCount)});
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }
            } else if ("PulseOxi".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    int pulseMeasurementsCount = PulseDataHelper.getPulseCount(strFromDate, strToDate);
                    System.out.println("pulseMeasurementsCount"+pulseMeasurementsCount);
                    if (pulseMeasurementsCount > 0)
                        list.add(new String[]{getResources().getString(R.string.dialog_pulse_title),String.valueOf(pulseMeasurementsCount)});
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }
            } else if ("Temperature".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    int tempMeasurementsCount = mMoreDataHelper.getTempCount(strFromDate, strToDate);
                    System.out.println("tempMeasurementsCount"+tempMeasurementsCount);
                    if (tempMeasurementsCount > 0)
                        list.add(new String[]{getResources().getString(R.string.lblTempreture),String.valueOf(tempMeasurementsCount)});
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }
            }
            else if ("Water".equalsIgnoreCase(DeviceClassName.get(i))) {
                String strFromDate = lbl_StartDate.getText().toString();
                String strToDate = lbl_EndDate.getText().toString();
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    Date fromDate = dateFormat.parse(strFromDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strFromDate = dateFormat.format(fromDate);
                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    Date toDate = dateFormat.parse(strToDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    strToDate = dateFormat.format(toDate);
                    int waterMeasurementsCount = mMoreDataHelper.getWaterCount(strFromDate, strToDate);
                    System.out.println("waterMeasurementsCount"+waterMeasurementsCount);
                    if (waterMeasurementsCount > 0)
                        list.add(new String[]{getResources().getString(R.string.lblWater),String.valueOf(waterMeasurementsCount)});
                } catch (ParseException p) {
                    Log.e(TAG, "unable to parse date", p);
                    log.error(TAG + " --> unable to parse date - ",p);
                }
            }
        }

        // Writer errors are logged and swallowed, so the caller gets no signal that this block is
        // missing.
        try {
            csvWrite.writeAll(list);
        } catch (Exception ex) {
            Log.e(TAG, "listSelectedCategories()", ex);
            log.error("listSelectedCategories() - ",ex);
        }
    }


}
