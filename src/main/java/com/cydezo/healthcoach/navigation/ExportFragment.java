/*
 * Builds the health-data export screen and produces the export files: a PDF, a CSV or both,
 * attached to an outgoing email. When the screen opens it fills in a one-month date range and runs
 * a count query for each device category; every category with stored measurements gets its tick
 * shown and a tag added to the shared DeviceClassName list. Taps on the check images add or remove
 * those tags afterwards. Tapping the export row starts ExportTask, which reads Constants.Export
 * and calls createPDF, createCSV or both; each section writer re-parses the two date labels,
 * queries its data helper and writes one section for each distinct tag. The collected file Uris go
 * to sendEmail, which waits for the storage permission and is retried from
 * onRequestPermissionsResult.
 */
package com.cydezo.healthcoach.navigation;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import androidx.fragment.app.FragmentManager;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.PDFDocument;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.TextView;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import com.cydezo.TabbedActivity;
import java.util.HashSet;
import java.util.Objects;
import android.content.Intent;
import com.opencsv.CSVWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.util.PDFDocument.PDFTableColumn;
import com.cydezo.util.PDFDocument.PDFTableRow;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import java.util.List;
import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * Sets up the export screen, including its date fields, export format choice and
 * per-device data checkmarks, and counts the stored measurements for each device
 * type in the chosen date range.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener , OnDateCancelListener{

    /**
     * Root view inflated in onCreateView; every findViewById call in this class goes through it.
     */
    private View exportFragment = null;
    /**
     * Static, and overwritten with getContext() each time onCreateView runs. The logo decode and
     * the PDF header string read their resources through it, so it must be set before either of
     * them runs.
     */
    public static Context contextPage ;
    /**
     * Screen id one above MyDevicesFragment's id; onCreateView hands it to
     * ApplicationMgmt.setTrackerScreenName.
     */
    public static final int TAG_ID = MyDevicesFragment.TAG_ID + 1;
    private String TAG = ExportFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    /**
     * The two date fields are the only place the export range is kept. Every count query and every
     * section writer reads their text and parses it with Constants.DATE_FORMAT, so their text must
     * always match that pattern; setInitialData and onDateSet are the only places in this class
     * that write it.
     */
    private EditText lbl_StartDate,lbl_csv_pdf, lbl_EndDate;
    /**
     * Empty check images, one for each category. Each is paired with the ticked image on the next
     * line, and every place that changes one of a pair sets the other to the opposite visibility.
     */
    private ImageView imgbloodpressurechk , imgpulseoxichk , imgtempreturechk , imgscalechk , imgactivitychk , imgwaterchk , imgsleepchk;
    /**
     * Ticked check images. Tapping a ticked image hides it, shows its empty partner and removes
     * the category tag from DeviceClassName.
     */
    private ImageView imgbloodpressuretickchk , imgpulseoxitickchk , imgtempreturetickchk , imgscaletickchk , imgactivitytickchk , imgwatertickchk , imgsleeptickchk;
    private LinearLayout llExport;
    private ImageView imgRightArrow;
    /**
     * Label text captured when the format dialog opens; it is matched against the three format
     * strings to choose which wheel entry is shown first.
     */
    String exportFromat = "";
    private FragmentManager supportFragmentManager;
    /**
     * Calendar that onClick sets from the tapped date field before it shows the picker. onDateSet
     * writes the chosen year, month and day into it, so onClick must have run first.
     */
    private Calendar dobCalendar;
    /**
     * The date field that opened the picker; onDateSet writes the chosen date into whichever field
     * this points at.
     */
    private EditText datePickerLabel;
    /**
     * Shared formatter that is reassigned over and over. Each method builds a new pattern before
     * it parses or formats, and getDateTime overwrites it too, so no caller can rely on the
     * pattern it set surviving a getDateTime call.
     */
    private SimpleDateFormat dateFormat = null;
    /**
     * Fixed one-decimal pattern used for the scale CSV values; for example 72.46 is written as
     * "72.5" and 18 as "18.0".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    /**
     * Export-format dialog, kept as a field so the Set and Cancel listeners created inside
     * showFormatPDFDialog can dismiss it.
     */
    private Dialog alertDialog;
    private Drawable imageDrawable = null;
    /**
     * Last date that getDateTime parsed; only getDateTime reads or writes it.
     */
    private Date measureDate = null;
    /**
     * Category tags: "Bloodpressure", "Scale", "Activity", "Sleep", "PulseOxi", "Temperature" and
     * "Water". The writers compare them with equalsIgnoreCase, so "Bloodpressure" matches their
     * "BloodPressure". Repeated adds can leave duplicates, which createPDF, createCSV and
     * columndataCSV collapse through a HashSet before they write sections.
     */
    private ArrayList<String> DeviceClassName = new ArrayList<String>();
    /**
     * Progress dialog that ExportTask obtains from GIFHorizontalProgressDialog.getInstance on
     * first use and then keeps reusing.
     */
    private GIFHorizontalProgressDialog progressDialog = null;
    /**
     * Data helpers created in onCreateView. onResume recreates the first three if they are null.
     * The section writers check their helper for null and leave out their section if it is.
     */
    private MoreDataHelper mMoreDataHelper = null;
    private ActivitySensorDataHelper mActivitySensorDataHelper = null;
    private SleepDataHelper mSleepDataHelper = null;
    private PulseDataHelper pulseDataHelper = null;
    /**
     * Language code taken from Constants.LANGUAGE in onCreateView; getLocaleForDatePicker turns
     * its hyphen into an underscore before looking up a locale.
     */
    private String deviceLocale = "";
    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    /**
     * Wheel labels in a fixed order: CSV and PDF, PDF, CSV. Index i on the wheel corresponds to
     * Constants.Export value i + 1, which is the mapping formatPickerChange applies.
     */
    private String[] mExport = null;
    /**
     * Value of the CSV status column: rows from a device get "0" (deviceStatusTrue) and rows added
     * manually get "1" (deviceStatusFalse).
     */
    String deviceStatusTrue = "0";
    String deviceStatusFalse = "1";
    /**
     * Document that createPDFDocument creates at the start of every createPDF call; the PDF
     * section methods receive it as a parameter and add their tables to it.
     */
    private PDFDocument pdfDocument;
    /**
     * Attachment Uris gathered during one export. The export click and doInBackground clear the
     * list first. createPDF adds the PDF Uri before createCSV adds the CSV Uri, so a combined
     * export sends both files in one email.
     */
    ArrayList<Uri> emailFileUris = new ArrayList<Uri>();
    public static byte[] bitMapData;
    /**
     * The static logo fields are filled in onCreateView, where the app logo drawable is encoded as
     * PNG into bitmapByteData.
     */
    private static Bitmap bitmap;
    private static ByteArrayOutputStream stream;
    private static byte[] bitmapByteData;
    /**
     * 595 by 842 points is A4 portrait. createPDFDocument passes these values to createPdfPage.
     */
    private int pdfPageWidth = 595;
    private int pdfPageHeight = 842;
    private GetValidateUserDetails newUserDetails;
    private GetValidateUserDetails updateDetails;
    /**
     * Asset paths for the bundled fonts. The PDF code passes the same "fonts/FreeSans.ttf" and
     * "fonts/FreeSansBold.ttf" paths as string literals, matching the two _NEW constants.
     */
    public static final String FONT_BOLD = "assets/fonts/FreeSansBold.ttf";
    public static final String FONT_NORMAL = "assets/fonts/FreeSans.ttf";
    public static final String FONT_NORMAL_NEW = "fonts/FreeSans.ttf";
    public static final String FONT_BOLD_NEW = "fonts/FreeSansBold.ttf";
    /**
     * Turns the wheel index into Constants.Export: index 0 gives 1 (CSV and PDF), index 1 gives 2
     * (PDF) and index 2 gives 3 (CSV). The value is stored as soon as the wheel moves; the Set
     * button only copies the current value back into the label.
     */
    private final NumberPicker.OnValueChangeListener formatPickerChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Indexes outside 0 to 2 cannot occur because showFormatPDFDialog limits the wheel to
            // the length of mExport, which is three.
            if (newVal == 0) {
                Constants.Export = 1;
            } else if (newVal == 1) {
                Constants.Export = 2;
            } else if (newVal == 2) {
                Constants.Export = 3;
            }
        }
    };
    /**
     * Set when sendEmail had to stop for the storage permission, so that
     * onRequestPermissionsResult knows to call sendEmail again once the permission is granted.
     */
    boolean isSendEmailStopByPermission = false;

    /**
     * Wires up the screen. It inflates the layout, creates the data helpers, binds and listens to
     * every field and check image, fills in the default range and format, runs the seven count
     * checks and attaches the export action. The helpers have to exist and the date labels have to
     * be filled before setInitialChecked runs its queries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        // attachToRoot is false because the fragment returns the view and the fragment machinery
        // adds it to the container.
        exportFragment = inflater.inflate(R.layout.fragment_export, container, false);
        contextPage = getContext();

        // Needs getActivity() to hold the shared toolbar and to be a TabbedActivity.
        displayToolbar();

        mMoreDataHelper = new MoreDataHelper();
        mActivitySensorDataHelper = new ActivitySensorDataHelper(getActivity());
        mSleepDataHelper = new SleepDataHelper(getActivity());
        pulseDataHelper = new PulseDataHelper(getActivity());
        lbl_StartDate = (EditText) exportFragment.findViewById(R.id.lbl_StartDate);
        lbl_EndDate = (EditText) exportFragment.findViewById(R.id.lbl_EndDate);
        imgbloodpressurechk = (ImageView) exportFragment.findViewById(R.id.imgbloodpressurechk);
        imgpulseoxichk = (ImageView) exportFragment.findViewById(R.id.imgpulseoxichk);
        imgtempreturechk = (ImageView) exportFragment.findViewById(R.id.imgtempreturechk);
        imgscalechk = (ImageView) exportFragment.findViewById(R.id.imgscalechk);
        imgactivitychk = (ImageView) exportFragment.findViewById(R.id.imgactivitychk);
        imgwaterchk = (ImageView) exportFragment.findViewById(R.id.imgwaterchk);
        imgsleepchk = (ImageView) exportFragment.findViewById(R.id.imgsleepchk);
        lbl_csv_pdf = (EditText) exportFragment.findViewById(R.id.lbl_csv_pdf);
        imgRightArrow = (ImageView) exportFragment.findViewById(R.id.imgRightArrow);
        llExport = (LinearLayout) exportFragment.findViewById(R.id.llExport);

        imgbloodpressuretickchk = (ImageView) exportFragment.findViewById(R.id.imgbloodpressuretickchk);
        imgpulseoxitickchk = (ImageView) exportFragment.findViewById(R.id.imgpulseoxitickchk);
        imgtempreturetickchk = (ImageView) exportFragment.findViewById(R.id.imgtempreturetickchk);
        imgscaletickchk = (ImageView) exportFragment.findViewById(R.id.imgscaletickchk);
        imgactivitytickchk = (ImageView) exportFragment.findViewById(R.id.imgactivitytickchk);
        imgwatertickchk = (ImageView) exportFragment.findViewById(R.id.imgwatertickchk);
        imgsleeptickchk = (ImageView) exportFragment.findViewById(R.id.imgsleeptickchk);

        // Every field and check image sends its taps to this fragment's onClick, which tells them
        // apart by view id.
        lbl_StartDate.setOnClickListener(this);
        lbl_csv_pdf.setOnClickListener(this);
        imgRightArrow.setOnClickListener(this);
        lbl_EndDate.setOnClickListener(this);
        imgbloodpressurechk.setOnClickListener(this);
        imgpulseoxichk.setOnClickListener(this);
        imgtempreturechk.setOnClickListener(this);
        imgscalechk.setOnClickListener(this);
        imgactivitychk.setOnClickListener(this);
        imgwaterchk.setOnClickListener(this);
        imgsleepchk.setOnClickListener(this);
        imgbloodpressuretickchk.setOnClickListener(this);
        imgpulseoxitickchk.setOnClickListener(this);
        imgtempreturetickchk.setOnClickListener(this);
        imgscaletickchk.setOnClickListener(this);
        imgactivitytickchk.setOnClickListener(this);
        imgwatertickchk.setOnClickListener(this);
        imgsleeptickchk.setOnClickListener(this);

        // Captured once here; the date-picker locale lookup uses this value rather than re-reading
        // Constants.LANGUAGE.
        deviceLocale = Constants.LANGUAGE;
        commonDataHelper = new CommonDataHelper(getActivity());
        settingsDataHelper = new SettingsDataHelper(getActivity());

        // Label order must stay in step with formatPickerChange and with the label checks in
        // setInitialData and showFormatPDFDialog, which all assume CSV and PDF, then PDF, then
        // CSV.
        mExport = new String[]{
                getString(R.string.dialog_csv_pdf_title),
                getString(R.string.dialog_pdf_title),
                getString(R.string.dialog_csv)
        };

        // With no input type, taps open the format dialog or the date picker instead of a
        // keyboard, so the label text only ever changes through code that writes it in a known
        // pattern.
        lbl_csv_pdf.setInputType(InputType.TYPE_NULL); // disable soft input
        lbl_StartDate.setInputType(InputType.TYPE_NULL); // disable soft input
        lbl_EndDate.setInputType(InputType.TYPE_NULL); // disable soft input
        lbl_csv_pdf.requestFocus();
        lbl_StartDate.requestFocus();
        lbl_EndDate.requestFocus();

        // The cast requires app_logo_2 to be a bitmap drawable; any other drawable type throws
        // ClassCastException here.
        bitmap = ((BitmapDrawable) contextPage.getResources().getDrawable(R.drawable.app_logo_2)).getBitmap();
        stream = new ByteArrayOutputStream();
        // The quality argument of 100 has no effect for PNG, which is lossless; the encoded bytes
        // end up in the static bitmapByteData field.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmapByteData = stream.toByteArray();

        // setInitialData must run first. The count checks parse the label text, and empty labels
        // would throw ParseException in every check and leave every box unticked.
        setInitialData();
        setInitialChecked();

        // The export row is the only trigger for building files.
        llExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an active network connection no file is built and an alert is shown
                // instead.
                if (haveInternet()) {
                    // Clears Uris left over from an earlier export so they are not sent again.
                    emailFileUris.clear();
                    try {
                        ExportFragment.ExportTask exportTask = new ExportFragment.ExportTask();
                        // SERIAL_EXECUTOR runs queued tasks one at a time, so a second tap waits
                        // for the first export to finish instead of running alongside it on the
                        // same fields.
                        exportTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        Log.e(TAG, "ExportTask : " + ex.getMessage());
                        log.error(TAG + "ExportTask : " + ex.getMessage());
                    }
                } else {
                    showError(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Warning_NoInternet));
                }
            }
        });

        // Sets the app locale back from Constants.LANGUAGE at the end of setup.
        Utilities.setLocale(Constants.LANGUAGE, getActivity());

        return exportFragment;
    }

    /**
     * Runs the seven per-category count checks on the default range. Each one ticks its category
     * and adds its tag when the range holds data, so an export started without any taps covers
     * every category that has measurements.
     */
    private void setInitialChecked() {
        bloodpressuredata();
        waterdata();
        tempdata();
        sleepdata();
        pulsedata();
        activitydata();
        scaledata();
    }

    /**
     * Count check for scale data. It parses both labels with Constants.DATE_FORMAT, reformats them
     * as date-only "yyyy-MM-dd" strings for the scale query, then ticks or unticks the category
     * from the count. Blood pressure uses the same date-only form; the other five categories
     * reformat to "yyyy-MM-dd HH:mm:ss".
     */
    private void scaledata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            // Each step creates a new formatter on the shared dateFormat field, so the order of
            // parse, then format, then parse again, then format must stay as written.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            // getScaleCount is called on the instance helper; the activity, pulse and sleep checks
            // call static count methods on their helper classes.
            int scalemeasurement = mMoreDataHelper.getScaleCount(startDate, endDate);
            System.out.println("WeightData : " + scalemeasurement);
            // A positive count shows the tick, hides the empty box and adds the tag; zero or less
            // does the reverse. Removing a tag that is not in the list changes nothing.
            if (scalemeasurement > 0){
                imgscaletickchk.setVisibility(View.VISIBLE);
                imgscalechk.setVisibility(View.GONE);
                DeviceClassName.add("Scale");
            } else if (scalemeasurement <= 0){
                imgscaletickchk.setVisibility(View.GONE);
                imgscalechk.setVisibility(View.VISIBLE);
                DeviceClassName.remove("Scale");
            }
        } catch (ParseException e) {
            // If either label cannot be parsed, the error is logged and the category's images and
            // tag stay as they were.
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Count check for activity data. It is the same as scaledata except that the dates are
     * reformatted with a time part and the count comes from the static
     * ActivitySensorDataHelper.getActivityCount.
     */
    private void activitydata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            // A static call, so it does not go through mActivitySensorDataHelper.
            int activityMeasurementsCount = ActivitySensorDataHelper.getActivityCount(startDate, endDate);
            System.out.println("activityMeasurementsCount" +activityMeasurementsCount);
            if (activityMeasurementsCount > 0){
                imgactivitytickchk.setVisibility(View.VISIBLE);
                imgactivitychk.setVisibility(View.GONE);
                DeviceClassName.add("Activity");
            } else if (activityMeasurementsCount <= 0){
                imgactivitytickchk.setVisibility(View.GONE);
                imgactivitychk.setVisibility(View.VISIBLE);
                DeviceClassName.remove("Activity");
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Count check for pulse oximeter data through the static PulseDataHelper.getPulseCount, using
     * date-time strings; the tag it adds or removes is "PulseOxi".
     */
    private void pulsedata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            int pulseMeasurementsCount = PulseDataHelper.getPulseCount(startDate, endDate);
            System.out.println("pulseMeasurementsCount" +pulseMeasurementsCount);
            if (pulseMeasurementsCount > 0){
                imgpulseoxitickchk.setVisibility(View.VISIBLE);
                imgpulseoxichk.setVisibility(View.GONE);
                DeviceClassName.add("PulseOxi");
            } else if (pulseMeasurementsCount <= 0){
                // The tag is removed before the images are swapped; the order does not matter
                // because the two steps are independent.
                DeviceClassName.remove("PulseOxi");
                imgpulseoxitickchk.setVisibility(View.GONE);
                imgpulseoxichk.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Count check for sleep data through the static SleepDataHelper.getSleepCount with date-time
     * strings; it adds or removes the "Sleep" tag.
     */
    private void sleepdata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            int sleepMeasurementsCount = SleepDataHelper.getSleepCount(startDate, endDate);
            System.out.println("sleepMeasurementsCount" +sleepMeasurementsCount);
            if (sleepMeasurementsCount > 0){
                imgsleeptickchk.setVisibility(View.VISIBLE);
                imgsleepchk.setVisibility(View.GONE);
                DeviceClassName.add("Sleep");
            } else if (sleepMeasurementsCount <= 0){
                imgsleeptickchk.setVisibility(View.GONE);
                imgsleepchk.setVisibility(View.VISIBLE);
                DeviceClassName.remove("Sleep");
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Count check for temperature data through mMoreDataHelper.getTempCount with date-time
     * strings; it adds or removes the "Temperature" tag.
     */
    private void tempdata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            int tempMeasurementsCount = mMoreDataHelper.getTempCount(startDate, endDate);
            System.out.println("tempMeasurementsCount" +tempMeasurementsCount);
            if (tempMeasurementsCount > 0){
                imgtempreturetickchk.setVisibility(View.VISIBLE);
                imgtempreturechk.setVisibility(View.GONE);
                DeviceClassName.add("Temperature");
            } else if (tempMeasurementsCount <= 0){
                imgtempreturetickchk.setVisibility(View.GONE);
                imgtempreturechk.setVisibility(View.VISIBLE);
                DeviceClassName.remove("Temperature");
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Count check for water data through mMoreDataHelper.getWaterCount with date-time strings; it
     * adds or removes the "Water" tag.
     */
    private void waterdata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            int waterMeasurementsCount = mMoreDataHelper.getWaterCount(startDate, endDate);
            System.out.println("waterMeasurementsCount" +waterMeasurementsCount);
            if (waterMeasurementsCount > 0){
                imgwatertickchk.setVisibility(View.VISIBLE);
                imgwaterchk.setVisibility(View.GONE);
                DeviceClassName.add("Water");
            } else if (waterMeasurementsCount <= 0){
                imgwatertickchk.setVisibility(View.GONE);
                imgwaterchk.setVisibility(View.VISIBLE);
                DeviceClassName.remove("Water");
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Count check for blood pressure. Like scaledata it sends date-only "yyyy-MM-dd" strings, here
     * to getBloodPressureCount.
     */
    private void bloodpressuredata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            System.out.println("StartDate : " +startDate +"EndDate : " +endDate);
            int bPressuremeasurement = mMoreDataHelper.getBloodPressureCount(startDate, endDate);
            System.out.println("BPData : " + bPressuremeasurement);
            if (bPressuremeasurement > 0){
                imgbloodpressuretickchk.setVisibility(View.VISIBLE);
                imgbloodpressurechk.setVisibility(View.GONE);
                // Added as "Bloodpressure". The writers test for "BloodPressure" with
                // equalsIgnoreCase, so the difference in case does not matter.
                DeviceClassName.add("Bloodpressure");
            } else if (bPressuremeasurement <= 0){
                DeviceClassName.remove("Bloodpressure");
                imgbloodpressuretickchk.setVisibility(View.GONE);
                imgbloodpressurechk.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Fills in the default range and the format label. The end is the current moment and the start
     * is the same moment one month earlier, both written with Constants.DATE_FORMAT so the later
     * parse calls accept them.
     */
    private void setInitialData() {
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date endDate = new Date(System.currentTimeMillis());
        // Joda's minusMonths moves the day back to the last valid day when the earlier month is
        // shorter, so starting on the 31st of a month can land on the 30th or on the last day of
        // February.
        Date startDate = new DateTime(System.currentTimeMillis()).minusMonths(1).toDate();
        lbl_StartDate.setText(format.format(startDate));
        lbl_EndDate.setText(format.format(endDate));
        // Shows the label for the current Constants.Export value. Any value other than 1, 2 or 3
        // leaves the text from the layout untouched.
        if (Constants.Export == 1){
            lbl_csv_pdf.setText(getResources().getString(R.string.dialog_csv_pdf_title));
        }else if (Constants.Export == 2){
            lbl_csv_pdf.setText(getResources().getString(R.string.dialog_pdf_title));
        }else if (Constants.Export == 3){
            lbl_csv_pdf.setText(getResources().getString(R.string.dialog_csv));
        }
    }

    /**
     * Adapts the activity's shared toolbar to this screen. It sets a white background and the
     * export title, hides the info, initials and profile views, shows a back arrow and uses a
     * light status bar.
     */
    private void displayToolbar() {


        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.white));
        ((TabbedActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);

        ImageView infoView = (ImageView) toolbar.findViewById(R.id.ivInfo);
        infoView.setVisibility(View.GONE);

        TextView tv_title = (TextView) toolbar.findViewById(R.id.toolbar_title);
        tv_title.setText(getResources().getString(R.string.nav_item_export));
        tv_title.setTextColor(getResources().getColor(R.color.toolbar_title_color));

        TextView name = (TextView) toolbar.findViewById(R.id.initials);
        name.setVisibility(View.GONE);

        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        ibProfile.setVisibility(View.GONE);

        ActionBar actionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        // requireNonNull throws if the activity has no support action bar, rather than failing
        // later on a null.
        Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        // Back navigation clears every category tag and then asks the activity to go back;
        // getActivity() is checked because the fragment may already be detached.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceClassName.clear();
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * True only when an active network exists and reports itself connected; with no network
     * getActiveNetworkInfo returns null and the method returns false.
     */
    public boolean haveInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Builds the PDF in a fixed order: create the document, add personal details, the time period
     * and the category summary, then start a new page for the per-category tables, finish the
     * pages and collect the file Uri. Any exception ends the whole PDF step.
     */
    private void createPDF() {
        try {
            createPDFDocument();
            addUserDetailsNew();
            addDate();
            addSelectedCategory();
            pdfDocument.setMarginCell(4);
            // The category tables start on a page of their own after the summary.
            pdfDocument.addNewPage();

            //Set unique names
            HashSet<String> set = new HashSet<>();
            // Passing the list through a HashSet drops duplicate tags, so each category table is
            // written once. The order of the tables then follows the set's iteration order rather
            // than the order in which categories were ticked.
            set.addAll(DeviceClassName);
            DeviceClassName.clear();
            DeviceClassName.addAll(set);


            System.out.println("DeviceArrayStartEnd" + DeviceClassName.toString());
            // Tags that match none of the seven names are skipped without output.
            for(int i=0;i<DeviceClassName.size();i++)
            {
                if ("BloodPressure".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addBloodPressureDetails(pdfDocument);
                }
                else if ("Scale".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addScaleDetails(pdfDocument);
                }
                else if("Activity".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addActivitySensorDetails(pdfDocument);
                }
                else
                if("Sleep".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addSleepMasterDetails(pdfDocument);
                }
                else
                if("PulseOxi".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addPoMeasurementDetails(pdfDocument);
                }
                else if("Temperature".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addTempDetails(pdfDocument);
                }
                else if("Water".equalsIgnoreCase(DeviceClassName.get(i)))
                {
                    addWaterDetails(pdfDocument);
                }
            }
            // Called after the last table so that the pages are finished before the file's Uri is
            // collected.
            pdfDocument.finishAllPageWork();

            // Adds the generated PDF to the attachments that sendEmail will send.
            emailFileUris.add(com.cydezo.util.Utilities.getUri(getActivity(), String.valueOf(pdfDocument.getPdfFile())));
            // The PDF's Uri is collected in every case, but the email is only sent when
            // Constants.Export is not 1 (CSV and PDF), where createCSV sends both files.
            if (Constants.Export != 1)
                sendEmail();

        } catch (Exception e) {
            // A failure here is only logged, and its Uri is never added. With Export 1 the task
            // still goes on to createCSV, so the email goes out with only the CSV attached.
            log.error(TAG + " createPDF " + e.getMessage() + "-" + e.getCause());
        }
    }

    /**
     * Creates a new document for the fixed PDF file, with the regular and bold fonts, line height
     * and paragraph size from integer resources, page margins, a page header with the export title
     * and the small logo, and an A4 page size.
     */
    private void createPDFDocument() {
        pdfDocument = new PDFDocument(getActivity(), TAG, "fonts/FreeSans.ttf", "fonts/FreeSansBold.ttf");
        pdfDocument.setLineHeight(getResources().getInteger(R.integer.pdf_title_textSize));
        pdfDocument.setParagraphTextSize(getResources().getInteger(R.integer.pdf_content_textSize));
        pdfDocument.setMargin(40, 80);
        pdfDocument.setHeaderOfPage(-1, contextPage.getResources().getString(R.string.dataexportheader), getResources().getDrawable(R.drawable.hfy_logo_small));
        // generateFile(true) deletes any earlier PDF and creates an empty file before the page is
        // set up on it.
        pdfDocument.createPdfPage(pdfPageWidth, pdfPageHeight, 1, generateFile(true));
    }

    /**
     * Writes the personal-data heading and a two-column table with five rows: first name, last
     * name, birthday, gender and height, labels in bold.
     */
    private void addUserDetailsNew() {
        pdfDocument.addParagraph(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PersonalInfoHeader), getResources().getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");

        // A Constants.Gender of 1 gives the male label; every other value gives the female label.
        String gender = (Constants.Gender == 1) ?
                getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male) :
                getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female);

        Date dobDate = null;
        Locale locale = Locale.getDefault();
        // Constants.DOB is expected as "yyyy-MM-dd'T'HH:mm:ss".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
        try {
            String dobStr;

            // An empty DOB is only logged; the parse below then throws ParseException and the
            // birthday cell stays empty.
            if (TextUtils.isEmpty(Constants.DOB)) {
                log.info(TAG + "addUserDetails DOB is null or empty");
            }

            dobStr = Constants.DOB;
            dobDate = dateFormat.parse(dobStr);

            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        } catch (ParseException e) {
            Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ", e);

        } catch (Exception e) {
            // This generic catch also takes exceptions other than ParseException, such as a
            // NullPointerException from a null DOB, so the table is still built with an empty
            // birthday.
            Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ", e);
        }

        // Relative widths of 0.6 and 2.0 give the label column 0.6 / 2.6, roughly 23 percent of
        // the table width; addDate and addSelectedCategory use the same split so the tables line
        // up.
        float relativeWidthValues[] = {0.6f, 2.0f};
        PDFDocument.PDFTableRow rows[] = new PDFDocument.PDFTableRow[5];
        PDFDocument.PDFTableColumn columns[] = new PDFDocument.PDFTableColumn[2];
        columns[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_FirstName), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        String value = "";
        // A null first name becomes an empty cell instead of the text "null".
        if (!(Constants.FIRST_NAME == null))
            value = Constants.FIRST_NAME;
        columns[1] = new PDFDocument.PDFTableColumn(value, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        rows[0] = new PDFDocument.PDFTableRow(columns);

        columns = new PDFDocument.PDFTableColumn[2];
        columns[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_LastName), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        value = "";
        if (!(Constants.LAST_NAME == null))
            value = Constants.LAST_NAME;
        columns[1] = new PDFDocument.PDFTableColumn(value, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        rows[1] = new PDFDocument.PDFTableRow(columns);

        columns = new PDFDocument.PDFTableColumn[2];
        columns[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Birthday), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        String dateOfBirth = "";
        if (dobDate != null) {
            dateOfBirth = dateFormat.format(dobDate);
        }
        columns[1] = new PDFDocument.PDFTableColumn(dateOfBirth, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        rows[2] = new PDFDocument.PDFTableRow(columns);

        columns = new PDFDocument.PDFTableColumn[2];
        columns[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Gender), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        columns[1] = new PDFDocument.PDFTableColumn(gender, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        rows[3] = new PDFDocument.PDFTableRow(columns);

        columns = new PDFDocument.PDFTableColumn[2];
        columns[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));

        String heightValue;
        // Imperial heights are written in feet and inches, so 5 feet and 9 inches shows as "5'
        // 9''"; any other setting writes centimetres, so 175 shows as "175 cm".
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            heightValue = Constants.HeightFeet + "' " +  Constants.HeightInch + "''";
        } else {
            heightValue = Constants.HeightCM + " cm";
        }
        columns[1] = new PDFDocument.PDFTableColumn(heightValue, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        rows[4] = new PDFDocument.PDFTableRow(columns);

        // The first two arguments are the same as in addDate and addSelectedCategory, so the three
        // summary tables share one layout.
        pdfDocument.createTable(false, 0, relativeWidthValues, rows);
    }

    /**
     * Writes the time-period heading and a two-row From/To table holding the label text exactly as
     * it is shown on screen.
     */
    private void addDate() {

        String start = lbl_StartDate.getText().toString();
        String end = lbl_EndDate.getText().toString();

        // Two empty lines separate this block from the personal-data table above.
        pdfDocument.addEmptyLine(2);
        pdfDocument.addParagraph(getResources().getString(R.string.lbl_Time_Period), getResources().getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");

        float rowHeaderWidth[] = {0.6f, 2.0f};
        PDFDocument.PDFTableRow rowsList[] = {

                new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
                        new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_from_export), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize)),
                        new PDFDocument.PDFTableColumn(start, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize))
                }),
                new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
                        new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_to_export), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize)),
                        new PDFDocument.PDFTableColumn(end, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize))
                })

        };

        pdfDocument.createTable(false, 0, rowHeaderWidth, rowsList);
    }
    /**
     *  Set selected devices
     */
    private void addSelectedCategory(){
        // Adding Line Break
        pdfDocument.addEmptyLine(2);

        // Heading for the summary that lists each ticked category with its number of measurements
        // in the range.
        pdfDocument.addParagraph(getResources().
                getString(R.string.lbl_Selected_Categories), getResources().
                getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");
        // Keyed by a fixed English label. A tag listed twice writes the same key twice, so the
        // summary shows one row per category; the rows come out in the map's iteration order.
        HashMap<String, Integer> hmEntries = new HashMap<String, Integer>();
        for (int i = 0; i < DeviceClassName.size(); i++) {

            // Each branch re-parses the labels and runs its category's count query again. Blood
            // pressure and scale use date-only strings; the other five use date-time strings, as
            // in the count checks.
            if ("BloodPressure".equalsIgnoreCase(DeviceClassName.get(i))){
                // BP Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);

                    int bpMeasurementsCount = mMoreDataHelper.getBloodPressureCount(startDate, endDate);
                    System.out.println("bpMeasurementsCount" + bpMeasurementsCount);
                    if (bpMeasurementsCount > 0) {
                        // Only categories with at least one measurement in the range get a row; a
                        // ticked category with none is left out.
                        hmEntries.put("Blood pressure", bpMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }


            }else if ("Scale".equalsIgnoreCase(DeviceClassName.get(i))){
                // Scale Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);


                    int scaleMeasurementsCount=mMoreDataHelper.getScaleCount(startDate, endDate);
                    System.out.println("scaleMeasurementsCount" + scaleMeasurementsCount);
                    if (scaleMeasurementsCount > 0 ){
                        hmEntries.put("Weight", scaleMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }


            }else if ("Activity".equalsIgnoreCase(DeviceClassName.get(i))){
                // Activity Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);


                    int activityMeasurementsCount=ActivitySensorDataHelper.getActivityCount(startDate, endDate);
                    System.out.println("activityMeasurementsCount" + activityMeasurementsCount);
                    if (activityMeasurementsCount > 0) {
                        hmEntries.put("Activity", activityMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }


            }else if ("Sleep".equalsIgnoreCase(DeviceClassName.get(i))){
                // Sleep Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);


                    int sleepMeasurementsCount=SleepDataHelper.getSleepCount(startDate, endDate);
                    System.out.println("sleepMeasurementsCount" + sleepMeasurementsCount);
                    if (sleepMeasurementsCount > 0) {
                        hmEntries.put("Sleep", sleepMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }


            }else if ("PulseOxi".equalsIgnoreCase(DeviceClassName.get(i))){
                // Pulseoxi Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);


                    int pulseMeasurementsCount=PulseDataHelper.getPulseCount(startDate, endDate);
                    System.out.println("pulseMeasurementsCount" + pulseMeasurementsCount);
                    if (pulseMeasurementsCount > 0) {
                        hmEntries.put("Pulseoximeter", pulseMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }

            }else if ("Temperature".equalsIgnoreCase(DeviceClassName.get(i))){
                // Temperature Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);


                    int tempMeasurementsCount=mMoreDataHelper.getTempCount(startDate, endDate);
                    System.out.println("tempMeasurementsCount" + tempMeasurementsCount);
                    if (tempMeasurementsCount > 0) {
                        hmEntries.put("Temperature", tempMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }

            }else if ("Water".equalsIgnoreCase(DeviceClassName.get(i))){
                // Water Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);


                    int waterMeasurementsCount=mMoreDataHelper.getWaterCount(startDate, endDate);
                    System.out.println("waterMeasurementsCount" + waterMeasurementsCount);
                    if (waterMeasurementsCount > 0) {
                        hmEntries.put("Water", waterMeasurementsCount);
                    }

                } catch (ParseException e) {
                    android.util.Log.e(TAG, "unable to parse date", e);
                    log.error(TAG + " --> unable to parse date - ", e);
                }

            }
        }
        float[] columnWidthsSelectedCategories = { 0.6f, 2f};
        // The array is sized from the map, so every slot is filled by the loop below; an empty map
        // gives a table with no rows.
        PDFDocument.PDFTableRow[] pdfTableRows = new PDFDocument.PDFTableRow[hmEntries.size()];
        Iterator<String> i=hmEntries.keySet().iterator();
        int entryCount=0;
        while(i.hasNext())
        {
            String key=i.next();
            // The count is written as a plain integer with no grouping or locale formatting.
            String value=String.valueOf(hmEntries.get(key).intValue());
            PDFDocument.PDFTableRow pdfTableRow = new PDFDocument.PDFTableRow(
                    new PDFDocument.PDFTableColumn[] {
                            new PDFDocument.PDFTableColumn(key, Paint.Align.LEFT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK,
                                    getResources().getInteger(R.integer.pdf_content_textSize)),
                            new PDFDocument.PDFTableColumn(value, Paint.Align.LEFT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK,
                                    getResources().getInteger(R.integer.pdf_content_textSize))});
            pdfTableRows[entryCount] = pdfTableRow;
            entryCount++;
        }
        pdfDocument.createTable(false, 0, columnWidthsSelectedCategories,
                pdfTableRows);
    }

    /**
     * Writes the CSV. It adds personal data, the time period and the category counts first, then
     * one section for each distinct tag, closes the file, adds its Uri and sends the email. The
     * email is sent here for every format that includes a CSV, so a combined export goes out after
     * both files exist.
     */
    private void createCSV() {
        // Deletes any earlier CSV and starts an empty file with a fixed name.
        File CSVGeneratedFile = generateFile(false);
        CSVWriter csvWriter = null;
        try {
            // FileWriter writes in the platform's default character set.
            csvWriter = new CSVWriter(new FileWriter(CSVGeneratedFile));
            addUserDetailsCSV(csvWriter);
            addDateCSV(csvWriter);
            columndataCSV(csvWriter);


            System.out.println("DeviceArrayStart"+DeviceClassName.toString());
            //to remove duplicates from the array list
            Set<String> set = new HashSet<String>();
            // The section order follows the set's iteration order, not the order in which
            // categories were ticked.
            set.addAll(DeviceClassName);
            DeviceClassName.clear();
            DeviceClassName.addAll(set);

            System.out.println("DeviceArrayStartEnd"+DeviceClassName.toString());

            for (int i = 0; i < DeviceClassName.size(); i++) {

                if ("BloodPressure".equalsIgnoreCase(DeviceClassName.get(i))){
                    addBloodPressureDetailsCSV(csvWriter);
                }else if ("Scale".equalsIgnoreCase(DeviceClassName.get(i))){
                    addScaleDetailsCSV(csvWriter);
                }else if ("Activity".equalsIgnoreCase(DeviceClassName.get(i))){
                    addActivitySensorDetailsCsv(csvWriter);
                }else if ("Sleep".equalsIgnoreCase(DeviceClassName.get(i))){
                    addSleepMasterDetailsCSV(csvWriter);
                }else if ("PulseOxi".equalsIgnoreCase(DeviceClassName.get(i))){
                    addPoMeasurementDetailsCSV(csvWriter);
                }else if ("Temperature".equalsIgnoreCase(DeviceClassName.get(i))){
                    addTempDetailsCSV(csvWriter);
                }else if ("Water".equalsIgnoreCase(DeviceClassName.get(i))){
                    addWaterDetailsCSV(csvWriter);
                }
            }

            // The file is closed before its Uri is added, so everything is flushed to disk before
            // another app reads it; setting the writer to null keeps the finally block from
            // closing it again.
            csvWriter.close();
            csvWriter = null;

            emailFileUris.add(com.cydezo.util.Utilities.getUri(getActivity(), String.valueOf(CSVGeneratedFile)));


            // Sends the collected Uris. With Export 1 that list already holds the PDF added by
            // createPDF, so both files go out in one email.
            sendEmail();
        } catch (Exception ex) {
            // Any failure is logged with its stack trace; the Uri is not added and no email is
            // sent from here.
            log.error(TAG + " createCSV - error:" + Log.getStackTraceString(ex));
        } finally {
            // Closes the writer only when an exception left it open.
            if (csvWriter != null) {
                try {
                    csvWriter.close();
                } catch (IOException e) {
                    log.error(TAG + " createCSV - close error:" + e.getMessage());
                }
            }
        }
    }
    /**
     *
     * Global methods
     *
     */
    private File generateFile(boolean isPdfDoc) {
        // Returns a new empty file in the app's external cache directory, named for the PDF or the
        // CSV. The fixed names mean each export replaces the file from the previous one.
        File file = null;
        try {
            File dir = getActivity().getExternalCacheDir();

            String fileName = isPdfDoc == true ? "HealthForYouApp_DataExport.pdf" : "HealthForYouApp_DataExport.csv";
            file = new File(dir, fileName);

            File parent = file.getParentFile();
            // Creates the cache directory if it does not exist yet, so createNewFile can succeed.
            parent.mkdirs();
            // An existing export file is deleted and an empty one created, so no stale content is
            // left in the new export.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

        } catch (IOException e) {
            // An IOException is only logged, and the File object is still returned, so callers get
            // a path that may not exist on disk.
            log.error(TAG + " generateFile() - " + e.getMessage());
        }
        return file;
    }
    /**
     * Opens the given file in a PDF viewer through an ACTION_VIEW intent with a file Uri;
     * FLAG_ACTIVITY_CLEAR_TOP is set on the intent.
     */
    private void openPDF(File file) {
        Uri path = Uri.fromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Send email with export file  as attachment
     */
    private void sendEmail() {
        // Runs only when the storage permission is held. Otherwise isPermissionStorageAllow sets
        // the retry flag and onRequestPermissionsResult calls this method again after a grant. The
        // chooser is started through the activity's checkAskActivityForResult with request code
        // 1029.
        if (isPermissionStorageAllow()){
            isSendEmailStopByPermission = false;
            // ACTION_SEND_MULTIPLE is used because the attachments are a list, which may hold both
            // files.
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Lets the receiving app read the content Uris in the attachment list.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The message/rfc822 type asks for apps that handle email messages.
            emailIntent.setType("message/rfc822");

            // The subject template holds "[FirstName] [LastName]". If both names are null, a guest
            // gets "Guest" in place of the pair and anyone else gets the template unchanged.
            // Otherwise two empty names on a guest login give "Guest", and every other case fills
            // in each placeholder on its own.
            if (Constants.FIRST_NAME == null && Constants.LAST_NAME == null){
                String emailSubject = getResources().getString(com
                        .obbetia.connect.healthmanager.core.R.string.DataExport_Subject);
                // IS_GUEST login
                if (Constants.IS_GUEST){
                    emailSubject = emailSubject.replace("[FirstName] [LastName]", "Guest");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                }else{
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                }
            }else{
                // Form Email Subject
                String emailSubject = getResources().getString(com
                        .obbetia.connect.healthmanager.core.R.string.DataExport_Subject);

                // IS_GUEST login
                if("".equals(Constants.FIRST_NAME)&& "".equals(Constants.LAST_NAME)&& Constants.IS_GUEST==true){
                    emailSubject = emailSubject.replace("[FirstName] [LastName]", "Guest");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                }else{
                    // Each placeholder is replaced separately and a null name becomes empty, so a
                    // missing last name leaves the first name followed by a space.
                    emailSubject =
                            emailSubject.replace("[FirstName]", Constants.FIRST_NAME == null ? "" : Constants.FIRST_NAME).
                            replace("[LastName]", Constants.LAST_NAME == null ? "" : Constants.LAST_NAME);
                }
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

            }
            // The body is a fixed resource string; the files themselves go in EXTRA_STREAM.
            emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SentFromAndroid));

            // Attaches every Uri gathered during this export.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, emailFileUris);

            ((TabbedActivity) getActivity()).
                    checkAskActivityForResult(this, Intent.createChooser(emailIntent, "Email:"), 1029);
        }
    }

    /**
     * Writes the scale section. It adds a coloured title bar, then a nine-column table with one
     * row for each measurement in the date-only range, with manual rows in grey, and adds the
     * "added manually" legend only if such a row exists. Nothing is written when the helper is
     * null or the range is empty.
     */
    private void addScaleDetails(PDFDocument document) {

        String strFromDate = lbl_StartDate.getText().toString();
        String strToDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try {
            Date date = dateFormat.parse(strFromDate);
            // Scale queries take date-only "yyyy-MM-dd" strings, like the scale count check.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            strFromDate = dateFormat.format(date);

            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date enddate = dateFormat.parse(strToDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            strToDate = dateFormat.format(enddate);

	    if (mMoreDataHelper!=null) {

	            ArrayList<ScaleMeasurement> arrayListWWScaleDataList = mMoreDataHelper.getScaleMeasurementListDate(strFromDate, strToDate);

	            // An empty or null list leaves this category out of the PDF entirely.
	            if (arrayListWWScaleDataList != null && arrayListWWScaleDataList.size() > 0) {

	                // Three empty lines separate this section from the one above.
	                document.addEmptyLine(3);

	                float[] columnWidths = {2.5f, 2.2f, 2.1f, 1.5f, 1.5f, 2.5f, 2.0f, 2.5f, 2.0f};
	                PDFDocument.PDFTableColumn[] headerColumns = new PDFDocument.PDFTableColumn[1];
	                // Title cell in white text (-1 == 0xFFFFFFFF)
	                headerColumns[0] = new PDFDocument.PDFTableColumn(
	                        getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_ScaleHeader).toUpperCase(),
	                        Paint.Align.LEFT,
	                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"),
	                        -1,
	                        getResources().getInteger(R.integer.pdf_title_textSize));

	                PDFDocument.PDFTableRow[] headerRows = new PDFDocument.PDFTableRow[1];
	                headerRows[0] = new PDFDocument.PDFTableRow(
	                        getResources().getColor(R.color.hfy_scale),
	                        headerColumns);

	                // The title bar is a one-row table that uses the category colour.
	                document.createTable(false, headerRows);

	                // The category and column widths are registered with the document before the
	                // data table is drawn.
	                document.setCurrentCategory(Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
	                document.setCurrentColWidth(columnWidths);

	                // One slot for the header row plus one for each measurement, so the loop fills
	                // slots 1 to n.
	                PDFDocument.PDFTableRow[] pdfRows = new PDFDocument.PDFTableRow[arrayListWWScaleDataList.size() + 1];

	                // Two columns carry the BMI header: the first shows the value and the second
	                // the coloured dot chosen by getBMIimg.
	                pdfRows[0] = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
	                                Paint.Align.LEFT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time),
	                                Paint.Align.LEFT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_ScaleHeader),
	                                Paint.Align.RIGHT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_BMI),
	                                Paint.Align.CENTER,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_BMI),
	                                Paint.Align.CENTER,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_BF),
	                                Paint.Align.RIGHT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Water),
	                                Paint.Align.RIGHT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Muscle),
	                                Paint.Align.RIGHT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),

	                        new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Scale_Bones),
	                                Paint.Align.RIGHT,
	                                Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"))
	                });

	                boolean isAdded = false;
	                int pdfRowIndex = 0;
	                for (ScaleMeasurement wwScaleData : arrayListWWScaleDataList) {

	                    // Manual rows get the grey background that the legend explains.
	                    if (wwScaleData.getIsAddedManually()) {
	                        isAdded = true;
	                        pdfRowIndex++;
	                        // pdfRowIndex is increased before use, so the first measurement goes
	                        // into slot 1 and slot 0 keeps the header.
	                        pdfRows[pdfRowIndex] = new PDFDocument.PDFTableRow(
	                                getResources().getColor(R.color.hfy_grey), new PDFDocument.PDFTableColumn[]{
	                                new PDFDocument.PDFTableColumn(getDateTime(wwScaleData.getMeasurementDate(), 1),
	                                        Paint.Align.LEFT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(getDateTime(wwScaleData.getMeasurementTime(), 0),
	                                        Paint.Align.LEFT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? wwScaleData.getWeightPound() : wwScaleData.getWeightKg()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
	                                new PDFDocument.PDFTableColumn(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "% ,.1f", wwScaleData.getBMI()),
	                                        Paint.Align.CENTER,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
	                                new PDFDocument.PDFTableColumn(getBMIimg(wwScaleData),
	                                        10, 10, Paint.Align.CENTER),
	                                new PDFDocument.PDFTableColumn(String.valueOf(wwScaleData.getBodyFatPct()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(wwScaleData.getWaterPct()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(wwScaleData.getMusclePct()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? wwScaleData.getBoneMassPound() : wwScaleData.getBoneMassKg()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"))});
	                    } else {

	                        pdfRowIndex++;
	                        pdfRows[pdfRowIndex] = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
	                                new PDFDocument.PDFTableColumn(getDateTime(wwScaleData.getMeasurementDate(), 1),
	                                        Paint.Align.LEFT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(getDateTime(wwScaleData.getMeasurementTime(), 0),
	                                        Paint.Align.LEFT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
	                                new PDFDocument.PDFTableColumn(String.valueOf(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? wwScaleData.getWeightPound() : wwScaleData.getWeightKg()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
	                                new PDFDocument.PDFTableColumn(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "% ,.1f", wwScaleData.getBMI()),
	                                        Paint.Align.CENTER,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
	                                new PDFDocument.PDFTableColumn(getBMIimg(wwScaleData),
	                                        10, 10, Paint.Align.CENTER),
	                                new PDFDocument.PDFTableColumn(String.valueOf(wwScaleData.getBodyFatPct()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(wwScaleData.getWaterPct()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(wwScaleData.getMusclePct()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),

	                                new PDFDocument.PDFTableColumn(String.valueOf(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? wwScaleData.getBoneMassPound() : wwScaleData.getBoneMassKg()),
	                                        Paint.Align.RIGHT,
	                                        Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"))});
	                    }
	                }

	                // Draws the header and every measurement row in one table with the widths set
	                // above.
	                document.createTable(columnWidths, pdfRows);

	                Paint mBackgroundPaint = new Paint();
	                mBackgroundPaint.setColor(getResources().getColor(R.color.hfy_grey));
	                // The legend appears only when at least one row is grey.
	                if (isAdded) {
	                    document.addTextHighlight(getResources().getString(R.string.Added_manually), getResources().getInteger(R.integer.pdf_content_textSize), "fonts/FreeSans.ttf", Color.BLACK, mBackgroundPaint);
	                }


	            }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Writes the blood pressure section. It adds a title bar and an eight-column table (date,
     * time, systolic, diastolic, pulse, MAD, a status dot from getWHO and a rhythm icon), marks
     * manual rows grey, then adds the legend if needed and always adds the MAD explanation.
     */
    private void addBloodPressureDetails(PDFDocument pdfdpdDocument) {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        try {
            Date date;
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            date = dateFormat.parse(startDate);
            // Blood pressure queries take date-only strings, like the count check.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            startDate = dateFormat.format(date);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            date = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            endDate = dateFormat.format(date);
            if (mMoreDataHelper != null) {
                ArrayList<BPMeasurements> bloodPressureMeasurementList = mMoreDataHelper.getBloodPressureMeasurementListStartDate(startDate, endDate);
                // A null or empty list writes nothing, not even the title.
                if ((null != bloodPressureMeasurementList) && (0 < bloodPressureMeasurementList.size())) {

                    pdfdpdDocument.addEmptyLine(3);

                    // The last column, for the heart-rhythm icon, is the widest at 4.
                    float[] widthPercentagesBP = {2.3f, 2.05f, 1.2f, 1.2f, 1.5f, 1.5f, 1.3f, 4f};

                    PDFTableRow[] pdfTableRowBPTitle = new PDFTableRow[1];
                    pdfTableRowBPTitle[0] = new PDFTableRow(getResources().getColor(R.color.hfy_bloodpressure), new PDFTableColumn[]{
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPHeader).toUpperCase(), Paint.Align.LEFT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize))});
                    pdfdpdDocument.createTable(false, pdfTableRowBPTitle);

                    pdfdpdDocument.setCurrentCategory(Enumeration.DeviceClasses.BloodPressureClass.getValue());
                    pdfdpdDocument.setCurrentColWidth(widthPercentagesBP);

                    PDFTableRow[] pdfTableRowBP = new PDFTableRow[bloodPressureMeasurementList.size() + 1];
                    pdfTableRowBP[0] = new PDFTableRow(new PDFTableColumn[]{
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time), Paint.Align.CENTER,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic), Paint.Align.RIGHT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic), Paint.Align.RIGHT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPPulse), Paint.Align.RIGHT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPMAD), Paint.Align.RIGHT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblWHO), Paint.Align.CENTER,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPHeartRhythm), Paint.Align.CENTER,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"))
                    });

                    // Starts at 1 because slot 0 holds the header row.
                    int index = 1;
                    boolean addedManually = false;
                    for (BPMeasurements pm : bloodPressureMeasurementList) {
                        // Stays null unless getHeartRhythm() parses to 1, in which case the
                        // assignment inside the column argument sets the icon; any other value
                        // leaves a null drawable in the cell. getHeartRhythm() must hold an
                        // integer string: anything else throws NumberFormatException, which the
                        // ParseException handler here does not catch, so it ends createPDF.
                        Drawable hrdImage = null;
                        // Manual rows get the grey background; otherwise both branches build the
                        // same cells.
                        if (pm.isIsAddedManually()) {
                            addedManually = true;
                            pdfTableRowBP[index] = new PDFTableRow(getResources().getColor(R.color.hfy_grey), new PDFTableColumn[]{
                                    new PDFTableColumn(getDateTime(pm.getMeasurementDate(), 1), Paint.Align.LEFT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(getDateTime(pm.getMeasurementTime(), 0), Paint.Align.CENTER,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getSystolic()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getDiastolic()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getPulse()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getMAD()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(getWHO(pm), 10, 10, Paint.Align.CENTER),
                                    new PDFTableColumn(Integer.parseInt(pm.getHeartRhythm()) == 1 ? hrdImage = getResources().getDrawable(R.drawable.heart_rhythm_disorder_black) : hrdImage, 23, 15, Paint.Align.CENTER)}
                            );
                            index++;
                        } else {
                            pdfTableRowBP[index] = new PDFTableRow(new PDFTableColumn[]{
                                    new PDFTableColumn(getDateTime(pm.getMeasurementDate(), 1), Paint.Align.LEFT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(getDateTime(pm.getMeasurementTime(), 0), Paint.Align.CENTER,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getSystolic()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getDiastolic()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getPulse()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(String.valueOf(pm.getMAD()), Paint.Align.RIGHT,
                                            Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
                                    new PDFTableColumn(getWHO(pm), 10, 10, Paint.Align.CENTER),
                                    new PDFTableColumn(Integer.parseInt(pm.getHeartRhythm()) == 1 ? hrdImage = getResources().getDrawable(R.drawable.heart_rhythm_disorder_black) : hrdImage, 23, 15, Paint.Align.CENTER)}
                            );
                            index++;
                        }
                    }
                    // All rows go into one table with the widths registered above.
                    pdfdpdDocument.createTable(widthPercentagesBP, pdfTableRowBP);

                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.hfy_grey));
                    // The legend and an empty line are added only when at least one row was
                    // manual.
                    if (addedManually) {
                        String text = getResources().getString(R.string.Added_manually);
                        pdfdpdDocument.addTextHighlight(text, getResources().getInteger(R.integer.pdf_content_textSize), "fonts/FreeSans.ttf", Color.BLACK, paint);
                        pdfdpdDocument.addEmptyLine(1);
                    }

                    // The MAD explanation follows every blood pressure table.
                    String text = getResources().getString(R.string.DataExport_PDF_MAD_String);
                    pdfdpdDocument.addParagraph(text, getResources().getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");
                }
            }

        } catch (ParseException ex) {
            Log.e(TAG, "unable to parse date", ex);
            log.error(TAG + " --> unable to parse date - ", ex);
        }
    }

    /**
     * Chooses the status dot from the systolic value alone: 30 to 139 gives green, 140 to 159
     * yellow, 160 to 179 orange and 180 or more red. A value below 30 takes the last branch and
     * also gets red; for example 150 is yellow and 25 is red.
     */
    private Drawable getWHO(BPMeasurements pm) {
        if (((pm.getSystolic() >= 30 && pm.getSystolic() <= 139))) {
            return addPDFImageCellbloodpressure(1);
        } else if ((pm.getSystolic() >= 140 && pm.getSystolic() <= 159)) {
            return addPDFImageCellbloodpressure(2);
        } else if ((pm.getSystolic() >= 160 && pm.getSystolic() <= 179)) {
            return addPDFImageCellbloodpressure(3);
        } else if ((pm.getSystolic() >= 180)) {
            return addPDFImageCellbloodpressure(4);
        } else {
            return addPDFImageCellbloodpressure(5);
        }
    }

    /**
     * Chooses the BMI dot: below 18.5 gives blue, 18.5 to 24.9 green, 25.0 to 29.9 orange and
     * every other value red. For example a BMI of 22.0 is green and 31.2 is red.
     */
    private Drawable getBMIimg(ScaleMeasurement scaleMeasurement) {
        if (scaleMeasurement.getBMI() < 18.5) {
            return addPDFImageCellScale(1);
        } else if (scaleMeasurement.getBMI() >= 18.5 && scaleMeasurement.getBMI() <= 24.9) {
            return addPDFImageCellScale(2);
        } else if (scaleMeasurement.getBMI() >= 25.0 && scaleMeasurement.getBMI() <= 29.9) {
            return addPDFImageCellScale(3);
        } else {
            return addPDFImageCellScale(4);
        }

    }

    /**
     * Chooses the dot from the average SpO2: 60 to 89 gives red, 90 to 91 orange, 92 to 93 yellow,
     * and any other value, such as 96, green.
     */
    private Drawable getPORange(POMeasurements poMeasurement) {
        if (poMeasurement.getSPO2AvgVal() >= 60 && poMeasurement.getSPO2AvgVal() <= 89) {
            return addPDFImageCellPulse(1);
        } else if (poMeasurement.getSPO2AvgVal() >= 90 && poMeasurement.getSPO2AvgVal() <= 91) {
            return addPDFImageCellPulse(2);
        } else if (poMeasurement.getSPO2AvgVal() >= 92 && poMeasurement.getSPO2AvgVal() <= 93) {
            return addPDFImageCellPulse(3);
        } else {
            return addPDFImageCellPulse(4);
        }
    }

    /**
     * Chooses the range dot. Measurement type 3 always gets grey, whatever its value. Other types
     * use Celsius: below 34 or from 34 to 37.9 green, from 38 to 43 red, and anything else red;
     * for example 36.8 is green and 39.1 is red.
     */
    private Drawable getTemperatureRange(TemperatureMeasurements temperatureMeasurement) {

        if (temperatureMeasurement.getMeasurementType() == 3)
            return addPDFImageCellTemp(6);

        if (temperatureMeasurement.getCelsius() < 34) {
            return addPDFImageCellTemp(1);
        } else if (temperatureMeasurement.getCelsius() >= 34 && temperatureMeasurement.getCelsius() <= 37.9) {
            return addPDFImageCellTemp(2);
        } else if (temperatureMeasurement.getCelsius() >= 38 && temperatureMeasurement.getCelsius() <= 43) {
            return addPDFImageCellTemp(3);
        } else {
            return addPDFImageCellTemp(4);
        }
    }

    /**
     * Chooses the mode icon: type 1 gives the forehead icon, type 2 the ear icon, and any other
     * type the object icon.
     */
    private Drawable getTemperatureMode(TemperatureMeasurements temperatureMeasurement) {
        if (temperatureMeasurement.getMeasurementType() == 1) {
            return addPDFImageCell(1);
        } else if (temperatureMeasurement.getMeasurementType() == 2) {
            return addPDFImageCell(2);
        } else {
            return addPDFImageCell(3);
        }
    }
	
    
    /**This method would add water details to PDF
     * @param document form which has the PDF doc details.*/
    private void addWaterDetails(PDFDocument document)
    {
    	//Convert date to yyyy-MM-dd HH:mm:ss format
    	String strtDate = lbl_StartDate.getText().toString();
    	// The section appears only when the helper exists and the range has at least one water
    	// record. Water queries use date-time strings.
    	String eDate = lbl_EndDate.getText().toString();
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try 
		{
			Date dt1 = dateFormat.parse(strtDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			strtDate = dateFormat.format(dt1);
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date dt2 = dateFormat.parse(eDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			eDate = dateFormat.format(dt2);
			//Converted start date and end date to string in the form yyyy-MM-dd HH:mm:ss
			
			//Getting water measurements and checking for manually added value
			boolean isManual=false;
			
			//get list of all water records
			if (mMoreDataHelper == null)
	        {
	        	// Without a helper the method returns before writing anything.
	        	return;
	        }
			
			ArrayList<WaterMeasurements> waterMeasurements = mMoreDataHelper.getWaterMeasurementListStartDate(strtDate, eDate);
			if(waterMeasurements != null && waterMeasurements.size() > 0)
			{
				document.addEmptyLine(3);
	    		// Three equal widths: date, amount and target percentage.
	    		float[] colWidth =  new float[]{5, 5, 5};
	    		
	    		// The title row carries the water colour and white upper-case text.
	    		PDFDocument.PDFTableRow row1 = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_water), 
						new PDFDocument.PDFTableColumn[]{ new PDFDocument.PDFTableColumn(getResources().getString(R.string.water_overview).toUpperCase(), Paint.Align.LEFT,
	    								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.WHITE, (float) getResources().getInteger(R.integer.pdf_title_textSize))
	    		});
	    		
	    		document.createTable(false, new PDFDocument.PDFTableRow[]{row1});
	    		document.setCurrentCategory(Enumeration.DeviceClasses.WaterClass.getValue());
	    		document.setCurrentColWidth(colWidth);
	    		
	    		PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[waterMeasurements.size() + 1];

	    		PDFDocument.PDFTableColumn[] cols = new PDFDocument.PDFTableColumn[3];
	    		
	    		//Initialize the first row
	    		cols[0] =  new PDFDocument.PDFTableColumn(getResources()
	    				.getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), 
	    				Paint.Align.LEFT, 
	    				Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		String unit;
	    		// The amount header shows the litre unit for the metric setting and the other unit
	    		// string for every other setting.
	    		if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
	    		{
	    			unit=getResources().getString(R.string.liter_unit);
	    		}
	    		else
	    		{
	    			unit=getResources().getString(R.string.imp_unit);
	    		}
	    		cols[1] = new PDFDocument.PDFTableColumn(unit, 
	    				Paint.Align.CENTER,
	    				Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		
	    		cols[2] = new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_target), 
	    				Paint.Align.RIGHT, 
	    				Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		
	    		// Header row in slot 0; the loop fills slots 1 to n.
	    		rows[0] = new PDFDocument.PDFTableRow(cols);
	    		
	    		int iIndex = 0;
	    		for(WaterMeasurements w: waterMeasurements)
	    		{
	    			// Rows without a positive device id get a grey background and set isManual, which
	    			// later adds the legend.
	    			if(w.getDeviceId() <= 0)
	    			{
	    				// Default shown when the percentage works out to 0.
	    				String tempTarget = "00 %";
	    				iIndex++;
	    				// Integer percentage of the glass target, with 10 used when the target is
	    				// 0. For example 6 of 8 glasses gives 75 and 3 glasses with no target
	    				// gives 30; integer division drops the fraction, so 1 of 12 gives 8.
	    				int pVal = ((w.getGlassesConsumed() * 100) / (w.getTargetGlasses() != 0 ? w.getTargetGlasses() : 10));
						if(pVal != 0)
						{
							// Single-digit values get a leading zero, so 8 is shown as "08 %".
							tempTarget = pVal < 10 ? "0" + pVal + " %": pVal + " %";
						}
						
						cols = new PDFDocument.PDFTableColumn[3];
						
						//First col contains Date
						cols[0] = new PDFDocument.PDFTableColumn(getDateTime(w.getMeasurementDate(), 1), 
								Paint.Align.LEFT,
								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
						
						//second col contains water Consumed
						String waterCons = String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(w.GlassesConsumed)));
						// The amount cell shows the glasses converted by
						// getUnitWaterFromGlassesConsumed and formatted by
						// GewichtCalculations.getCulturedNoWater.
						cols[1] = new PDFDocument.PDFTableColumn(waterCons,
								Paint.Align.CENTER,
								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
						//Third col has target
						cols[2] = new PDFDocument.PDFTableColumn(tempTarget, 
								Paint.Align.RIGHT,
								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
						
						//Rows added manually are highlighted in grey
						rows[iIndex] = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), cols);
						// Marks that the legend is needed after the table.
						isManual=true;
	    			}
	    			else
	    			{
	    				iIndex++;

	    				String tempTarget = "00 %";
	    				// Same target formula as the manual branch, including the fallback of 10
	    				// when the target is 0.
	    				int pVal = w.getGlassesConsumed() * 100
	    						/ (w.getTargetGlasses() != 0 ? w.getTargetGlasses()
	    								: 10);
	    				if (pVal != 0) {
							tempTarget = pVal < 10 ? "0" + pVal + " %" : pVal + " %";
						}
	    				
	    				cols = new PDFDocument.PDFTableColumn[3];
	    				
	    				//First col contains Date
	    				cols[0] =  new PDFDocument.PDFTableColumn(getDateTime(w.getMeasurementDate(), 1), 
	    						Paint.Align.LEFT,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//second col contains water Consumed
	    				String waterCons="";
	    				
	    				if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
	    					waterCons= String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(w.GlassesConsumed)));
						}
						else{
							
							waterCons= String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(w.GlassesConsumed)));
						}
	    				cols[1] = new PDFDocument.PDFTableColumn(waterCons,
	    						Paint.Align.CENTER,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				//Third col has target
	    				cols[2] = new PDFDocument.PDFTableColumn(tempTarget, 
	    						Paint.Align.RIGHT,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				rows[iIndex] = new PDFDocument.PDFTableRow(cols);
	    				
	    			}
	    		}
	    		
	    		// Draws the header and all rows with the three equal widths.
	    		document.createTable(colWidth, rows);
	    		// The legend is added only when at least one grey row was written.
	    		if(isManual)
				{
					Paint highLightBackGroundColor = new Paint();
	    			highLightBackGroundColor.setColor(getResources().getColor(R.color.hfy_grey));
					document.addTextHighlight(getResources().getString(R.string.Added_manually), 
							getResources().getInteger(R.integer.pdf_content_textSize), 
							"fonts/FreeSans.ttf", 
							Color.BLACK, 
							highLightBackGroundColor);
				}

			}
		} 
		catch (ParseException e) 
		{
			Log.e(TAG, "unable to parse date", e);
			log.error(TAG + " --> unable to parse date - ", e);
		}
    }
    
	
	/**This method would add temperature details to PDF
     * @param document form which has the PDF doc details.*/
    private void addTempDetails(PDFDocument document)
    {
    	//Convert date to yyyy-MM-dd HH:mm:ss format
    	String strtDate = lbl_StartDate.getText().toString();
    	String eDate = lbl_EndDate.getText().toString();
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try 
		{
			Date dt1 = dateFormat.parse(strtDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			strtDate = dateFormat.format(dt1);
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			Date dt2 = dateFormat.parse(eDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			eDate = dateFormat.format(dt2);
			//Converted start date and end date to string in the form yyyy-MM-dd HH:mm:ss
			
			//Getting temperature measurements and checking for manually added value
			boolean isManual=false;
			
			//get list of all temperature records
			if (mMoreDataHelper == null)
	        {
	        	return;
	        }
			
			// Temperature queries use date-time strings; a null helper has already returned above.
			ArrayList<TemperatureMeasurements> tempMeasurements = mMoreDataHelper.getTempMeasurementListStartDate(strtDate, eDate);
			if(tempMeasurements != null && tempMeasurements.size() > 0)
			{
				document.addEmptyLine(3);
	    		// Five widths: date, time, value, mode icon and range dot.
	    		float[] colWidth = new float[] {2.5f, 2.3f,  2.1f, 2.1f, 2};
	    		
	    		PDFDocument.PDFTableRow row1 = new PDFDocument.PDFTableRow(
								getResources().getColor(R.color.hfy_temp),
								new PDFDocument.PDFTableColumn[] { new PDFDocument.PDFTableColumn(getResources()
	    								.getString(R.string.tempreture_overview).toUpperCase(), Paint.Align.LEFT,
	    								Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), 
	    								Color.WHITE, (float) getResources().getInteger(R.integer.pdf_title_textSize))
	    		});
	    		
	    		document.createTable(false, new PDFDocument.PDFTableRow[]{row1});
	    		document.setCurrentCategory(Enumeration.DeviceClasses.TemperatureClass.getValue());
	    		document.setCurrentColWidth(colWidth);
	    		
	    		// Header row in slot 0, one slot for each measurement after it.
	    		PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[tempMeasurements.size() + 1];

	    		PDFDocument.PDFTableColumn[] cols = new PDFDocument.PDFTableColumn[5];
	    		
	    		//Initialize the first row
	    		cols[0] =  new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[1] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[2] = new PDFDocument.PDFTableColumn(getResources().getString(R.string.dialog_tempreture_title), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[3] = new PDFDocument.PDFTableColumn(getResources().getString(R.string.tempreture_data_list_header_mode_export), Paint.Align.CENTER, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
	    		cols[4] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_range), Paint.Align.CENTER, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));

	    		rows[0] = new PDFDocument.PDFTableRow(cols);
	    		
	    		// Increased before each row is written, so the rows fill slots 1 to n in list
	    		// order.
	    		int iIndex = 0;
	    		for(TemperatureMeasurements t: tempMeasurements)
	    		{
	    			// Rows without a positive device id are drawn grey and set isManual.
	    			if(t.getDeviceId() <= 0)
	    			{
	    				iIndex++;
	    				cols = new PDFDocument.PDFTableColumn[5];
	    				
	    				//First col contains Date
	    				cols[0] = new PDFDocument.PDFTableColumn(
										getDateTime(t.getMeasurementDate(), 1),
										Paint.Align.LEFT, Typeface.createFromAsset(
												getActivity().getAssets(),
												"fonts/FreeSans.ttf"));
	    				
	    				//second col contains Time
	    				cols[1] = new PDFDocument.PDFTableColumn(
										getDateTime(t.getMeasurementTime(), 0),
										Paint.Align.LEFT, Typeface.createFromAsset(
												getActivity().getAssets(),
												"fonts/FreeSans.ttf"));
	    				
	    					
						//Third col has temp values
						String tempValue = "";
						
						// The imperial setting shows Fahrenheit and any other setting Celsius,
						// both formatted by GewichtCalculations.getCulturedTemp.
						if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
							tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getFahrenheit()));
						}
						else{
							tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getCelsius()));
						}
	    				cols[2] = new PDFDocument.PDFTableColumn(tempValue,
										Paint.Align.RIGHT,
										Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//Fourth col contains the mode icon
						cols[3] = new PDFDocument.PDFTableColumn(getTemperatureMode(t), 20, 20, Paint.Align.CENTER);

						// The range dot is always chosen from the Celsius value, or grey for type
						// 3, whichever unit is shown in the value column.
						Drawable temperatureRange = getTemperatureRange(t);
						
						cols[4] = new PDFDocument.PDFTableColumn(temperatureRange, 10, 10,
										Paint.Align.CENTER);
	    				
	    				//Rows added manually are highlighted in grey
	    				rows[iIndex] = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), cols);
	    				
	    				// Marks that the legend is needed after the table.
	    				isManual=true;
	    			}
	    			else
	    			{
	    				iIndex++;
	    				cols = new PDFDocument.PDFTableColumn[5];
	    				
	    				//First col contains Date
	    				cols[0] = new PDFDocument.PDFTableColumn(
										getDateTime(t.getMeasurementDate(), 1),
										Paint.Align.LEFT,
										Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//second col contains time
	    				cols[1] = new PDFDocument.PDFTableColumn(getDateTime(t.getMeasurementTime(),0), 
	    						Paint.Align.LEFT,
	    						Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				
	    					//Third col has temp values
								String tempValue ="";
								if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
									tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getFahrenheit()));
								}
								else{
									tempValue = String.valueOf(GewichtCalculations.getCulturedTemp(getActivity(), t.getCelsius()));
								}
								cols[2] = new PDFDocument.PDFTableColumn(tempValue,
												Paint.Align.RIGHT,
												Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
	    				
	    				//Fourth col contains the mode icon
						cols[3] = new PDFDocument.PDFTableColumn(getTemperatureMode(t),
										20, 20, Paint.Align.CENTER);

						Drawable temperatureRange = getTemperatureRange(t);
						
						cols[4] = new PDFDocument.PDFTableColumn(temperatureRange, 10, 10,
										Paint.Align.CENTER);
	    				
	    				rows[iIndex] = new PDFDocument.PDFTableRow(cols);
	    				
	    			}
	    		}
	    		
	    		// Draws the temperature table with the five registered widths.
	    		document.createTable(colWidth, rows);
	    		if(isManual)
				{
					Paint highLightBackGroundColor = new Paint();
	    			highLightBackGroundColor.setColor(getResources().getColor(R.color.hfy_grey));
					document.addTextHighlight(getResources().getString(R.string.Added_manually), 
							getResources().getInteger(R.integer.pdf_content_textSize), 
							"fonts/FreeSans.ttf", 
							Color.BLACK, 
							highLightBackGroundColor);
				}
			}
		} 
		catch (ParseException e) 
		{
			Log.e(TAG, "unable to parse date", e);
			log.error(TAG + " --> unable to parse date - ", e);
		}
    }

	/**
	 * Writes the activity section for the current user. It adds a title bar and a six-column table
	 * (date, steps, calories, distance, duration, goal percentage), shows entries with no positive
	 * device id as grey manual rows, and adds the legend when any manual row exists.
	 */
	private void addActivitySensorDetails(PDFDocument mPdfDoc)
	{
		String startDate = lbl_StartDate.getText().toString();
		String endDate = lbl_EndDate.getText().toString();
		ArrayList<ASMeasurement> mListActMeasurements = null;

		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try
		{
			String tempStr = null;
			Date date = dateFormat.parse(startDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			startDate = dateFormat.format(date);

			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			date = dateFormat.parse(endDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			endDate = dateFormat.format(date);

			if(null != mActivitySensorDataHelper)
			{
				// Rows are selected by Constants.USER_ID as well as by the date-time range.
				mListActMeasurements = mActivitySensorDataHelper.selectAllASMeasurementsByUserIdDate(Constants.USER_ID, startDate, endDate);
				if(null != mListActMeasurements && mListActMeasurements.size() > 0)
				{
					mPdfDoc.addEmptyLine(3);

					float[] actColWidth = {3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f};

					PDFDocument.PDFTableRow row0 = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_activity),
							new PDFDocument.PDFTableColumn[]{new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity).toUpperCase(),
							Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"),
							Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize))});

					mPdfDoc.createTable(false, new PDFDocument.PDFTableRow[]{row0});
					mPdfDoc.setCurrentCategory(Enumeration.DeviceClasses.ActivitySensorClass.getValue());
					mPdfDoc.setCurrentColWidth(actColWidth);

					// Header in slot 0 and one slot for each measurement.
					PDFDocument.PDFTableRow actRows[] = new PDFDocument.PDFTableRow[mListActMeasurements.size() + 1];
					PDFDocument.PDFTableRow row = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalStep), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalDistance), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_target), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"))});
					actRows[0] = row;
					String percentVal = "00 %";
					int stepsPercent;
					// The two counters together give the row slot, so tracked and manual entries
					// keep their list order.
					int manualEntryCount = 0;
					int trackedCount = 0;
					double totalDistance;

					// Entries without a device are manual ones and get a grey row
					for(ASMeasurement mMeasurement : mListActMeasurements)
					{
						// A positive device id means a tracked entry; zero or less is a manual one
						// that gets a grey row.
						if(mMeasurement.getDeviceId() > 0)
						{
							trackedCount ++;
							// With one tracked entry and then one manual entry, the slots are 1
							// and 2.
							int rowCount = manualEntryCount + trackedCount;
							// The goal percentage is based on steps when the goal unit is Steps,
							// and on calories otherwise.
							if (mMeasurement.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
							{
								if (mMeasurement.getGoal() > 0)
								{
									// Integer percentage of the step goal; for example 7,500 steps
									// against a goal of 10,000 gives 75, and a goal of 0 gives 0
									// instead of a division.
									stepsPercent = (mMeasurement.getTotalSteps() * 100)
											/ mMeasurement.getGoal();
								}
								else
								{
									stepsPercent = 0;
								}

							}
							else
							{
								if (mMeasurement.getCalorieGoal() > 0)
								{
									// Calorie percentage, cast to int; for example 1,800 against a
									// goal of 2,400 gives 75.
									stepsPercent = (int) ((mMeasurement.getDailyCalConsumption() * 100) / mMeasurement
											.getCalorieGoal());
								}
								else
								{
									stepsPercent = 0;
								}
							}
							// 0 is shown as "00 %" and single digits get a leading zero, so 5
							// becomes "05 %".
							if (stepsPercent == 0)
							{
								percentVal = "00 %";
							}
							else
							{
								if (stepsPercent < 10)
								{
									percentVal = "0" + stepsPercent + " %";
								}
								else
								{
									percentVal = stepsPercent + " %";
								}
							}
							tempStr = getDateTime(mMeasurement.getMeasurementDate(),1);
							// The metric setting uses kilometres; any other setting uses miles.
							if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
							{
								totalDistance = mMeasurement.getTotalDistanceKm();
							}
							else
							{
								totalDistance = mMeasurement.getTotalDistanceMiles();
							}
							// The distance is formatted with "%,.2f" in the app's language locale,
							// so 1234.5 is shown as "1,234.50" with English separators. The
							// duration is divided by 60 with integer division before
							// convertMinutesIntoTime formats it.
							row = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
									new PDFDocument.PDFTableColumn(tempStr, Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(String.valueOf(mMeasurement.getTotalSteps()), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(String.valueOf(Math.round(mMeasurement.getDailyCalConsumption())), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE),"%,.2f", totalDistance) , Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(Integer.parseInt(String.valueOf(mMeasurement.getTotalDuration() / 60)), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(percentVal, Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"))});
							actRows[rowCount] = row;
						}
						else
						{
							// Manual branch: the same cells as the tracked branch, drawn on the
							// grey background.
							manualEntryCount ++;
							int rowCount = manualEntryCount + trackedCount;
							if (mMeasurement.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
							{
								if (mMeasurement.getGoal() > 0)
								{
									stepsPercent = (mMeasurement.getTotalSteps() * 100)
											/ mMeasurement.getGoal();
								}
								else
								{
									stepsPercent = 0;
								}

							}
							else
							{
								if (mMeasurement.getCalorieGoal() > 0)
								{
									stepsPercent = (int) ((mMeasurement.getDailyCalConsumption() * 100) / mMeasurement
											.getCalorieGoal());
								}
								else
								{
									stepsPercent = 0;
								}
							}
							if (stepsPercent == 0)
							{
								percentVal = "00 %";
							}
							else
							{
								if (stepsPercent < 10)
								{
									percentVal = "0" + stepsPercent + " %";
								}
								else
								{
									percentVal = stepsPercent + " %";
								}
							}
							tempStr = getDateTime(mMeasurement.getMeasurementDate(),1);
							if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
							{
								totalDistance = mMeasurement.getTotalDistanceKm();
							}
							else
							{
								totalDistance = mMeasurement.getTotalDistanceMiles();
							}
							row = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), new PDFDocument.PDFTableColumn[]{
									new PDFDocument.PDFTableColumn(tempStr, Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(String.valueOf(mMeasurement.getTotalSteps()), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(String.valueOf(Math.round(mMeasurement.getDailyCalConsumption())), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE),"%,.2f", totalDistance), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(Integer.parseInt(String.valueOf(mMeasurement.getTotalDuration() / 60)), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(percentVal, Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"))});
							actRows[rowCount] = row;
						}

					}
					// All rows go into one table with the registered widths.
					mPdfDoc.createTable(actColWidth, actRows);
					Paint mPaint = new Paint();
					mPaint.setColor(getResources().getColor(R.color.hfy_grey));
					// The legend appears only if a manual entry was counted.
					if(manualEntryCount > 0)
					{
						mPdfDoc.addTextHighlight(getResources().getString(R.string.Added_manually) ,
								getResources().getInteger(R.integer.pdf_content_textSize),
								"fonts/FreeSans.ttf",Color.BLACK,mPaint);
					}
				}
			}
		}
		catch (ParseException e)
		{
			Log.e(TAG, "unable to parse date", e);
			log.error(TAG + " --> unable to parse date - ",e);
		}
	}

	/**
	 * Writes the sleep section for the current user. It adds a title bar and a seven-column table
	 * (date, total, deep, light, very light, awake, goal percentage), with rows flagged as added
	 * manually drawn in grey, and adds the legend when any such row exists.
	 */
	private void addSleepMasterDetails(PDFDocument mPdfDoc)
	{
		String startDate = lbl_StartDate.getText().toString();
		String endDate = lbl_EndDate.getText().toString();
		ArrayList<SleepMeasurements> mListSMeasurements = null;

		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try
		{
			String tempStr = null;
			Date date = dateFormat.parse(startDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			startDate = dateFormat.format(date);

			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			date = dateFormat.parse(endDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			endDate = dateFormat.format(date);

			if(null != mSleepDataHelper)
			{
				// Rows are selected by Constants.USER_ID and the date-time range.
				mListSMeasurements = mSleepDataHelper.selectSleepMeasurementsByUserIdDate(Constants.USER_ID, startDate, endDate);
				if(null != mListSMeasurements && mListSMeasurements.size() > 0)
				{
					mPdfDoc.addEmptyLine(3);

					// Seven widths; the goal column is slightly wider at 2.5.
					float[] sleepColWidth = {2.0f ,2.0f ,2.0f, 2.0f, 2.0f, 2.0f, 2.5f };

					PDFDocument.PDFTableRow row0 = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_sleep),
							new PDFDocument.PDFTableColumn[]{new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SleepHeader).toUpperCase(),
							Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"),
							Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize))});

					mPdfDoc.createTable(false, new PDFDocument.PDFTableRow[]{row0});
					mPdfDoc.setCurrentCategory(Enumeration.DeviceClasses.SleepClass.getValue());
					mPdfDoc.setCurrentColWidth(sleepColWidth);

					// Header in slot 0, measurements in slots 1 to n.
					PDFDocument.PDFTableRow sleepRows[] = new PDFDocument.PDFTableRow[mListSMeasurements.size() + 1];
					PDFDocument.PDFTableRow row = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Deep_Sleep), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Light_Sleep), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_VeryLightSleep), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Awake), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_target), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"))});
					sleepRows[0] = row;
					String percentVal = "00 %";
					int stepsPercent = 0;
					// The two counters add up to the row slot, keeping the list order.
					int noManualEntry = 0;
					int noTrackerEntry = 0;
					for (SleepMeasurements sleepMeasurement : mListSMeasurements)
					{

						// Unlike activity, sleep decides manual rows from the stored manual flag,
						// not from the device id.
						if (!sleepMeasurement.isIsAddedManually())
						{
							noTrackerEntry ++;
							int rowCount = noTrackerEntry + noManualEntry;
							// Integer percentage of the sleep goal; for example 300 minutes
							// against 480 gives 62, and a goal of 0 gives 0.
							stepsPercent = sleepMeasurement.getGoalSleep() != 0
									? (sleepMeasurement.getTotalSleep() * 100) / sleepMeasurement.getGoalSleep()
									: 0;
							if (stepsPercent == 0)
							{
								percentVal = "00 %";
							}
							else
							{
								if (stepsPercent < 10)
								{
									percentVal = "0" + stepsPercent + " %";
								}
								else
								{
									percentVal = stepsPercent + " %";
								}
							}
							// The date column is built from getDate() through the date-only branch
							// of getDateTime.
							tempStr = getDateTime(sleepMeasurement.getDate(), 1);

							// Each duration column goes through convertMinutesIntoTime.
							row = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
									new PDFDocument.PDFTableColumn(tempStr, Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getTotalSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getDeepSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getLightSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getVeryLightSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getAwake(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(percentVal, Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"))});
							sleepRows[rowCount] = row;

						}
						else
						{
							// Manual branch: the same cells with the grey background.
							noManualEntry ++;
							int rowCount = noTrackerEntry + noManualEntry;
							stepsPercent = sleepMeasurement.getGoalSleep() != 0
									? (sleepMeasurement.getTotalSleep() * 100) / sleepMeasurement.getGoalSleep()
									: 0;
							if (stepsPercent == 0)
							{
								percentVal = "00 %";
							}
							else
							{
								if (stepsPercent < 10)
								{
									percentVal = "0" + stepsPercent + " %";
								}
								else
								{
									percentVal = stepsPercent + " %";
								}
							}
							tempStr = getDateTime(sleepMeasurement.getDate(),1);

							row = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), new PDFDocument.PDFTableColumn[]{
									new PDFDocument.PDFTableColumn(tempStr, Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getTotalSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getDeepSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getLightSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getVeryLightSleep(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(Utilities.convertMinutesIntoTime(sleepMeasurement.getAwake(), true), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf")),
									new PDFDocument.PDFTableColumn(percentVal, Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"))});
							sleepRows[rowCount] = row;
						}
					}
					// Draws all sleep rows with the registered widths.
					mPdfDoc.createTable(sleepColWidth, sleepRows);
					Paint mPaint = new Paint();
					mPaint.setColor(getResources().getColor(R.color.hfy_grey));
					// The legend is added only if a manual row was written.
					if (noManualEntry > 0)
					{
						mPdfDoc.addTextHighlight(getResources().getString(R.string.Added_manually),
								getResources().getInteger(R.integer.pdf_content_textSize),
								"fonts/FreeSans.ttf",Color.BLACK,mPaint);
					}
				}
			}
		}
		catch (ParseException e)
		{
			Log.e(TAG, "unable to parse date", e);
			log.error(TAG + " --> unable to parse date - ",e);
		}
	}

    /**
     * Handles every registered tap by comparing view ids in separate if blocks. The format field
     * and the arrow open the format dialog, each empty or ticked image toggles its category and
     * tag, and each date field seeds a calendar from its text and opens a date picker.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == lbl_csv_pdf.getId()) {
            // Clears any error shown on the field before the dialog opens.
            lbl_csv_pdf.setError(null);
            showFormatPDFDialog();
        }

        if (v.getId() == imgRightArrow.getId()) {
            showFormatPDFDialog();
        }

        // An empty box becomes ticked and adds its tag; the ticked partner below does the reverse.
        // Adding does not check for an existing copy, so the list can hold duplicates until a
        // writer collapses them.
        if (v.getId() == imgbloodpressurechk.getId()) {
            imgbloodpressuretickchk.setVisibility(View.VISIBLE);
            imgbloodpressurechk.setVisibility(View.GONE);
            DeviceClassName.add("Bloodpressure");
        }

        if (v.getId() == imgbloodpressuretickchk.getId()) {
            DeviceClassName.remove("Bloodpressure");
            imgbloodpressuretickchk.setVisibility(View.GONE);
            imgbloodpressurechk.setVisibility(View.VISIBLE);
        }
        if (v.getId() == imgpulseoxichk.getId()) {
            imgpulseoxitickchk.setVisibility(View.VISIBLE);
            imgpulseoxichk.setVisibility(View.GONE);
            DeviceClassName.add("PulseOxi");
        }
        if (v.getId() == imgpulseoxitickchk.getId()) {
            imgpulseoxitickchk.setVisibility(View.GONE);
            imgpulseoxichk.setVisibility(View.VISIBLE);
            DeviceClassName.remove("PulseOxi");
        }
        if (v.getId() == imgtempreturechk.getId()) {
            imgtempreturetickchk.setVisibility(View.VISIBLE);
            imgtempreturechk.setVisibility(View.GONE);
            DeviceClassName.add("Temperature");
        }
        if (v.getId() == imgtempreturetickchk.getId()) {
            imgtempreturetickchk.setVisibility(View.GONE);
            imgtempreturechk.setVisibility(View.VISIBLE);
            DeviceClassName.remove("Temperature");
        }
        if (v.getId() == imgscalechk.getId()) {
            imgscaletickchk.setVisibility(View.VISIBLE);
            imgscalechk.setVisibility(View.GONE);
            DeviceClassName.add("Scale");
        }
        if (v.getId() == imgscaletickchk.getId()) {
            imgscaletickchk.setVisibility(View.GONE);
            imgscalechk.setVisibility(View.VISIBLE);
            DeviceClassName.remove("Scale");
        }

        if (v.getId() == imgactivitychk.getId()) {
            imgactivitytickchk.setVisibility(View.VISIBLE);
            imgactivitychk.setVisibility(View.GONE);
            DeviceClassName.add("Activity");
        }
        if (v.getId() == imgactivitytickchk.getId()) {
            imgactivitytickchk.setVisibility(View.GONE);
            imgactivitychk.setVisibility(View.VISIBLE);
            DeviceClassName.remove("Activity");
        }
        if (v.getId() == imgwaterchk.getId()) {
            imgwatertickchk.setVisibility(View.VISIBLE);
            imgwaterchk.setVisibility(View.GONE);
            DeviceClassName.add("Water");
        }
        if (v.getId() == imgwatertickchk.getId()) {
            imgwatertickchk.setVisibility(View.GONE);
            imgwaterchk.setVisibility(View.VISIBLE);
            DeviceClassName.remove("Water");
        }
        if (v.getId() == imgsleepchk.getId()) {
            imgsleeptickchk.setVisibility(View.VISIBLE);
            imgsleepchk.setVisibility(View.GONE);
            DeviceClassName.add("Sleep");
        }
        if (v.getId() == imgsleeptickchk.getId()) {
            imgsleeptickchk.setVisibility(View.GONE);
            imgsleepchk.setVisibility(View.VISIBLE);
            DeviceClassName.remove("Sleep");
        }


        // Prints the current tag list after every tap.
        System.out.println("selectBloodP" + DeviceClassName.toString());

        if (v.getId() == lbl_StartDate.getId()) {
            lbl_StartDate.setError(null);
            // Remembered so that onDateSet writes the chosen date into this field.
            datePickerLabel = lbl_StartDate;
            // Sets the locale from getLocaleForDatePicker before the picker is created.
            changeLocaleDatePicker();

            // The calendar starts from the field's current date; an empty field starts from now.
            if (lbl_StartDate.getText().toString().length() != 0) {
                try {
                    Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(lbl_StartDate.getText().toString());
                    dobCalendar = Calendar.getInstance();
                    dobCalendar.setTime(date);
                } catch (Exception e) {

                    Log.e(TAG, "showDatePickerDialog()", e);
                    log.error("showDatePickerDialog() - ", e);
                }
            } else {
                dobCalendar = Calendar.getInstance();
            }

            int year = dobCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so the bundle holds 0 for January.
            int month = dobCalendar.get(Calendar.MONTH);
            int day = dobCalendar.get(Calendar.DAY_OF_MONTH);
            Bundle bundle = new Bundle();
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);
            // The picker receives the year, month and day through the bundle set on it.
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(lbl_StartDate);
            datePickerFragment.setArguments(bundle);
            // Shown on the activity's support fragment manager with the tag "datePicker".
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        if (v.getId() == lbl_EndDate.getId()) {
            // Same steps as the start field, aimed at the end field.
            lbl_EndDate.setError(null);
            datePickerLabel = lbl_EndDate;
            changeLocaleDatePicker();
            if (lbl_EndDate.getText().toString().length() != 0) {
                try {
                    Date date = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).parse(lbl_EndDate.getText().toString());
                    dobCalendar = Calendar.getInstance();
                    dobCalendar.setTime(date);
                } catch (Exception e) {

                    Log.e(TAG, "showDatePickerDialog()", e);
                    log.error("showDatePickerDialog() - ", e);
                }
            } else {
                dobCalendar = Calendar.getInstance();
            }

            int year = dobCalendar.get(Calendar.YEAR);
            int month = dobCalendar.get(Calendar.MONTH);
            int day = dobCalendar.get(Calendar.DAY_OF_MONTH);
            Bundle bundle = new Bundle();
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(lbl_EndDate);
            datePickerFragment.setArguments(bundle);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

    }


    /*
     * Add PulseOximeter Measurement Details in PDF
     *
     */
    public void addPoMeasurementDetails(final PDFDocument pdfDocument) {

        //    get the Date given by the user
        String startDate = lbl_StartDate.getText().toString();
        // startDate holds the text of the start field and SrcEndDate the text of the end field.
        // They are passed to SelectPOMeasurementsByUserIdDate in that order.
        String SrcEndDate = lbl_EndDate.getText().toString();

//    convert the string date to a java date
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        // Writes the pulse oximeter section for the current user. It adds a title bar and an
        // eight-column table (date, start time, end time, SpO2 average, minimum and maximum,
        // average pulse, range dot), with manual rows in grey and the legend when needed.
        try {
            Date startDt = dateFormat.parse(startDate);
// Change Date format to the required one
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(startDt);
            Date srcEndDate = null;
//    convert the string date to a java date
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            srcEndDate = dateFormat.parse(SrcEndDate);
// Change Date format to the required one
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SrcEndDate = dateFormat.format(srcEndDate);

//    call the select function by passing the user data and date
            if (pulseDataHelper != null) {
                // Rows are selected by Constants.USER_ID and the date-time range built above.
                ArrayList<POMeasurements> poMeasurementsList = pulseDataHelper.SelectPOMeasurementsByUserIdDate(Constants.USER_ID, startDate, SrcEndDate);

                // A null or empty list writes nothing.
                if (poMeasurementsList != null && poMeasurementsList.size() > 0) {

// add a empty line into pdf document

                    pdfDocument.addEmptyLine(3);

                    //   finding pdf row to display table
                    int rowId = 0;
                    boolean isIndicator = false;
                    // Header plus one slot for each measurement; rowId++ fills them in order from
                    // 0.
                    PDFDocument.PDFTableRow row[] = new PDFDocument.PDFTableRow[poMeasurementsList.size() + 1];
                    // Eight widths; the SpO2 average column is the widest at 2.5.
                    float colWidth[] = new float[]{2f, 2f, 2f, 2.5f, 2f, 2f, 1.5f, 2f};


                    PDFDocument.PDFTableColumn[] pdfTableColumn8 = new PDFDocument.PDFTableColumn[1];
                    // add title to the pdf document
                    pdfTableColumn8[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PulseHeader).toUpperCase(),
                            Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(),
                            "fonts/FreeSans.ttf"), Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize));
                    // The title bar uses the pulse colour with white upper-case text.
                    pdfDocument.createTable(false, new PDFDocument.PDFTableRow[]{new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_pulse), pdfTableColumn8)});

                    pdfDocument.setCurrentCategory(Enumeration.DeviceClasses.PulseOximeterClass.getValue());
                    pdfDocument.setCurrentColWidth(colWidth);
                    PDFDocument.PDFTableColumn pdfColumn1[] = new PDFDocument.PDFTableColumn[8];
                    pdfColumn1[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[1] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_StartTime), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[2] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_EndTime), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[3] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOAVG), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[4] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOMIN), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[5] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOMAX), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[6] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse), Paint.Align.CENTER, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));
                    pdfColumn1[7] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_range), Paint.Align.CENTER, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"));

                    // The header goes into slot 0 and rowId moves on to 1.
                    row[rowId++] = new PDFDocument.PDFTableRow(pdfColumn1);

                    //Add the values into the table cells
                    for (POMeasurements poMeasurements : poMeasurementsList) {

                        // Manual rows are taken from the stored flag, as for sleep and blood
                        // pressure.
                        if (poMeasurements.isIsAddedManually()) {


                            isIndicator = true;
                            PDFDocument.PDFTableColumn pdfColumn8[] = new PDFDocument.PDFTableColumn[8];
                            // Both the date column and the start-time column come from
                            // getStartTime(), through the date-only and time branches of
                            // getDateTime.
                            pdfColumn8[0] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getStartTime(), 1), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[1] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getStartTime(), 0), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[2] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getEndTime(), 0), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[3] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2AvgVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[4] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2MinVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[5] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2MaxVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[6] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getPulseAvgVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            // The range dot comes from getPORange, using the average SpO2.
                            pdfColumn8[7] = new PDFDocument.PDFTableColumn(getPORange(poMeasurements), 10, 10, Paint.Align.CENTER);

                            // manually added measurements get a grey background
                            row[rowId++] = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_grey), pdfColumn8);
                        } else {
                            PDFDocument.PDFTableColumn pdfColumn8[] = new PDFDocument.PDFTableColumn[8];
                            pdfColumn8[0] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getStartTime(), 1), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[1] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getStartTime(), 0), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[2] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getEndTime(), 0), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[3] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2AvgVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[4] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2MinVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[5] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2MaxVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[6] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getPulseAvgVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[7] = new PDFDocument.PDFTableColumn(getPORange(poMeasurements), 10, 10, Paint.Align.CENTER);

                            // Tracked rows have the same cells without a background colour.
                            row[rowId++] = new PDFDocument.PDFTableRow(pdfColumn8);


                        }

                    }

                    // Draws all pulse rows with the registered widths.
                    pdfDocument.createTable(colWidth, row);

                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.hfy_grey));
                    // The legend is added only if a manual row was written.
                    if (isIndicator) {
                        pdfDocument.addTextHighlight(
                                getResources().getString(R.string.Added_manually),
                                getResources().getInteger(R.integer.pdf_content_textSize),
                                "fonts/FreeSans.ttf", Color.BLACK, paint);
                    }

                }

            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }

    }


    /*
     * Get the date and time separate
     *
     */
    private String getDateTime(String mDate, int mCheckValue) {
        // on a parse error the input is returned unchanged
        String mTime = mDate;
        // Check value 1 reads the text as "yyyy-MM-dd" and rewrites it in Constants.DATE_FORMAT.
        // DateFormat.parse(String) needs only a matching prefix, so a full date-time string also
        // gives its date here. Any other check value reads "yyyy-MM-dd HH:mm:ss" and returns only
        // the time.
        if (mCheckValue == 1) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // The result is also kept in measureDate, and dateFormat is left holding the last
                // pattern used here.
                measureDate = dateFormat.parse(mDate);
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                mTime = dateFormat.format(measureDate);
            } catch (ParseException e) {
                Log.e(TAG, "getDateTime()", e);
                log.error("getDateTime() - ", e);
            }
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                measureDate = dateFormat.parse(mDate);
                // A time format beginning with "24" gives "HH:mm", so 14:30:00 becomes "14:30";
                // every other setting gives "hh:mm a", which would be "02:30 PM" in an English
                // locale.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else {
                    dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

                }
                mTime = dateFormat.format(measureDate);
            } catch (ParseException e) {
                Log.e(TAG, "getDateTime()", e);
                log.error("getDateTime() - ", e);
            }
        }

        // Returns the input text unchanged when parsing fails.
        return mTime;
    }

    /*
     * Icon for the thermometer measuring location (forehead, ear or object)
     */
    private Drawable addPDFImageCell(int coverStatus) {

        // Mode icon: 1 gives the forehead icon, 2 the ear icon and any other value the object
        // icon.
        if (coverStatus == 1) {
            return getResources().getDrawable(R.drawable.temp_forhead_black);
        } else if (coverStatus == 2) {
            return getResources().getDrawable(R.drawable.temp_ear_black);
        } else {
            return getResources().getDrawable(R.drawable.temp_object_black);
        }
    }


    /*
     * Status dot for a blood pressure measurement
     */
    private Drawable addPDFImageCellbloodpressure(int WHOSyatus) {

        // Status dot for the blood pressure levels from getWHO: 1 green, 2 yellow, 3 orange, 4
        // red, and every other value red as well.
        switch (WHOSyatus) {
            case 1:
                return getResources().getDrawable(R.drawable.round_green_new);

            case 2:
                return getResources().getDrawable(R.drawable.round_yellow_new);
            case 3:
                return getResources().getDrawable(R.drawable.round_orange_new);
            case 4:
                return getResources().getDrawable(R.drawable.round_red_new);

            default:
                return getResources().getDrawable(R.drawable.round_red_new);
        }
    }

    /*
     * Status dot for a pulse measurement
     */
    private Drawable addPDFImageCellPulse(int WHOSyatus) {

        // Pulse oximeter dots run the other way from blood pressure: 1, the lowest SpO2 band, is
        // red, 2 orange, 3 yellow, and every other value green.
        switch (WHOSyatus) {
            case 1:
                return getResources().getDrawable(R.drawable.round_red_new);

            case 2:
                return getResources().getDrawable(R.drawable.round_orange_new);
            case 3:
                return getResources().getDrawable(R.drawable.round_yellow_new);

            default:
                return getResources().getDrawable(R.drawable.round_green_new);
        }
    }

    /*
     * Status dot for a scale measurement
     */
    private Drawable addPDFImageCellScale(int coverStatus) {

        // BMI dots: 1 blue, 2 green, 3 orange, and every other value red.
        switch (coverStatus) {
            case 1:
                return getResources().getDrawable(R.drawable.round_blue_new);

            case 2:
                return getResources().getDrawable(R.drawable.round_green_new);

            case 3:
                return getResources().getDrawable(R.drawable.round_orange_new);

            default:
                return getResources().getDrawable(R.drawable.round_red_new);
        }

    }

    /*
     * Status dot for a temperature measurement
     */
    private Drawable addPDFImageCellTemp(int coverStatus) {

        // Temperature dots: 1 and 2 green, 3 and 4 red, 6 grey, and any other value white.
        switch (coverStatus) {
            case 1:
                return getResources().getDrawable(R.drawable.round_green_new);

            case 2:
                return getResources().getDrawable(R.drawable.round_green_new);

            case 3:
                return getResources().getDrawable(R.drawable.round_red_new);

            case 4:

                return getResources().getDrawable(R.drawable.round_red_new);

            case 6:

                return getResources().getDrawable(R.drawable.round_grey_new);

            default:
                return getResources().getDrawable(R.drawable.round_white_new);
        }

    }


    /**
     * Shows the export-format dialog with a three-entry wheel. The wheel starts on the entry that
     * matches the current label text and writes Constants.Export while it moves. Set copies that
     * value back into the label; Cancel only closes the dialog.
     */
    private void showFormatPDFDialog() {
        alertDialog = new Dialog(getActivity(),com.obbetia.connect.healthmanager.data.R.style.CustomDialog);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.export_pdf);
        // Full width and as tall as its content.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        Button buttonSet  = alertDialog.findViewById(R.id.buttonSet);
        Button buttonCancel  = alertDialog.findViewById(com.obbetia.connect.healthmanager.data.R.id.buttonCancel);
        NumberPicker formatPicker = alertDialog.findViewById(R.id.format_picker);
        System.out.println("pickerLengthFile"+mExport.length);
        // The range 0 to mExport.length - 1 gives indexes 0 to 2, which formatPickerChange maps to
        // Export values 1 to 3.
        formatPicker.setMinValue(0);


        formatPicker.setMaxValue(mExport.length-1);
        formatPicker.setDisplayedValues(mExport);
        // No wrapping, so the wheel stops at both ends.
        formatPicker.setWrapSelectorWheel(false);
        formatPicker.setOnValueChangedListener(formatPickerChange);
        exportFromat  = lbl_csv_pdf.getText().toString();
        // The label text is compared case-insensitively with the three format strings; text that
        // matches none leaves the wheel at its first entry.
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
                // The label is rebuilt from the stored Export value, not from the wheel position,
                // so it shows whatever formatPickerChange last wrote.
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



    /**
     * Writes the picked day into the calendar that onClick seeded, then into the date field that
     * opened the picker.
     */
    @Override
    public void onDateSet(int year, int month, int day) {
        // month arrives zero-based, the same form that onClick put into the bundle.
        dobCalendar.set(Calendar.YEAR, year);
        dobCalendar.set(Calendar.MONTH, month);
        dobCalendar.set(Calendar.DAY_OF_MONTH, day);
        // The label that opened the picker receives the formatted date. columndataCSV parses it
        // back with Constants.DATE_FORMAT, so changing the pattern on one side alone makes every
        // category fail to parse and be skipped.
        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        datePickerLabel.setText(sdf.format(dobCalendar.getTime()));

    }


    /**
     * Switches the app locale to the one chosen for the date picker before the picker is shown.
     */
    private void changeLocaleDatePicker() {
        Utilities.setLocale(getLocaleForDatePicker(), getActivity());
    }

    /**
     * Picks the locale for the date picker. A device locale that the common helper reports as
     * supported is used directly after turning "-" into "_". Otherwise its language code is mapped
     * to a default country, such as "de" to "de_DE", and unlisted languages fall back to "en_GB".
     */
    private Locale getLocaleForDatePicker() {
        Locale locale = null;
        String currentLanguage = "en_GB";
        // A value such as "de-AT" becomes "de_AT" for getLocale.
        String currentDeviceLocale = deviceLocale.replace("-", "_");
        Log.d(TAG, "currentDeviceLocale : " + currentDeviceLocale);
        // Whether a locale counts as supported is left to CommonDataHelper; the mapping below
        // applies only when it says no.
        if (commonDataHelper.checkDeviceLocaleSupported(deviceLocale)) {
            locale = Utilities.getLocale(currentDeviceLocale);
        } else {
            // unsupported locale: fall back to the default country for the device language
            currentDeviceLocale = deviceLocale.replace("-", "_");
            // Only the part before the first underscore is matched, so "pt_BR" is looked up as
            // "pt" and becomes "pt_PT".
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
            // Any language not listed keeps the initial "en_GB".
            locale = Utilities.getLocale(currentLanguage);
            Log.d(TAG, "currentLanguage : " + currentLanguage);
        }
        return locale;
    }

    /**
     * Stores a fragment manager supplied from outside; the date pickers in onClick use the
     * activity's own manager instead.
     */
    public void setSupportFragmentManager(FragmentManager supportFragmentManager) {

        this.supportFragmentManager = supportFragmentManager;
    }

    /**
     * Shows a simple alert with the shared header, the given message and a single OK button that
     * closes it.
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

    /**
     * Recreates the activity, sleep and more-data helpers if they were cleared. The section
     * writers skip their section when their helper is null, so this keeps those sections available
     * after the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMoreDataHelper == null)
            mMoreDataHelper = new MoreDataHelper();

        if (mActivitySensorDataHelper == null)
            mActivitySensorDataHelper = new ActivitySensorDataHelper(getActivity());

        if (mSleepDataHelper == null)
            mSleepDataHelper = new SleepDataHelper(getActivity());
    }


    /**
     * Writes the personal-data block of the CSV: a heading row, an empty row, then label/value
     * rows for first name, last name, birthday, gender and height, and a final empty row to
     * separate the next block.
     */
    private void addUserDetailsCSV(CSVWriter csvWrite) {
        String gender = "";
        // A Constants.Gender of 1 gives the male label; every other value gives the female label.
        if (Constants.Gender == 1) {
            gender = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male);
        } else {
            gender = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female);
        }


        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        Date date = null;
        try {
            date = dateFormat.parse(Constants.DOB);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        } catch (ParseException e) {
            // A DOB that fails to parse leaves date null, and the birthday cell is written empty.
            Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ",e);
        }
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PersonalInfoHeader)});
        // An empty array is written as a blank line, which separates the heading from its rows.
        list.add(new String[]{});
        // A null name is written as an empty cell.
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
        list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Birthday), date != null ? dateFormat.format(date) : ""});
        list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Gender), gender});
        // The imperial setting writes feet and inches, as in "5' 9''"; any other setting writes
        // centimetres, as in "175 cm".
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height), Constants.HeightFeet +"' " + Constants.HeightInch + "''"});
        } else {
            list.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Lbl_Height), Constants.HeightCM +" "+"cm"});
        }
        list.add(new String[]{});
        // Write errors are logged and do not stop the rest of the CSV.
        try {
            csvWrite.writeAll(list);

        } catch (Exception ex) {
            Log.e(TAG, "addUserDetailsCSV()", ex);
            log.error("addUserDetailsCSV() - ",ex);
        }
    }

    /**
     * Writes the time-period block: a heading, a blank row, the From and To label text exactly as
     * shown on screen, and a separating blank row.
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

    /**
     * Writes the category summary: a heading, a blank row, then one row for each distinct ticked
     * category with at least one measurement in the range, labelled with the category's resource
     * string.
     */
    private void columndataCSV(CSVWriter csvWrite) {
        List<String[]> list = new ArrayList<String[]>();
        list.add(new String[]{getResources().getString(R.string.lbl_Selected_Categories)});
        list.add(new String[]{});
        // remove duplicate device classes
        HashSet hs = new HashSet();
        // Collapses duplicate tags in the shared list in place, so createCSV's own HashSet pass
        // afterwards has nothing more to remove.
        hs.addAll(DeviceClassName);
        DeviceClassName.clear();
        DeviceClassName.addAll(hs);
        // Each branch re-parses the labels and runs its count query again: date-only strings for
        // blood pressure and scale, date-time strings for the other five.
        for (int i = 0; i < DeviceClassName.size(); i++) {
            if ("BloodPressure".equalsIgnoreCase(DeviceClassName.get(i))) {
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
                    int bpMeasurementsCount = mMoreDataHelper.getBloodPressureCount(strFromDate, strToDate);
                    System.out.println("bpMeasurementsCount"+bpMeasurementsCount);
                    if (bpMeasurementsCount > 0){

                        // Unlike the PDF summary, which uses fixed English labels, the CSV rows
                        // use translated resource strings.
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

        // Write errors are logged and the CSV continues with the category sections.
        try {
            csvWrite.writeAll(list);
        } catch (Exception ex) {
            Log.e(TAG, "listSelectedCategories()", ex);
            log.error("listSelectedCategories() - ",ex);
        }
    }

    /**
     * Add activity  to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    private void addActivitySensorDetailsCsv(CSVWriter csvWriter) {
        // Writes the activity block for the current user: a blank row, the title, a seven-column
        // header and one row per measurement, where the last column is "0" for device entries and
        // "1" for manual ones. A null helper or an empty range writes nothing.
        List<String[]> activityData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (mActivitySensorDataHelper != null) {
                // Selected by Constants.USER_ID and the date-time range.
                ArrayList<ASMeasurement> aSMeasurementList = mActivitySensorDataHelper.selectAllASMeasurementsByUserIdDate(Constants.USER_ID, formatedStartDate, formatedEndDate);
                if (aSMeasurementList != null && aSMeasurementList.size() > 0) {
                    String distanceUnit = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                            ? this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_km)
                            : this.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Route_mile);

                    activityData.add(new String[]{});
                    activityData.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity).toUpperCase()});
                    // Same columns as the PDF table plus the status column.
                    activityData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalStep),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalDistance),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration),
                            getResources().getString(R.string.lbl_target),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    for (ASMeasurement purObj : aSMeasurementList) {
                        // A positive device id means a tracked entry and writes deviceStatusTrue
                        // ("0"); the else branch writes deviceStatusFalse ("1").
                        if (purObj.getDeviceId() > 0) {
                            String date = purObj.getMeasurementDate();
                            String totalSteps = String.valueOf(purObj.getTotalSteps());
                            String calories = String.valueOf(Math.round(purObj.getDailyCalConsumption()));
                            double distance = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? purObj.getTotalDistanceKm() : purObj.getTotalDistanceMiles();
                            // Integer division by 60; Integer.parseInt below turns the text back
                            // into an int for convertMinutesIntoTime.
                            String duration = String.valueOf(purObj.getTotalDuration() / 60);
                            String target = "00 %";
                            int targetInt = 0;
                            // Uses the step goal when the goal unit is Steps, otherwise the
                            // calorie goal; a goal of 0 leaves the percentage at 0.
                            if (purObj.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue()) {
                                if (purObj.getGoal() > 0) {
                                    targetInt = (purObj.getTotalSteps() * 100) / purObj.getGoal();
                                }
                            } else {
                                if (purObj.getCalorieGoal() > 0) {
                                    // Floating division, then truncation; for example 1,800
                                    // against a goal of 2,400 gives 75, and 2,500 against 2,400
                                    // gives 104.
                                    targetInt = (int) ((purObj.getDailyCalConsumption() * 100.0) / purObj.getCalorieGoal());
                                }
                            }
                            // Percentages are shown as "00 %" for 0 and get a leading zero below
                            // 10, matching the PDF table.
                            if (targetInt != 0) {
                                if (targetInt < 10) {
                                    target = "0" + targetInt + " %";
                                } else {
                                    target = targetInt + " %";
                                }
                            }
                            // The distance uses "%,.2f" in the app's language locale, so 1234.5 is
                            // written as "1,234.50" with English separators.
                            activityData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(totalSteps),
                                    calories,
                                    String.valueOf(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.2f", distance)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(Integer.parseInt(duration), true)),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusTrue)
                            });
                        } else {
                            String date = purObj.getMeasurementDate();
                            String totalSteps = String.valueOf(purObj.getTotalSteps());
                            String calories = String.valueOf(Math.round(purObj.getDailyCalConsumption()));
                            double distance = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? purObj.getTotalDistanceKm() : purObj.getTotalDistanceMiles();
                            String duration = String.valueOf(purObj.getTotalDuration() / 60);
                            String target = "00 %";
                            int targetInt = 0;
                            if (purObj.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue()) {
                                if (purObj.getGoal() > 0) {
                                    targetInt = (purObj.getTotalSteps() * 100) / purObj.getGoal();
                                }
                            } else {
                                if (purObj.getCalorieGoal() > 0) {
                                    targetInt = (int) ((purObj.getDailyCalConsumption() * 100.0) / purObj.getCalorieGoal());
                                }
                            }
                            if (targetInt != 0) {
                                if (targetInt < 10) {
                                    target = "0" + targetInt + " %";
                                } else {
                                    target = targetInt + " %";
                                }
                            }
                            activityData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(totalSteps),
                                    String.valueOf(Math.round(purObj.getDailyCalConsumption())),
                                    String.valueOf(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.2f", distance)),
                                    String.valueOf(Utilities.convertMinutesIntoTime(Integer.parseInt(duration), true)),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusFalse)
                            });
                        }
                    }
                    // Write errors are logged and the rest of the CSV is still written.
                    try {
                        csvWriter.writeAll(activityData);
                    } catch (Exception e) {
                        Log.e(TAG, "addActivitySensorDetails()", e);
                        log.error("addActivitySensorDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Add Water data to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    private void addWaterDetailsCSV(CSVWriter csvWriter) {
        // Writes the water block: a blank row, the title, a header of date, unit, target and
        // status, then one row per record with its status flag.
        List<String[]> csvData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (mMoreDataHelper != null) {
                // Water queries use date-time strings; a null helper or an empty list writes
                // nothing.
                ArrayList<WaterMeasurements> waterMeasurementsList = mMoreDataHelper.getWaterMeasurementListStartDate(formatedStartDate, formatedEndDate);
                if (waterMeasurementsList != null && waterMeasurementsList.size() > 0) {
                    // The unit header is the litre string for the metric setting and the other
                    // unit string for every other setting.
                    String unit = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                            ? getResources().getString(R.string.liter_unit)
                            : getResources().getString(R.string.imp_unit);

                    csvData.add(new String[]{});
                    csvData.add(new String[]{getResources().getString(R.string.water_overview).toUpperCase()});
                    csvData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            unit,
                            getResources().getString(R.string.lbl_target),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    for (WaterMeasurements waterMeasurements : waterMeasurementsList) {
                        // Here a row without a positive device id is written with
                        // deviceStatusFalse ("1"), and the else branch writes deviceStatusTrue ("0").
                        if (waterMeasurements.getDeviceId() <= 0) {
                            String date = waterMeasurements.getMeasurementDate();
                            String unitWater = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)))
                                    : String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)));
                            String target = "00 %";
                            int targetInt = 0;
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                // Integer percentage of the glass target, with 10 used when the
                                // target is 0; for example 5 of 8 glasses gives 62 and 7 glasses
                                // with no target gives 70.
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            } else {
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            }
                            // The date is reformatted through the date-only branch of getDateTime.
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(unitWater),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusFalse)
                            });
                        } else {
                            String date = waterMeasurements.getMeasurementDate();
                            String unitWater = Constants.METRIC_FORMAT.equals(Constants.METRIC)
                                    ? String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)))
                                    : String.valueOf(GewichtCalculations.getCulturedNoWater(getActivity(), com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(waterMeasurements.GlassesConsumed)));
                            String target = "00 %";
                            int targetInt = 0;
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            } else {
                                targetInt = (waterMeasurements.getGlassesConsumed() * 100) / (waterMeasurements.getTargetGlasses() != 0 ? waterMeasurements.getTargetGlasses() : 10);
                                if (targetInt != 0) {
                                    if (targetInt < 10) {
                                        target = "0" + targetInt + " %";
                                    } else {
                                        target = targetInt + " %";
                                    }
                                }
                            }
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(unitWater),
                                    String.valueOf(target),
                                    String.valueOf(deviceStatusTrue)
                            });
                        }
                    }
                    // Write errors are logged and the CSV continues with the next section.
                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        Log.e(TAG, "addWaterDetails()", e);
                        log.error("addWaterDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Add Temperature data to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    private void addTempDetailsCSV(CSVWriter csvWriter) {
        // Writes the temperature block: a blank row, the title, a header of date, time, value,
        // mode and status, then one row per record.
        List<String[]> csvData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (mMoreDataHelper != null) {
                // Temperature queries use date-time strings; nothing is written for a null helper
                // or an empty list.
                ArrayList<TemperatureMeasurements> temperatureMeasurementsList = mMoreDataHelper.getTempMeasurementListStartDate(formatedStartDate, formatedEndDate);
                if (temperatureMeasurementsList != null && temperatureMeasurementsList.size() > 0) {
                    csvData.add(new String[]{});
                    csvData.add(new String[]{getResources().getString(R.string.tempreture_overview).toUpperCase()});
                    // The value column reuses the section title string as its header.
                    csvData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time),
                            getResources().getString(R.string.tempreture_overview),
                            getResources().getString(R.string.tempreture_data_list_header_mode_export),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    // The type keeps its previous value for unknown measurement types
                    String type = null;
                    for (TemperatureMeasurements tempMeasurements : temperatureMeasurementsList) {
                        // A row without a positive device id gets deviceStatusFalse ("1") here, and
                        // the else branch gets deviceStatusTrue ("0").
                        if (tempMeasurements.getDeviceId() <= 0) {
                            String date = tempMeasurements.getMeasurementDate();
                            // The value column is chosen by the measurement setting. The IMPERIAL
                            // setting reads getFahrenheit() and any other setting reads
                            // getCelsius().
                            String unitTemp = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)
                                    ? String.valueOf(tempMeasurements.getFahrenheit())
                                    : String.valueOf(tempMeasurements.getCelsius());
                            // Modes 1, 2 and 3 are written as "ForeHead", "Ear" and "Object";
                            // these are fixed English words, not resource strings.
                            if (tempMeasurements.getMeasurementType() == 1) {
                                type = "ForeHead";
                            } else if (tempMeasurements.getMeasurementType() == 2) {
                                type = "Ear";
                            } else if (tempMeasurements.getMeasurementType() == 3) {
                                type = "Object";
                            }
                            // The value is written as the raw number from String.valueOf, without
                            // the locale formatting that the PDF applies.
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(getDateTime(tempMeasurements.getMeasurementTime(), 0)),
                                    String.valueOf(unitTemp),
                                    String.valueOf(type),
                                    String.valueOf(deviceStatusFalse)
                            });
                        } else {
                            String date = tempMeasurements.getMeasurementDate();
                            String unitTemp = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)
                                    ? String.valueOf(tempMeasurements.getFahrenheit())
                                    : String.valueOf(tempMeasurements.getCelsius());
                            if (tempMeasurements.getMeasurementType() == 1) {
                                type = "ForeHead";
                            } else if (tempMeasurements.getMeasurementType() == 2) {
                                type = "Ear";
                            } else if (tempMeasurements.getMeasurementType() == 3) {
                                type = "Object";
                            }
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(date, 1)),
                                    String.valueOf(getDateTime(tempMeasurements.getMeasurementTime(), 0)),
                                    String.valueOf(unitTemp),
                                    String.valueOf(type),
                                    String.valueOf(deviceStatusTrue)
                            });
                        }
                    }
                    // Write errors are logged and the CSV continues.
                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        Log.e(TAG, "addTemperatureDetails()", e);
                        log.error("addTemperatureDetails() - ", e);
                    }
                }
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }


    /**
     * Add Pulse data to the CSV file.
     *
     * @param csvWriter the csv writer
     */
    public void addPoMeasurementDetailsCSV(CSVWriter csvWriter) {
        // Writes the pulse oximeter block: a blank row, the title, an eight-column header and one
        // row per measurement, with "1" in the status column for manual rows and "0" for the rest.
        List<String[]> csvData = new ArrayList<String[]>();
        String strStartDate = lbl_StartDate.getText().toString();
        String strEndDate = lbl_EndDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date startDate = dateFormat.parse(strStartDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedStartDate = dateFormat.format(startDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date endDate = dateFormat.parse(strEndDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            String formatedEndDate = dateFormat.format(endDate);

            if (pulseDataHelper != null) {
                // Rows are selected by Constants.USER_ID and the date-time range.
                ArrayList<POMeasurements> pulseDetailsList = pulseDataHelper.SelectPOMeasurementsByUserIdDate(Constants.USER_ID, formatedStartDate, formatedEndDate);
                if (pulseDetailsList != null && pulseDetailsList.size() > 0) {
                    csvData.add(new String[]{});
                    csvData.add(new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PulseHeader).toUpperCase()});
                    // Same columns as the PDF table except the range dot, which is replaced by the
                    // status column.
                    csvData.add(new String[]{
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_StartTime),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_EndTime),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOAVG),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOMIN),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SPOMAX),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse),
                            getResources().getString(R.string.manual_device_csv_status)
                    });
                    for (POMeasurements purObj : pulseDetailsList) {
                        // Manual rows are decided by the stored flag, not by a device id.
                        if (purObj.isIsAddedManually()) {
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(purObj.getStartTime(), 1)),
                                    String.valueOf(getDateTime(purObj.getStartTime(), 0)),
                                    String.valueOf(getDateTime(purObj.getEndTime(), 0)),
                                    String.valueOf(purObj.getSPO2AvgVal()),
                                    String.valueOf(purObj.getSPO2MinVal()),
                                    String.valueOf(purObj.getSPO2MaxVal()),
                                    String.valueOf(purObj.getPulseAvgVal()),
                                    String.valueOf(deviceStatusFalse)
                            });
                        } else {
                            csvData.add(new String[]{
                                    String.valueOf(getDateTime(purObj.getStartTime(), 1)),
                                    String.valueOf(getDateTime(purObj.getStartTime(), 0)),
                                    String.valueOf(getDateTime(purObj.getEndTime(), 0)),
                                    String.valueOf(purObj.getSPO2AvgVal()),
                                    String.valueOf(purObj.getSPO2MinVal()),
                                    String.valueOf(purObj.getSPO2MaxVal()),
                                    String.valueOf(purObj.getPulseAvgVal()),
                                    String.valueOf(deviceStatusTrue)
                            });
                        }
                    }
                    // Write errors are logged and the CSV continues.
                    try {
                        csvWriter.writeAll(csvData);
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
     * Writes the sleep block: a blank row, the title, an eight-column header and one row per night
     * with durations, goal percentage and the manual/device status flag.
     */
    private void addSleepMasterDetailsCSV(final CSVWriter writer) {
        // Starts as an empty array so that the first row added is a blank separator line.
        String[] header = {};
        List<String[]> list = new ArrayList<>();

        /* convert the displayed start and end dates to the query format */
        String currentDate = lbl_StartDate.getText().toString();
        String nextDate = lbl_EndDate.getText().toString();
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = dateFormat.parse(currentDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            currentDate = dateFormat.format(date);
            /*--------------------------------------------------*/
            Date date1 = (dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault())).parse(nextDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            nextDate = dateFormat.format(date1);

            if (mSleepDataHelper != null) {
                // Rows are selected by Constants.USER_ID and the date-time range built above.
                ArrayList<SleepMeasurements> sleepList = mSleepDataHelper.selectSleepMeasurementsByUserIdDate(Constants.USER_ID, currentDate, nextDate);
                if (sleepList != null && sleepList.size() > 0) {
                    // The blank row is added only once there is data to write.
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SleepHeader).toUpperCase()};
                    list.add(header);
                    // Same columns as the PDF table plus the status column.
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Deep_Sleep),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Light_Sleep),
                            getResources().getString(R.string.lbl_VeryLightSleep),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Awake),
                            getResources().getString(R.string.lbl_target),
                            getResources().getString(R.string.manual_device_csv_status)};
                    list.add(header);

                    for (SleepMeasurements data : sleepList) {
                        int target = 0;
                        // Manual rows get "1" in the last column and the rest get "0"; otherwise
                        // both branches write the same cells.
                        if (data.isIsAddedManually()) {

                            // Integer percentage of the sleep goal, truncated. For example, 420
                            // minutes against a goal of 480 gives 87, and 510 against 480 gives
                            // 106, since values above 100 are kept. A goal of 0 gives 0.
                            target = data.getGoalSleep() != 0
                                    ? data.getTotalSleep() * 100 / data.getGoalSleep()
                                    : 0;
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
                            // Same truncated percentage as the manual branch; for example 300
                            // minutes against 480 gives 62.
                            target = data.getGoalSleep() != 0 ? (data.getTotalSleep() * 100) / data.getGoalSleep() : 0;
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
                    // Write errors are logged and the CSV continues.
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
     * Writes the scale block: a blank row, the title, a nine-column header and one row per
     * measurement, with values formatted to one decimal and the manual/device status flag at the
     * end.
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
            // Scale queries take date-only strings, like the scale count check.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            currentDate = dateFormat.format(date);

            /*--------------------------------------------------*/
            Date date1 = (dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault())).parse(nextDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            nextDate = dateFormat.format(date1);
            if (mMoreDataHelper != null) {
                // A null helper or an empty list writes nothing.
                ArrayList<ScaleMeasurement> scaleList = mMoreDataHelper.getScaleMeasurementListDate(currentDate, nextDate);

                if (scaleList != null && scaleList.size() > 0) {
                    list.add(header);
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_ScaleHeader).toUpperCase()};
                    list.add(header);
                    // Unlike the PDF table there is no BMI dot column; the ninth column is the
                    // status flag.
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

                    for (ScaleMeasurement data : scaleList) {
                        String getMeasurementTime;
                        String getBoneMass = null;
                        if (data.getIsAddedManually()) {
                            data.getMeasurementDate();
                            // Both the date and the time cells are built from
                            // getMeasurementTime(); the date-only parse in getDateTime accepts a
                            // full date-time string because it reads only a matching prefix.
                            getMeasurementTime = data.getMeasurementTime();
                            // Bone mass is in pounds for the imperial setting and in kilograms for
                            // the metric setting.
                            if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                                getBoneMass = decimalFormat.format(data.getBoneMassPound());
                            } else {
                                if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                    getBoneMass = decimalFormat.format(data.getBoneMassKg());
                                }
                            }
                            // decimalFormat rounds to one decimal, so a weight of 72.46 is written
                            // as "72.5". The BMI uses "% ,.1f" in the app's language locale, so
                            // 23.456 becomes " 23.5", with a leading space for positive values.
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
                    // Write errors are logged and the CSV continues.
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
     * Writes the blood pressure block: a blank row, the title, a seven-column header and one row
     * per measurement, then a blank row and the MAD explanation.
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
            // Blood pressure queries take date-only strings, like the count check.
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
                    // The WHO dot and heart-rhythm columns of the PDF are left out; the last
                    // column is the status flag.
                    header = new String[]{getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Time),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPPulse),
                            getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPMAD),
                            getResources().getString(R.string.manual_device_csv_status)};
                    list.add(header);

                    for (BPMeasurements data : BloodPressureList) {
                        System.out.println("Is Added Mannually : "
                                + data.isIsAddedManually());

                        // Manual rows get "1" in the status column and the rest get "0".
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
                    // An empty array writes a blank line between the data and the MAD explanation.
                    header = new String[0];
                    list.add(header);
                    header = new String[]{getResources().getString(R.string.DataExport_PDF_MAD_String)};
                    list.add(header);
                    // Write errors are logged and the CSV continues.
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
     * Asks TabbedActivity to check, and request if needed, the write-storage permission. When it
     * is not yet granted the method sets the retry flag and returns false, and sendEmail stops
     * without sending.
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

    /**
     * Handles the result of the storage permission request. Empty or null arrays return early,
     * before the call to super. A grant on request code 2 resumes sendEmail if it had stopped for
     * the permission; a denial shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (grantResults == null || permissions == null) {
            return;
        }
        if (grantResults.length == 0 || permissions.length == 0) {
            return;
        }
        // super is reached only when both arrays hold at least one entry.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // storage permission request
            case 2:
                // Only the first result is checked, since a single permission is requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sends again only if an earlier sendEmail call was the one that stopped, so a
                    // grant at some other time does not send an email.
                    if (isSendEmailStopByPermission) {
                        sendEmail();
                    }
                } else {
                    Toast.makeText(getActivity(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                }
                return;
        }
    }

    /**
     * Runs the export off the main thread. onPreExecute shows the progress dialog, doInBackground
     * builds the files for the chosen format, and onPostExecute hides the dialog.
     */
    private class ExportTask extends AsyncTask<Void, Void, Void> {

        /**
         * Obtains the shared progress dialog once and shows it only if neither the instance nor
         * the shared isShowing flag reports it as already visible. Errors are logged so the export
         * still runs.
         */
        @Override
        protected void onPreExecute() {
            try {
                if (progressDialog == null) {
                    progressDialog = GIFHorizontalProgressDialog.getInstance();
                }
                if ((!progressDialog.isVisible()) && (!GIFHorizontalProgressDialog.isShowing)) {
                    progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
                    progressDialog.setCancelable(false);
                    // Shown through the activity's framework fragment manager, tagged with this
                    // fragment's simple name.
                    progressDialog.show(getActivity().getFragmentManager(), TAG);
                }
            } catch (Exception e) {
                log.error(TAG + " ExportTask - onPreExecute error:" + e.getMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Clears the attachment list again, so only files built in this run are sent.
            ExportFragment.this.emailFileUris.clear();

            // 2 creates the PDF only, 1 creates the PDF and then the CSV, and 3 creates the CSV
            // only, as the format picker labels them. Any other value creates no files.
            if (Constants.Export==2 ) {
                createPDF();
            }
            else if (Constants.Export==1) {
                System.out.println("select file csv+pdffile ");
                createPDF();
                createCSV(); }

           else if (Constants.Export==3) {
                createCSV();
           }
            return null;
        }

        /**
         * Hides the dialog if it is visible; errors, including a dialog that was never obtained,
         * are only logged.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                if (progressDialog.isVisible()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                log.error(TAG + " ExportTask - onPostExecute error:" + e.getMessage());
            }
        }
    }

    /**
     * Closing the date picker without a choice leaves the date field and calendar unchanged.
     */
    @Override
    public void onDateCancel() { }

}
