package com.cydezo.healthcoach.navigation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.TabbedActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.opencsv.CSVWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Exports measurements for a chosen date range as CSV and/or PDF files and collects their URIs in
 * emailFileUris. The date callbacks come from the date picker listeners it implements.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener{

    private String TAG = ExportFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);

    private EditText lbl_StartDate, lbl_EndDate;
    private SimpleDateFormat dateFormat = null;
    /**
     * One decimal place with at least one integer digit, using the default locale's separator. For
     * example, 72.46 becomes "72.5" and 0.04 becomes "0.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private GIFHorizontalProgressDialog progressDialog = null;
    private MoreDataHelper mMoreDataHelper = null;
    private SleepDataHelper mSleepDataHelper = null;
    /**
     * Status column values. Rows from a device get "0" and manually added rows get "1", whatever
     * these field names suggest.
     */
    String deviceStatusTrue = "0";
    String deviceStatusFalse = "1";

    ArrayList<Uri> emailFileUris = new ArrayList<>();
    boolean isSendEmailStopByPermission = false;

    /**
     * Writes the sleep section for the date range shown in the two date fields. It does nothing
     * when mSleepDataHelper is null.
     */
    private void addSleepMasterDetailsCSV(final CSVWriter writer) {
        String[] header = {};
        List<String[]> list = new ArrayList<>();

        /* convert the displayed start and end dates to the query format */
        String currentDate = lbl_StartDate.getText().toString();
        String nextDate = lbl_EndDate.getText().toString();
        // The dateFormat field is replaced before every parse and format, so no call depends on
        // the pattern left behind by an earlier call.
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = dateFormat.parse(currentDate);
            // The sleep query takes a full "yyyy-MM-dd HH:mm:ss" timestamp, while the scale and
            // blood pressure queries take only "yyyy-MM-dd". The time part is whatever the
            // displayed date parsed to.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            currentDate = dateFormat.format(date);
            /*--------------------------------------------------*/
            Date date1 = (dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault())).parse(nextDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            nextDate = dateFormat.format(date1);

            if (mSleepDataHelper != null) {
                ArrayList<SleepMeasurements> sleepList = mSleepDataHelper.selectSleepMeasurementsByUserIdDate(Constants.USER_ID, currentDate, nextDate);
                // Nothing at all is written for an empty range, not even the header rows.
                if (sleepList != null && sleepList.size() > 0) {
                    // A leading empty row separates this section from whatever is already in the
                    // writer. A section title and column headers follow it.
                    list.add(header);
                    // toUpperCase() without an argument uses the device's default locale.
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SleepHeader).toUpperCase()};
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Deep_Sleep),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Light_Sleep),
                            getResources().getString(R.string.lbl_VeryLightSleep),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Awake),
                            getResources().getString(R.string.lbl_target),
                            getResources().getString(R.string.manual_device_csv_status)};
                    list.add(header);

                    // Each measurement becomes one row whose column order matches the header
                    // above.
                    for (SleepMeasurements data : sleepList) {
                        int target = 0;
                        if (data.isIsAddedManually()) {

                            // Integer percentage of the sleep goal, truncated. For example, 420
                            // minutes against a goal of 480 gives 87, and 510 against 480 gives
                            // 106, since values above 100 are kept. A goal of 0 throws
                            // ArithmeticException, which the ParseException handler below does not
                            // catch.
                            target = data.getTotalSleep() * 100
                                    / data.getGoalSleep();
                            // Single-digit results get a leading zero, so 5 becomes "05 %". A
                            // result of 0 stays "00 %".
                            String targetStr = "00 %";
                            if (target != 0) {
                                if (target < 10) {
                                    targetStr = "0" + target + " %";
                                } else {
                                    targetStr = target + " %";
                                }
                            }
                            header = new String[]{
                                    String.valueOf(getDateTime(data.getDate(),1)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getTotalSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getDeepSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getLightSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getVeryLightSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getAwake(), true)),
                                    String.valueOf(targetStr),
                                    String.valueOf(deviceStatusFalse)
                            };
                            list.add(header);

                        } else {
                            // Same percentage and padding rules as the manual branch. Only the
                            // status column differs between the two branches.
                            target = (data.getTotalSleep() * 100) / data.getGoalSleep();
                            String targetStr = "00 %";
                            if (target != 0) {
                                if (target < 10) {
                                    targetStr = "0" + target + " %";
                                } else {
                                    targetStr = target + " %";
                                }
                            }
                            header = new String[]{
                                    String.valueOf(getDateTime(data.getDate(),1)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getTotalSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getDeepSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getLightSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getVeryLightSleep(), true)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(data.getAwake(), true)),
                                    String.valueOf(targetStr),
                                    String.valueOf(deviceStatusTrue)
                                    };
                            list.add(header);
                        }
                    }
                    // A write failure is only logged, so the export goes on with the next section.
                    try {
                        writer.writeAll(list);
                    } catch (Exception e) {
                        Log.e(TAG, "addSleepMasterDetails()", e);
                        log.error("addSleepMasterDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Writes the scale section for the displayed range. Rows are in the order returned by
     * getScaleMeasurementListDate.
     */
    private void addScaleDetailsCSV(final CSVWriter writer) {

        String[] header = {};
        List<String[]> list = new ArrayList<>();

        /* convert the displayed start and end dates to the query format */
        String currentDate = lbl_StartDate.getText().toString();
        String nextDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = dateFormat.parse(currentDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            currentDate = dateFormat.format(date);

            /*--------------------------------------------------*/
            Date date1 = (dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault())).parse(nextDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            nextDate = dateFormat.format(date1);
            if (mMoreDataHelper != null) {
                ArrayList<ScaleMeasurement> scaleList = mMoreDataHelper.getScaleMeasurementListDate(currentDate, nextDate);

                if (scaleList != null && scaleList.size() > 0) {
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_ScaleHeader).toUpperCase()};
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_ScaleHeader),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_BMI),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_BF),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Water),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Muscle),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_Bones),
                            getResources().getString(R.string.manual_device_csv_status)};
                    list.add(header);

                    // Each measurement becomes one row whose column order matches the header
                    // above.
                    for (ScaleMeasurement data : scaleList) {
                        String getMeasurementTime;
                        // Stays null when METRIC_FORMAT is neither IMPERIAL nor METRIC.
                        // String.valueOf then writes the text "null" into the bone mass column.
                        String getBoneMass = null;
                        if (data.getIsAddedManually()) {
                            data.getMeasurementDate();
                            getMeasurementTime = data.getMeasurementTime();
                            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                                getBoneMass = decimalFormat.format(data.getBoneMassPound());
                            } else {
                                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                    getBoneMass = decimalFormat.format(data.getBoneMassKg());
                                }
                            }
                            header = new String[]{
                                    String.valueOf(getDateTime(getMeasurementTime,1)),
                                    String.valueOf(getDateTime(getMeasurementTime,0)),
                                    String.valueOf(decimalFormat.format(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? data.getWeightPound() : data.getWeightKg())),
                                    String.valueOf(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "% ,.1f", data.getBMI())),
                                    String.valueOf(decimalFormat.format(data.getBodyFatPct())),
                                    String.valueOf(decimalFormat.format(data.getWaterPct())),
                                    String.valueOf(decimalFormat.format(data.getMusclePct())),
                                    String.valueOf(getBoneMass),
                                    String.valueOf(deviceStatusFalse)};
                            list.add(header);

                        } else {
                            data.getMeasurementDate();
                            getMeasurementTime = data.getMeasurementTime();
                            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                                getBoneMass = decimalFormat.format(data.getBoneMassPound());
                            } else {
                                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                    getBoneMass = decimalFormat.format(data.getBoneMassKg());
                                }
                            }
                            header = new String[]{
                                    String.valueOf(getDateTime(getMeasurementTime,1)),
                                    String.valueOf(getDateTime(getMeasurementTime,0)),
                                    String.valueOf(decimalFormat.format(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? data.getWeightPound() : data.getWeightKg())),
                                    String.valueOf(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "% ,.1f", data.getBMI())),
                                    String.valueOf(decimalFormat.format(data.getBodyFatPct())),
                                    String.valueOf(decimalFormat.format(data.getWaterPct())),
                                    String.valueOf(decimalFormat.format(data.getMusclePct())),
                                    String.valueOf(getBoneMass),
                                    String.valueOf(deviceStatusTrue)
                                    };
                            list.add(header);
                        }
                    }
                    try {
                        writer.writeAll(list);
                    } catch (Exception e) {
                        Log.e(TAG, "addScaleDetails()", e);
                        log.error("addScaleDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Writes the blood pressure section for the displayed range, followed by a note on MAD.
     */
    private void addBloodPressureDetailsCSV(final CSVWriter writer) {
        String[] header = {};
        List<String[]> list = new ArrayList<>();
        /* convert the displayed start and end dates to the query format */
        String currentDate = lbl_StartDate.getText().toString();
        String nextDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = dateFormat.parse(currentDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            currentDate = dateFormat.format(date);

            /*--------------------------------------------------*/
            Date date1 = (dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault())).parse(nextDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            nextDate = dateFormat.format(date1);
            if (mMoreDataHelper != null) {
                ArrayList<BPMeasurements> BloodPressureList = mMoreDataHelper.getBloodPressureMeasurementListStartDate(currentDate, nextDate);

                if (BloodPressureList != null && BloodPressureList.size() > 0) {
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPHeader).toUpperCase()};
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPPulse),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPMAD),
                            getResources().getString(R.string.manual_device_csv_status)};
                    list.add(header);

                    // Each measurement becomes one row whose column order matches the header
                    // above.
                    for (BPMeasurements data : BloodPressureList) {
                        System.out.println("Is Added Mannually : "
                                + data.isIsAddedManually());

                        if (data.isIsAddedManually()) {

                            header = new String[]{
                                    String.valueOf(getDateTime(data.getMeasurementDate(), 1)),
                                    String.valueOf(getDateTime(data.getMeasurementTime(), 0)),
                                    String.valueOf(data.getSystolic()),
                                    String.valueOf(data.getDiastolic()),
                                    String.valueOf(data.getPulse()),
                                    String.valueOf(data.getMAD()),
                                    String.valueOf(deviceStatusFalse)};

                            list.add(header);

                        } else {

                            header = new String[]{
                                    String.valueOf(getDateTime(data.getMeasurementDate(), 1)),
                                    String.valueOf(getDateTime(data.getMeasurementTime(), 0)),
                                    String.valueOf(data.getSystolic()),
                                    String.valueOf(data.getDiastolic()),
                                    String.valueOf(data.getPulse()),
                                    String.valueOf(data.getMAD()),
                                    String.valueOf(deviceStatusTrue)
                                  };
                            list.add(header);
                        }
                    }
                    // The blood pressure section always ends with an empty row and the MAD
                    // explanation line.
                    header = new String[0];
                    list.add(header);
                    header = new String[]{getResources().getString(R.string.DataExport_PDF_MAD_String)};
                    list.add(header);
                    try {
                        writer.writeAll(list);
                    } catch (Exception e) {
                        Log.e(TAG, "addBloodPressureDetails()", e);
                        log.error("addBloodPressureDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * When permission is not yet granted, this sets isSendEmailStopByPermission and returns false.
     * That flag lets onRequestPermissionsResult resume sendEmail once the user grants access.
     */
    private boolean isPermissionStorageAllow() {
        if (!((TabbedActivity) getActivity())
                .checkAndAskPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, this)) {
            isSendEmailStopByPermission = true;
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Null or empty results are dropped before super is called. Grant results can be empty
        // when a request is interrupted.
        if (grantResults == null || permissions == null) {
            return;
        }
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // storage permission request
            case 2:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes sending only if an earlier send was stopped waiting for this
                    // permission.
                    if (isSendEmailStopByPermission) {
                        sendEmail();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    private class ExportTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            try {
                // The dialog instance is fetched once and then reused for later exports.
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                // Both the instance check and the static isShowing flag must be false before the
                // dialog is shown, so a second show is skipped. Any failure here is only logged,
                // and the export still runs.
                if ((!progressDialog.isVisible()) && (!GIFHorizontalProgressDialog.isShowing)) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    progressDialog.show(getActivity().getFragmentManager(), TAG);
                }
            } catch (Exception e) {
                log.error(TAG + " ExportTask - onPreExecute error:" + e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Cleared first so that files from an earlier export are not attached again.
            ExportFragment.this.emailFileUris.clear();

            // 1 creates the PDF only, 2 creates the PDF and then the CSV, and 3 creates the CSV
            // only. Any other value creates no files.
            if (Constants.Export==1 ) {
                createPDF();
            }
            else if (Constants.Export==2) {
                System.out.println("select file csv+pdffile ");
                createPDF();
                createCSV(); }

           else if (Constants.Export==3) {
                createCSV();
           }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                // If onPreExecute failed before assigning the dialog, this throws. The exception
                // is caught and logged below.
                if (progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                log.error(TAG + " ExportTask - onPostExecute error:" + e.getMessage());
            }
        }
    }

    /**
     * Cancelling the date picker leaves both dates unchanged.
     */
    @Override
    public void onDateCancel() { }
}
