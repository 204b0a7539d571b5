package com.cydezo.healthcoach.navigation;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import com.cydezo.util.PDFDocument.PDFTableColumn;
import com.cydezo.util.PDFDocument.PDFTableRow;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class ExportFragment extends BaseFragment implements
        View.OnClickListener, OnDateSetListener, OnDateCancelListener {
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
    private String TAG = ExportFragment.class.getSimpleName();
    private SimpleDateFormat dateFormat = null;
    private MoreDataHelper mMoreDataHelper = null;

    private EditText lbl_StartDate;
    private EditText lbl_EndDate;

    private void addBloodPressureDetails(PDFDocument pdfdpdDocument) {
        String startDate = lbl_StartDate.getText().toString();
        String endDate = lbl_EndDate.getText().toString();

        // Both dates are read from the on-screen format (Constants.DATE_FORMAT) and rewritten as
        // yyyy-MM-dd before the query. If either field fails to parse, the catch below ends the
        // method and the PDF gets no blood pressure section at all.
        try {
            Date date;
            // This replaces the shared dateFormat field several times. After the method runs, the
            // field holds the yyyy-MM-dd formatter.
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            date = dateFormat.parse(startDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            startDate = dateFormat.format(date);
            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            date = dateFormat.parse(endDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            endDate = dateFormat.format(date);
            if (mMoreDataHelper != null) {
                ArrayList<BPMeasurements> bloodPressureMeasurementList = mMoreDataHelper.getBloodPressureMeasurementListStartDate(startDate, endDate);
                // A null or empty result adds nothing, not even the blank lines or the title.
                if ((null != bloodPressureMeasurementList) && (0 < bloodPressureMeasurementList.size())) {

                    pdfdpdDocument.addEmptyLine(3);

                    // There is one relative width per column, in header order. There are eight
                    // columns, and the weights sum to 15.05. Any column added or removed below
                    // must be matched here.
                    float[] widthPercentagesBP = {2.3f, 2.05f, 1.2f, 1.2f, 1.5f, 1.5f, 1.3f, 4f};

                    PDFTableRow[] pdfTableRowBPTitle = new PDFTableRow[1];
                    pdfTableRowBPTitle[0] = new PDFTableRow(getResources().getColor(R.color.hfy_bloodpressure), new PDFTableColumn[]{
                            new PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPHeader).toUpperCase(), Paint.Align.LEFT,
                                    Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"), Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize))});
                    // The title row is drawn as its own table before the category and column
                    // widths are set, so those settings apply only to the data table.
                    pdfdpdDocument.createTable(false, pdfTableRowBPTitle);

                    pdfdpdDocument.setCurrentCategory(Enumeration.DeviceClasses.BloodPressureClass.getValue());
                    pdfdpdDocument.setCurrentColWidth(widthPercentagesBP);

                    // Row 0 holds the headers and each measurement fills exactly one row after it.
                    // For example, 5 measurements give an array of 6 with no unused slots.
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

                    int index = 1;
                    boolean addedManually = false;
                    for (BPMeasurements pm : bloodPressureMeasurementList) {
                        // This resets to null for every row, so a measurement whose rhythm value
                        // is not 1 gets an empty image cell.
                        Drawable hrdImage = null;
                        // Manually entered rows get a grey background, and the flag enables the
                        // "added manually" legend below the table.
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
                    // The same widths are passed again here along with the header and data rows.
                    pdfdpdDocument.createTable(widthPercentagesBP, pdfTableRowBP);

                    Paint paint = new Paint();
                    paint.setColor(getResources().getColor(R.color.hfy_grey));
                    // The legend is added only when at least one grey row was drawn.
                    if (addedManually) {
                        String text = getResources().getString(R.string.Added_manually);
                        pdfdpdDocument.addTextHighlight(text, getResources().getInteger(R.integer.pdf_content_textSize), "fonts/FreeSans.ttf", Color.BLACK, paint);
                        pdfdpdDocument.addEmptyLine(1);
                    }

                    // The MAD note is added whenever the table is present.
                    String text = getResources().getString(R.string.DataExport_PDF_MAD_String);
                    pdfdpdDocument.addParagraph(text, getResources().getInteger(R.integer.pdf_title_textSize), "fonts/FreeSans.ttf");
                }
            }

        } catch (ParseException ex) {
            // The error goes both to logcat and to the app logger.
            Log.e(TAG, "unable to parse date", ex);
            log.error(TAG + " --> unable to parse date - ", ex);
        }
    }

    /**
     * The band is picked from the systolic value only: 30–139 gives 1, 140–159 gives 2, 160–179
     * gives 3, and 180 or more gives 4. Anything below 30 falls through to 5.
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
     * The cut-offs are 18.5, 24.9, 25.0 and 29.9. Any BMI not matched by the first three tests,
     * including everything above 29.9, gets image 4.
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
     * This uses the average SpO2 value. 60–89 gives 1, 90–91 gives 2 and 92–93 gives 3. Both 94
     * and above and anything under 60 end up in 4.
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
     * Measurement type 3 returns image 6 before the Celsius value is looked at. Image 5 is never
     * returned here.
     */
    private Drawable getTemperatureRange(TemperatureMeasurements temperatureMeasurement) {

        if (temperatureMeasurement.getMeasurementType() == 3)
            return addPDFImageCellTemp(6);

        // For other types, under 34 gives 1, 34–37.9 gives 2, 38–43 gives 3, and above 43 gives 4.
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
     * Types 1 and 2 map to their own image. Every other type, including 3, gets image 3.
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


}
