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

/**
 * Sets up the export screen, including its date fields, export format choice and
 * per-device data checkmarks, and counts the stored measurements for each device
 * type in the chosen date range.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener , OnDateCancelListener{

    private View exportFragment = null;
    public static Context contextPage ;
    /**
     * The tracker screen id is derived from MyDevicesFragment, so changing that id shifts this one
     * too.
     */
    public static final int TAG_ID = MyDevicesFragment.TAG_ID + 1;
    private String TAG = ExportFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    private EditText lbl_StartDate,lbl_csv_pdf, lbl_EndDate;
    private ImageView imgbloodpressurechk , imgpulseoxichk , imgtempreturechk , imgscalechk , imgactivitychk , imgwaterchk , imgsleepchk;
    private ImageView imgbloodpressuretickchk , imgpulseoxitickchk , imgtempreturetickchk , imgscaletickchk , imgactivitytickchk , imgwatertickchk , imgsleeptickchk;
    private LinearLayout llExport;
    private ImageView imgRightArrow;
    String exportFromat = "";
    private FragmentManager supportFragmentManager;
    private Calendar dobCalendar;
    private SimpleDateFormat dateFormat = null;
    /**
     * One decimal place, so 72.46 is formatted as "72.5".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("0.0");
    private Dialog alertDialog;
    private Drawable imageDrawable = null;
    private Date measureDate = null;
    private ArrayList<String> DeviceClassName = new ArrayList<String>();
    private GIFHorizontalProgressDialog progressDialog = null;
    private MoreDataHelper mMoreDataHelper = null;
    private ActivitySensorDataHelper mActivitySensorDataHelper = null;
    private SleepDataHelper mSleepDataHelper = null;
    private PulseDataHelper pulseDataHelper = null;
    private String deviceLocale = "";
    private CommonDataHelper commonDataHelper = null;
    private SettingsDataHelper settingsDataHelper = null;
    private String[] mExport = null;
    String deviceStatusTrue = "0";
    String deviceStatusFalse = "1";
    private PDFDocument pdfDocument;
    ArrayList<Uri> emailFileUris = new ArrayList<Uri>();
    public static byte[] bitMapData;
    private static Bitmap bitmap;
    private static ByteArrayOutputStream stream;
    private static byte[] bitmapByteData;
    /**
     * 595 by 842 points is the A4 page size at 72 points per inch.
     */
    private int pdfPageWidth = 595;
    private int pdfPageHeight = 842;
    private GetValidateUserDetails newUserDetails;
    private GetValidateUserDetails updateDetails;
    public static final String FONT_BOLD = "assets/fonts/FreeSansBold.ttf";
    public static final String FONT_NORMAL = "assets/fonts/FreeSans.ttf";
    public static final String FONT_NORMAL_NEW = "fonts/FreeSans.ttf";
    public static final String FONT_BOLD_NEW = "fonts/FreeSansBold.ttf";
    private final NumberPicker.OnValueChangeListener formatPickerChange = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // This maps picker index to Constants.Export as index + 1, so index 2 gives 3. Any
            // other index leaves the previous Export value as it was.
            if (newVal == 0) {
                Constants.Export = 1;
            } else if (newVal == 1) {
                Constants.Export = 2;
            } else if (newVal == 2) {
                Constants.Export = 3;
            }
        }
    };
    boolean isSendEmailStopByPermission = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ApplicationMgmt.setTrackerScreenName(TAG_ID);
        exportFragment = inflater.inflate(R.layout.fragment_export, container, false);
        // This static field holds the context of the most recently created view and is replaced
        // each time a view is created.
        contextPage = getContext();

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

        deviceLocale = Constants.LANGUAGE;
        commonDataHelper = new CommonDataHelper(getActivity());
        settingsDataHelper = new SettingsDataHelper(getActivity());

        // The order of these entries must match formatPickerChange and setInitialData: index 0 is
        // CSV and PDF (Export 1), index 1 is PDF (Export 2), index 2 is CSV (Export 3).
        mExport = new String[]{
                getString(R.string.dialog_csv_pdf_title),
                getString(R.string.dialog_pdf_title),
                getString(R.string.dialog_csv)
        };

        // With TYPE_NULL these fields never open the keyboard; taps on them reach onClick instead.
        lbl_csv_pdf.setInputType(InputType.TYPE_NULL); // disable soft input
        lbl_StartDate.setInputType(InputType.TYPE_NULL); // disable soft input
        lbl_EndDate.setInputType(InputType.TYPE_NULL); // disable soft input
        // Each requestFocus call moves focus along, so only the last one decides which field ends
        // up focused.
        lbl_csv_pdf.requestFocus();
        lbl_StartDate.requestFocus();
        lbl_EndDate.requestFocus();

        // The cast requires app_logo_2 to be a bitmap resource; a vector or other non-bitmap
        // drawable would throw ClassCastException here. The logo's PNG bytes go into static
        // fields, so every instance shares them and each new view overwrites them. PNG is
        // lossless, so the quality value of 100 has no effect.
        bitmap = ((BitmapDrawable) contextPage.getResources().getDrawable(R.drawable.app_logo_2)).getBitmap();
        stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmapByteData = stream.toByteArray();

        // setInitialData must run first, because every check method parses the two date labels.
        // With empty labels the parse throws ParseException and no device would be ticked.
        setInitialData();
        setInitialChecked();

        llExport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection no task is started, and only the warning is shown.
                if (haveInternet()) {
                    // The list is cleared before each export so attachment URIs from an earlier
                    // run are not sent again.
                    emailFileUris.clear();
                    try {
                        ExportFragment.ExportTask exportTask = new ExportFragment.ExportTask();
                        // SERIAL_EXECUTOR runs tasks one at a time, so repeated taps on the export
                        // row queue up instead of running together.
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

        // The locale is applied only after all labels and strings above have been read, so they
        // come from the resources in use before this call.
        Utilities.setLocale(Constants.LANGUAGE, getActivity());

        return exportFragment;
    }

    /**
     * Each call re-counts every device type for the dates now in the labels. ArrayList.add does
     * not check for duplicates and remove drops only one occurrence, so calling this again while a
     * count stays positive adds a second entry for that device.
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
     * A positive count shows the tick image, hides the empty box and lists "Scale". A count of
     * zero or below does the opposite. If a date does not parse, the views and the list stay
     * unchanged and the error is only logged.
     */
    private void scaledata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            // Scale and blood pressure get bare "yyyy-MM-dd" bounds. The other device types get
            // "yyyy-MM-dd HH:mm:ss", so each helper receives the string shape its count query was
            // written against.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            endDate = dateFormat.format(newDate);
            int scalemeasurement = mMoreDataHelper.getScaleCount(startDate, endDate);
            System.out.println("WeightData : " + scalemeasurement);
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
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    private void activitydata() {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date newDate = dateFormat.parse(startDate);
            // If Constants.DATE_FORMAT has no time fields, both bounds come out at midnight, for
            // example "2020-03-15 00:00:00". The end bound then marks the start of the end day,
            // not its end.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            startDate = dateFormat.format(newDate);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            newDate = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            endDate = dateFormat.format(newDate);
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
                DeviceClassName.remove("PulseOxi");
                imgpulseoxitickchk.setVisibility(View.GONE);
                imgpulseoxichk.setVisibility(View.VISIBLE);
            }
        } catch (ParseException e) {
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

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
     * This uses the same tick and list rules as scaledata, using the key "Bloodpressure" and
     * date-only bounds.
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

    private void setInitialData() {
        SimpleDateFormat format = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        Date endDate = new Date(System.currentTimeMillis());
        // Joda's minusMonths clamps to the last valid day, so 31 March gives 28 or 29 February and
        // 31 May gives 30 April. The default range is therefore one calendar month ending now.
        Date startDate = new DateTime(System.currentTimeMillis()).minusMonths(1).toDate();
        lbl_StartDate.setText(format.format(startDate));
        lbl_EndDate.setText(format.format(endDate));
        // Only Export values 1 to 3 set the label. Any other value leaves the layout's own text in
        // place.
        if (Constants.Export == 1){
            lbl_csv_pdf.setText(getResources().getString(R.string.dialog_csv_pdf_title));
        }else if (Constants.Export == 2){
            lbl_csv_pdf.setText(getResources().getString(R.string.dialog_pdf_title));
        }else if (Constants.Export == 3){
            lbl_csv_pdf.setText(getResources().getString(R.string.dialog_csv));
        }
    }

}
