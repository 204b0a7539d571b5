package com.cydezo.healthcoach.navigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import com.cydezo.util.Utilities;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;

/**
 * Screen that builds a PDF export of the user's profile, the chosen time period and the selected
 * measurement categories, then emails it.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener {

    public static Context contextPage;
    private EditText lbl_StartDate, lbl_EndDate;

    private String TAG = ExportFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    private PDFDocument pdfDocument;
    private SimpleDateFormat dateFormat = null;

    private ArrayList<String> DeviceClassName = new ArrayList<>();
    ArrayList<Uri> emailFileUris = new ArrayList<>();

    private int pdfPageWidth = 595;
    private int pdfPageHeight = 842;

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
        // This throws NullPointerException if the activity has no support action bar after
        // setSupportActionBar.
        Objects.requireNonNull(actionBar).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected categories are cleared on back navigation, so the next export
                // starts with an empty selection.
                DeviceClassName.clear();
                if (getActivity() != null)
                    getActivity().onBackPressed();
            }
        });

        setStatusBarWhite(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public boolean haveInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // There is no active network when getActiveNetworkInfo returns null, so that case counts
        // as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    private void createPDF() {
        try {
            createPDFDocument();
            addUserDetailsNew();
            addDate();
            addSelectedCategory();
            // The cell margin and the new page apply to the category sections, so they start on a
            // fresh page after the personal data and time period.
            pdfDocument.setMarginCell(4);
            pdfDocument.addNewPage();

            //Set unique names
            HashSet<String> set = new HashSet<>();
            // Copying through a HashSet drops duplicate categories, so each section is written
            // once. Sections then come out in the set's iteration order, not the order the
            // categories were added.
            set.addAll(DeviceClassName);
            DeviceClassName.clear();
            DeviceClassName.addAll(set);


            System.out.println("DeviceArrayStartEnd" + DeviceClassName.toString());
            for(int i=0;i<DeviceClassName.size();i++)
            {
                // Category names are matched without regard to case. A name that matches none of
                // these branches adds no section.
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
            pdfDocument.finishAllPageWork();

            emailFileUris.add(Utilities.getUri(getActivity(), String.valueOf(pdfDocument.getPdfFile())));
            // The PDF's Uri is collected in every case, but the email is only sent when
            // Constants.Export is not 2.
            if (Constants.Export != 2)
                sendEmail();

        } catch (Exception e) {
            log.error(TAG + " createPDF " + e.getMessage() + "-" + e.getCause());
        }
    }

    /**
     * Builds the PDF with regular and bold fonts from assets. Line height, text size, margins and
     * header are set before the first page is created.
     */
    private void createPDFDocument() {
        pdfDocument = new PDFDocument(getActivity(), TAG, "fonts/FreeSans.ttf", "fonts/FreeSansBold.ttf");
        pdfDocument.setLineHeight(getResources().getInteger(R.integer.pdf_title_textSize));
        pdfDocument.setParagraphTextSize(getResources().getInteger(R.integer.pdf_content_textSize));
        pdfDocument.setMargin(40, 80);
        pdfDocument.setHeaderOfPage(-1, contextPage.getResources().getString(R.string.dataexportheader), getResources().getDrawable(R.drawable.hfy_logo_small));
        pdfDocument.createPdfPage(pdfPageWidth, pdfPageHeight, 1, generateFile(true));
    }

    /**
     * Writes the personal data heading and a two-column label and value table from the values held
     * in Constants.
     */
    private void addUserDetailsNew() {
        pdfDocument.addParagraph(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PersonalInfoHeader), getResources().getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");

        // Only the value 1 gives male. Any other value, including unset ones, is printed as
        // female.
        String gender = (Constants.Gender == 1) ?
                getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Male) :
                getResources().getString(com.obbetia.connect.healthmanager.core.R.string.PersonalInfo_Segment_Female);

        Date dobDate = null;
        Locale locale = Locale.getDefault();
        // Stored dates of birth are read in this fixed pattern, for example "1980-05-17T00:00:00".
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", locale);
        try {
            String dobStr;

            // An empty date of birth is only logged. Parsing then throws, the exception is caught
            // below, and the birthday cell is left blank.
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
            Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ", e);
        }

        // Column widths are relative. 0.6 to 2.0 gives the label column about 23% of the table
        // width (0.6 / 2.6).
        float relativeWidthValues[] = {0.6f, 2.0f};
        // The table always has five rows: first name, last name, birthday, gender, height. Each
        // row gets a fresh two-column array.
        PDFDocument.PDFTableRow rows[] = new PDFDocument.PDFTableRow[5];
        PDFDocument.PDFTableColumn columns[] = new PDFDocument.PDFTableColumn[2];
        columns[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_FirstName), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        String value = "";
        // A null name prints as an empty cell instead of the text "null".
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
        // Imperial height is printed as feet and inches, for example 5' 11''. Any other setting
        // prints centimetres, for example 180 cm.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            heightValue = Constants.HeightFeet + "' " +  Constants.HeightInch + "''";
        } else {
            heightValue = Constants.HeightCM + " cm";
        }
        columns[1] = new PDFDocument.PDFTableColumn(heightValue, Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.BLACK, getResources().getInteger(R.integer.pdf_content_textSize));
        rows[4] = new PDFDocument.PDFTableRow(columns);

        pdfDocument.createTable(false, 0, relativeWidthValues, rows);
    }

    /**
     * Writes the chosen start and end dates as a two-row table under a time period heading.
     */
    private void addDate() {

        // The period is printed exactly as it appears in the fields. It is not parsed or
        // reformatted.
        String start = lbl_StartDate.getText().toString();
        String end = lbl_EndDate.getText().toString();

        // Two blank lines separate the time period from the personal data table.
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

}
