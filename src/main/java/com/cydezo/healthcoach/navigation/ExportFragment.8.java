package com.cydezo.healthcoach.navigation;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.core.controls.DatePickerFragment;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * This is the 'Export' / 'Generate PDF' screen.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener,
        OnDateSetListener, OnDateCancelListener {
    private String TAG = ExportFragment.class.getSimpleName();

    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);

    private ImageView imgbloodpressurechk;
    private ImageView imgbloodpressuretickchk;
    private ImageView imgsleepchk;
    private ImageView imgsleeptickchk;
    private ImageView imgactivitychk;
    private ImageView imgactivitytickchk;
    private ImageView imgtempreturechk;
    private ImageView imgtempreturetickchk;
    private ImageView imgpulseoxichk;
    private ImageView imgpulseoxitickchk;
    private ImageView imgscalechk;
    private ImageView imgscaletickchk;
    private ImageView imgwaterchk;
    private ImageView imgwatertickchk;

    private EditText lbl_StartDate;
    private EditText lbl_EndDate;
    private EditText lbl_csv_pdf;

    /**
     * This is the last date parsed by getDateTime, overwritten on every call.
     */
    private Date measureDate = null;

    private ImageView imgRightArrow;
    /**
     * These are the names of the ticked categories, in the order they were ticked.
     */
    private ArrayList<String> DeviceClassName = new ArrayList<>();

    /**
     * This is shared by the start and end pickers and set again each time a picker opens, unless
     * parsing fails.
     */
    private Calendar dobCalendar;
    private SimpleDateFormat dateFormat = null;

    private PulseDataHelper pulseDataHelper = null;

    @Override
    public void onClick(View v) {

        // Both the field and the arrow open the same format dialog, but only a click on the field
        // clears its error.
        if (v.getId() == lbl_csv_pdf.getId()) {
            lbl_csv_pdf.setError(null);
            showFormatPDFDialog();
        }

        if (v.getId() == imgRightArrow.getId()) {
            showFormatPDFDialog();
        }

        // Each category is a pair of images, an empty box and a ticked one. Clicking the box hides
        // it and shows the tick, and clicking the tick does the reverse. Because the clicked image
        // is hidden, add and remove alternate, so DeviceClassName holds each name at most once.
        if (v.getId() == imgbloodpressurechk.getId()) {
            imgbloodpressuretickchk.setVisibility(View.VISIBLE);
            imgbloodpressurechk.setVisibility(View.GONE);
            // This name must match the string removed in the untick branch exactly. remove(Object)
            // compares with equals and does nothing if the name is absent.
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


        System.out.println("selectBloodP" + DeviceClassName.toString());

        // The start and end fields share dobCalendar and the same fragment tag "datePicker".
        if (v.getId() == lbl_StartDate.getId()) {
            lbl_StartDate.setError(null);
            changeLocaleDatePicker();

            // An empty field opens the picker on today. If parsing fails, the error is only logged
            // and dobCalendar keeps whatever it held before.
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
            // Calendar.MONTH is zero-based, so March is passed as Month 2.
            int month = dobCalendar.get(Calendar.MONTH);
            int day = dobCalendar.get(Calendar.DAY_OF_MONTH);
            Bundle bundle = new Bundle();
            bundle.putInt("Year", year);
            bundle.putInt("Month", month);
            bundle.putInt("Day", day);
            DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(lbl_StartDate);
            datePickerFragment.setArguments(bundle);
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
        }

        if (v.getId() == lbl_EndDate.getId()) {
            lbl_EndDate.setError(null);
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
        String mEndDate = lbl_StartDate.getText().toString();
        // mEndDate holds the text of the start field and SrcEndDate the text of the end field.
        // They are passed to SelectPOMeasurementsByUserIdDate in that order.
        String SrcEndDate = lbl_EndDate.getText().toString();

//    convert the string date to a java date
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        // An empty or unparsable start or end field throws ParseException. It is only logged
        // below, so the pulse oximeter section is left out of the PDF with no message to the user.
        try {
            Date enddate = dateFormat.parse(mEndDate);
// Change Date format to the required one
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Fields that Constants.DATE_FORMAT does not contain default to zero, so a date-only
            // pattern yields a string ending in 00:00:00 for both bounds.
            mEndDate = dateFormat.format(enddate);
            Date srcEndDate = null;
//    convert the string date to a java date
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            srcEndDate = dateFormat.parse(SrcEndDate);
// Change Date format to the required one
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SrcEndDate = dateFormat.format(srcEndDate);

//    call the select function by passing the user data and date
            if (pulseDataHelper != null) {
                ArrayList<POMeasurements> poMeasurementsList = pulseDataHelper.SelectPOMeasurementsByUserIdDate(Constants.USER_ID, mEndDate, SrcEndDate);

                // A null or empty result adds nothing at all, not even the title or the blank
                // lines.
                if (poMeasurementsList != null && poMeasurementsList.size() > 0) {

// add a empty line into pdf document

                    pdfDocument.addEmptyLine(3);

                    //   finding pdf row to display table
                    int rowId = 0;
                    boolean isIndicator = false;
                    // This holds one slot for the header row plus one per measurement. rowId ends
                    // at exactly size + 1, so every slot is filled before createTable.
                    PDFDocument.PDFTableRow row[] = new PDFDocument.PDFTableRow[poMeasurementsList.size() + 1];
                    // There are eight widths, one for the column at the same index. They must stay
                    // in step with the eight header cells and eight value cells.
                    float colWidth[] = new float[]{2f, 2f, 2f, 2.5f, 2f, 2f, 1.5f, 2f};


                    PDFDocument.PDFTableColumn[] pdfTableColumn8 = new PDFDocument.PDFTableColumn[1];
                    // add title to the pdf document
                    pdfTableColumn8[0] = new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PulseHeader).toUpperCase(),
                            Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(),
                            "fonts/FreeSans.ttf"), Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize));
                    // The title is a one-cell table of its own, drawn in the pulse colour with
                    // white text before the measurement table.
                    pdfDocument.createTable(false, new PDFDocument.PDFTableRow[]{new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_pulse), pdfTableColumn8)});

                    // The category and column widths are set on the document before the
                    // measurement table is created at the end.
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

                    row[rowId++] = new PDFDocument.PDFTableRow(pdfColumn1);

                    //Add the values into the table cells
                    for (POMeasurements poMeasurements : poMeasurementsList) {

                        // Both branches build the same eight cells and differ only in row colour,
                        // so any column change has to be made in both.
                        if (poMeasurements.isIsAddedManually()) {


                            // This records that at least one grey row exists, so the legend is
                            // drawn once, after the table.
                            isIndicator = true;
                            PDFDocument.PDFTableColumn pdfColumn8[] = new PDFDocument.PDFTableColumn[8];
                            // Column 0 gets the start date (mode 1), and columns 1 and 2 get the
                            // start and end time (mode 0).
                            pdfColumn8[0] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getStartTime(), 1), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[1] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getStartTime(), 0), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[2] = new PDFDocument.PDFTableColumn(getDateTime(poMeasurements.getEndTime(), 0), Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[3] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2AvgVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[4] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2MinVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[5] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getSPO2MaxVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
                            pdfColumn8[6] = new PDFDocument.PDFTableColumn(String.valueOf(poMeasurements.getPulseAvgVal()), Paint.Align.RIGHT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"));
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

                            row[rowId++] = new PDFDocument.PDFTableRow(pdfColumn8);


                        }

                    }

                    pdfDocument.createTable(colWidth, row);

                    Paint paint = new Paint();
                    // This is the same grey as the manually added rows, so the legend's highlight
                    // matches them.
                    paint.setColor(getResources().getColor(R.color.hfy_grey));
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
        // Mode 1 parses only the leading yyyy-MM-dd, because SimpleDateFormat.parse ignores
        // trailing text. A full timestamp is therefore accepted and its time dropped. Any mode
        // value other than 1 is treated as the time mode.
        if (mCheckValue == 1) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // measureDate and dateFormat are fields overwritten on every call. Every use sets
                // dateFormat first, so nothing may rely on a value left by an earlier call.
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
                // A TIME_FORMAT starting with "24" selects 24-hour output. Otherwise the output is
                // 12-hour with the locale's AM/PM marker, so a time part of 14:05:00 gives 14:05
                // or 02:05 PM.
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

        return mTime;
    }

    /*
     * Icon for the thermometer measuring location (forehead, ear or object)
     */
    private Drawable addPDFImageCell(int coverStatus) {

        // 1 gives the forehead icon and 2 the ear icon. Any other value, including 0, falls back
        // to the object icon.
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

        // 1 to 4 run green, yellow, orange, red. Any other value also shows red.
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

        // The order is reversed from blood pressure: 1 is red and 3 is yellow. Every other value,
        // including 0 and 4, shows green.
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

        // 1 is blue, 2 green and 3 orange. Any other value shows red.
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

        // 1 and 2 share green, 3 and 4 share red, and 6 is grey. 5 and any unlisted value show
        // white.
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


}
