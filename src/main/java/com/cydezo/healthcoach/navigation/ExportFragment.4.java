package com.cydezo.healthcoach.navigation;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that exports measurement data to a PDF. It handles clicks and the date picker's set and
 * cancel events.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener {

    private String TAG = ExportFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(ExportFragment.class);

    private SimpleDateFormat dateFormat = null;
    private EditText lbl_StartDate;
    private EditText lbl_EndDate;
    private MoreDataHelper mMoreDataHelper = null;

    /**
     * Adds the scale section to the document for the range typed into the two date fields. The
     * text is converted from Constants.DATE_FORMAT to yyyy-MM-dd before querying. Nothing is added
     * if either date fails to parse, the helper is null, or no measurements are returned.
     */
    private void addScaleDetails(PDFDocument document) {

        String strFromDate = lbl_StartDate.getText().toString();
        String strToDate = lbl_EndDate.getText().toString();

        // Reuses and overwrites the dateFormat field; it always ends holding the yyyy-MM-dd
        // format.
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try {
            // Both dates are parsed before anything is written, so a parse failure leaves the
            // document untouched by this method.
            Date date = dateFormat.parse(strFromDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            strFromDate = dateFormat.format(date);

            dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            Date enddate = dateFormat.parse(strToDate);
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            strToDate = dateFormat.format(enddate);

	    // Without the data helper, the section is skipped silently.
	    if (mMoreDataHelper!=null) {

	            ArrayList<ScaleMeasurement> arrayListWWScaleDataList = mMoreDataHelper.getScaleMeasurementListDate(strFromDate, strToDate);

	            // A null or empty result adds no spacing, title or table.
	            if (arrayListWWScaleDataList != null && arrayListWWScaleDataList.size() > 0) {

	                document.addEmptyLine(3);

	                // Nine widths, one per cell in the header row and in every data row; changing
	                // the column count means changing this array too.
	                float[] columnWidths = {2.5f, 2.2f, 2.1f, 1.5f, 1.5f, 2.5f, 2.0f, 2.5f, 2.0f};
	                // The title row has a single cell.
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

	                // Title table, written before the data table so the header sits above it.
	                document.createTable(false, headerRows);

	                document.setCurrentCategory(Enumeration.DeviceClasses.DiagnosticScaleClass.getValue());
	                document.setCurrentColWidth(columnWidths);

	                // Row 0 is the column header and each measurement takes one row after it, so 5
	                // measurements need 6 rows at indices 0 to 5.
	                PDFDocument.PDFTableRow[] pdfRows = new PDFDocument.PDFTableRow[arrayListWWScaleDataList.size() + 1];

	                // The 4th and 5th headers share the BMI label: the 4th column holds the BMI
	                // value and the 5th holds its 10x10 image.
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

	                // Becomes true once any manually added measurement is seen; only then is the
	                // legend written.
	                boolean isAdded = false;
	                int pdfRowIndex = 0;
	                for (ScaleMeasurement wwScaleData : arrayListWWScaleDataList) {

	                    if (wwScaleData.getIsAddedManually()) {
	                        isAdded = true;
	                        pdfRowIndex++;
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

	                        // Automatic measurements get the same nine cells as manual ones, but
	                        // the row is built without a background colour.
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

	                document.createTable(columnWidths, pdfRows);

	                // Background for the legend text, in the same colour as the manual rows.
	                Paint mBackgroundPaint = new Paint();
	                mBackgroundPaint.setColor(getResources().getColor(R.color.hfy_grey));
	                // The legend is written only when at least one row was highlighted.
	                if (isAdded) {
	                    document.addTextHighlight(getResources().getString(R.string.Added_manually), getResources().getInteger(R.integer.pdf_content_textSize), "fonts/FreeSans.ttf", Color.BLACK, mBackgroundPaint);
	                }


	            }
            }
        } catch (ParseException e) {
            // The error is logged to both the Android log and the app logger and is not rethrown;
            // the caller still gets the document, without a scale section.
            Log.e(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }
}
