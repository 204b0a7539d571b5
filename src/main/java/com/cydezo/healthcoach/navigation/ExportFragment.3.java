package com.cydezo.healthcoach.navigation;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import com.opencsv.CSVWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * Fragment that exports the selected measurement categories for the chosen date range as a PDF or
 * CSV file and hands the file to an email chooser. It also receives button clicks and date picker
 * set/cancel callbacks.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener,OnDateSetListener,
        OnDateCancelListener{
    private String TAG = ExportFragment.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    private EditText lbl_StartDate;
    private EditText lbl_EndDate;

    private SimpleDateFormat dateFormat = null;
    /**
     * Category keys are matched case-insensitively against "BloodPressure", "Scale", "Activity",
     * "Sleep", "PulseOxi", "Temperature" and "Water". Any other entry is ignored by both export
     * paths.
     */
    private ArrayList<String> DeviceClassName = new ArrayList<String>();
    private MoreDataHelper mMoreDataHelper = null;
    /**
     * Every URI in this list is attached by sendEmail, not only the file written last.
     */
    ArrayList<Uri> emailFileUris = new ArrayList<Uri>();
    boolean isSendEmailStopByPermission = false;

    // PDF
    private PDFDocument pdfDocument;
    /**
     *  Set selected devices
     */
    private void addSelectedCategory(){
        // Adding Line Break
        pdfDocument.addEmptyLine(2);

        // Builds the "selected categories" table: one row per category with its measurement count
        // between the start and end dates. A category whose count is zero or below gets no row.
        pdfDocument.addParagraph(getResources().
                getString(R.string.lbl_Selected_Categories), getResources().
                getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");
        // Keyed by the display label, so a category listed twice in DeviceClassName still yields
        // one row. The query runs again and the second count replaces the first. Rows come out in
        // HashMap iteration order, not selection order.
        HashMap<String, Integer> hmEntries = new HashMap<String, Integer>();
        for (int i = 0; i < DeviceClassName.size(); i++) {

            if ("BloodPressure".equalsIgnoreCase(DeviceClassName.get(i))){
                // BP Table
                String strDefaultStartDate = lbl_StartDate.getText().toString();
                String strDefaultEndDate = lbl_EndDate.getText().toString();

                Date startStrDatea = null;
                Date endStrDatea =null;
                String startDate=null, endDate=null;
                // The date fields are parsed with Constants.DATE_FORMAT and reformatted for the
                // query. Blood pressure and scale take date-only "yyyy-MM-dd" bounds. The other
                // categories take "yyyy-MM-dd HH:mm:ss", carrying whatever time of day the parse
                // produced. If DATE_FORMAT holds no time fields, that time is 00:00:00 for both
                // bounds.
                dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                try {
                    startStrDatea = dateFormat.parse(strDefaultStartDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    startDate = dateFormat.format(startStrDatea);

                    dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                    endStrDatea = dateFormat.parse(strDefaultEndDate);
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    endDate = dateFormat.format(endStrDatea);

                    // Both bounds come from the same pattern, so this comparison works on
                    // like-formatted strings.
                    int bpMeasurementsCount = mMoreDataHelper.getBloodPressureCount(startDate, endDate);
                    System.out.println("bpMeasurementsCount" + bpMeasurementsCount);
                    if (bpMeasurementsCount > 0) {
                        hmEntries.put("Blood pressure", bpMeasurementsCount);
                    }

                } catch (ParseException e) {
                    // If either date fails to parse, this category is left out of the table and
                    // only logged. A bad start date skips the end date parse as well.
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
                    // Unlike the blood pressure and scale branches, this category needs a
                    // timestamp with a time part.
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
        // First column holds the category label, second column holds its count.
        float[] columnWidthsSelectedCategories = { 0.6f, 2f};
        // Sized to the map, and the loop below fills each slot exactly once, so the array never
        // holds a null row. With no categories counted, the table is created with zero rows.
        PDFDocument.PDFTableRow[] pdfTableRows = new PDFDocument.PDFTableRow[hmEntries.size()];
        Iterator<String> i=hmEntries.keySet().iterator();
        int entryCount=0;
        while(i.hasNext())
        {
            String key=i.next();
            // Never null here, because only non-null counts are stored under each iterated key.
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
     * Writes the CSV header sections and then one block per distinct category. It then queues the
     * file as an email attachment and opens the email chooser. Every failure in this sequence,
     * including one from sendEmail, is only logged.
     */
    private void createCSV() {
        File CSVGeneratedFile = generateFile(false);
        try {
            CSVWriter csvWriter = new CSVWriter(new FileWriter(CSVGeneratedFile));
            addUserDetailsCSV(csvWriter);
            addDateCSV(csvWriter);
            columndataCSV(csvWriter);


            // The header sections go out first, so they sit at the top of the file whatever
            // categories follow.
            System.out.println("DeviceArrayStart"+DeviceClassName.toString());
            //to remove duplicates from the array list
            Set<String> set = new HashSet<String>();
            // Rewrites the field itself, not a copy. After this, DeviceClassName holds each name
            // once but in HashSet order. That order sets the sequence of CSV sections and is what
            // any later export reads.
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

            // The URI is built from the file path string of the generated CSV.
            emailFileUris.add(com.cydezo.util.Utilities.getUri(getActivity(), String.valueOf(CSVGeneratedFile)));


            sendEmail();


            csvWriter.close();
        } catch (Exception ex) {
            log.error(TAG + " createCSV - error:" + Log.getStackTraceString(ex));
        }
    }
    /**
     *
     * Global methods
     *
     */
    private File generateFile(boolean isPdfDoc) {
        File file = null;
        try {
            File dir = getActivity().getExternalCacheDir();

            String fileName = isPdfDoc == true ? "HealthForYouApp_DataExport.pdf" : "HealthForYouApp_DataExport.csv";
            file = new File(dir, fileName);

            File parent = file.getParentFile();
            parent.mkdirs();
            // An existing file is deleted first because createNewFile does nothing when the file
            // is already there. Without the delete, old contents would remain until overwritten.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();

        } catch (IOException e) {
            log.error(TAG + " generateFile() - " + e.getMessage());
        }
        return file;
    }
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
        // Without storage permission this method does nothing. The flag is only cleared on the
        // path that actually sends.
        if (isPermissionStorageAllow()){
            isSendEmailStopByPermission = false;
            Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            // The NEW_TASK and RESET_TASK_IF_NEEDED flags are added to the email intent here,
            // before it is wrapped in the chooser.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Lets the receiving mail app read the attached content URIs.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The message/rfc822 type narrows the chooser to apps that handle email messages.
            emailIntent.setType("message/rfc822");

            // The subject resource contains a "[FirstName] [LastName]" placeholder. With both
            // names null, a guest gets "Guest", and any other user keeps the placeholder text
            // unchanged.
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
                if(Constants.FIRST_NAME.equals("")&& Constants.LAST_NAME.equals("")&& Constants.IS_GUEST==true){
                    // A guest whose name fields are both empty also gets "Guest" in place of the
                    // combined placeholder.
                    emailSubject = emailSubject.replace("[FirstName] [LastName]", "Guest");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
                }else{
                    // Each placeholder is replaced on its own, so this works even if the two
                    // tokens are not adjacent in a translated subject.
                    emailSubject =
                            emailSubject.replace("[FirstName]", Constants.FIRST_NAME).
                            replace("[LastName]", Constants.LAST_NAME);
                }
                // Sets the subject for both branches above. The guest branch has already set it
                // once, with the same value.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

            }
            // The body text is a fixed string resource and does not depend on the user.
            emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.SentFromAndroid));

            // Attaches every URI collected so far, as a multiple-send stream list. The chooser is
            // then launched through TabbedActivity with request code 1029, so its result comes
            // back under that code.
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, emailFileUris);

            ((TabbedActivity) getActivity()).
                    checkAskActivityForResult(this, Intent.createChooser(emailIntent, "Email:"), 1029);
        }
    }

}
