/*
 * Builds a multi-page PDF on Android by drawing onto the pages of a wrapped PdfDocument, then
 * writes the result to a file. A cursor (currentPageXCoordinate, currentPageYCoordinate) marks
 * where the next item goes: each add method draws at the cursor and moves Y down, and
 * checkAndNewPage starts a fresh page once Y reaches the bottom margin. Calls go in this order:
 * configure line height, paragraph size, margins and header, then createPdfPage, then content,
 * then finishAllPageWork once. createTable measures rows one at a time, and drawTableBorder draws
 * each batch of rows that fits on a page, repeating a category header row after every page break.
 * PDFTableRow and PDFTableColumn carry the content and style of each cell.
 */
package com.cydezo.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.navigation.ExportFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PDFDocument extends PdfDocument {
	/**
	 * Tag for the android Log calls in generateFile.
	 */
	private final String TAG = PDFDocument.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(PDFDocument.class);
	private File pdfFile;
	private Activity activity;

	/**
	 * Left edge of the page's cursor. It is also subtracted from the page width to give the
	 * default right edge of a table.
	 */
	float marginX = 0;
	float marginY = 0;
	private int lineHeight = 0;
	/**
	 * Static, so one value is shared by every instance and read by the default PDFTableColumn and
	 * PDFTableRow constructors when a column is built. Set it before building columns.
	 */
	private static int paragraphTextSize;
	/**
	 * Static and set only through setLineHeight. Used for page numbers and category header rows.
	 */
	private static int titleTextSize;

	/**
	 * -1 puts the header on every page. A positive value puts it only on that 1-based page
	 * position. The default 0 matches no page.
	 */
	private int pageNoForHeader = 0;
	private String headerText = "";
	private Drawable headerDrawable;


	/**
	 * Pages are started, finished and written on this wrapped instance.
	 */
	PdfDocument document;
	Rect pdfPage;
	/**
	 * pageInfos and pages are parallel lists, both indexed by currentPageIndex.
	 */
	ArrayList<PageInfo> pageInfos;
	ArrayList<Page> pages;
	float currentPageXCoordinate;
	float currentPageYCoordinate;

	/**
	 * -1 until the first page is started.
	 */
	int currentPageIndex;


	/**
	 * Right x coordinate of the table's lines and fills, not its width. getColumnWidth shares out
	 * tableWidth - marginX among the columns.
	 */
	private float tableWidth = 0;
	/**
	 * 0 means no table fill, because fillColor returns early on 0.
	 */
	private int tableColor = 0;
	/**
	 * Chooses which header row addCategoryHeaderForNewPage repeats after a page break.
	 */
	int currentCategory;
	float currentColumnWidths[];

	/**
	 * Padding, in page units, applied on each side of a cell's content.
	 */
	private int marginCell = 4;
	/**
	 * When false, a one-row table gets no bottom line and no empty line after it.
	 */
	private boolean isNewLineNeeded = true;
	private float columnWidth[];
	private boolean isBorder;
	/**
	 * Bottom of the rows laid out so far on the current page.
	 */
	private float YPoint = 0;
	/**
	 * First row of the batch that has not yet been drawn on the current page.
	 */
	private int startIndexRow = 0;
	private Paint paintForTableBorder;


	private String TAGFrom;

	/**
	 * Also sets the static title size, so page numbers and category headers use the line height as
	 * their text size.
	 */
	public void setLineHeight(int lineHeight) {
		this.lineHeight = lineHeight;
		titleTextSize=lineHeight;
	}

	/**
	 * Writes a static field through the instance, so the value applies to all documents.
	 */
	public void setParagraphTextSize(int paragraphTextSize) {
		this.paragraphTextSize = paragraphTextSize;
	}

	public String getFontNormalTtfPath() {
		return fontNormalTtfPath;
	}

	public String getFontBoldTtfPath() {
		return fontBoldTtfPath;
	}

	public void setFontNormalTtfPath(String fontNormalTtfPath) {
		this.fontNormalTtfPath = fontNormalTtfPath;
	}

	public void setFontBoldTtfPath(String fontBoldTtfPath) {
		this.fontBoldTtfPath = fontBoldTtfPath;
	}

	private String fontNormalTtfPath;
	private String fontBoldTtfPath;


	/**
	 * Empty font paths make addParagraph(String) keep the Paint's default typeface, because
	 * addParagraph skips createFromAsset when the path is empty.
	 */
	public PDFDocument(Activity activity, String tagFrom) {
		this(activity,tagFrom,"","");
	}

	/**
	 * Only stores settings. No page exists until createPdfPage is called.
	 */
	public PDFDocument(Activity activity, String tagFrom, String fontNormalTtfPath, String fontBoldTtfPath) {
		this.activity = activity;
		this.TAGFrom = tagFrom;
		this.setFontNormalTtfPath( fontNormalTtfPath);
		this.setFontBoldTtfPath(fontBoldTtfPath);
		currentPageXCoordinate = 0;
		currentPageYCoordinate = 0;
		pageInfos = new ArrayList<PageInfo>();
		pages = new ArrayList<Page>();
		document = new PdfDocument();
		pdfPage = new Rect();
	}


	/**
	 * Starts at page number 1 and writes to a fixed file name in the external storage root.
	 */
	public void createPdfPage(int width, int height) {
		createPdfPage(width, height, 1, ("HealthCoachApp_DataExport.pdf"));
	}

	public void createPdfPage(int width, int height, int pageNumber, String fileName) {
		createPdfPage(width, height, pageNumber, null, fileName);
	}

	/**
	 * When file is null, the name "DataExport.pdf" is used to generate a file. Otherwise the given
	 * file is used and the name is only passed along.
	 */
	public void createPdfPage(int width, int height, int pageNumber, File file) {
		String name = "DataExport.pdf";
		if (file != null)
			name = file.getName();
		createPdfPage(width, height, pageNumber, file, name);
	}

	/**
	 * Resets the index to -1 so that createPage has no previous page to finish, then opens the
	 * first page under the given number. Margins, line height and header must be set before this
	 * call, because createPage draws the header and the page number right away.
	 */
	public void createPdfPage(int width, int height, int pageNumber, File file, String fileName) {
		if (file == null)
			pdfFile = generateFile(fileName);
		else
			pdfFile = file;

		pdfPage.set(0, 0, width, height);
		currentPageIndex = -1;
		createPage(pageNumber);
	}


	/**
	 * Also moves the cursor at once, so calling this after a page is open takes effect on the
	 * current page too.
	 */
	public void setMargin(float marginX, float marginY) {
		this.marginX = marginX;
		this.marginY = marginY;
		currentPageXCoordinate = marginX;
		currentPageYCoordinate = marginY;
	}

	public void setHeaderOfPage(int pageNo, String headerText, Drawable headerDrawable) {
		pageNoForHeader = pageNo;
		this.headerText = headerText;
		this.headerDrawable = headerDrawable;
	}

	/**
	 * The logo rectangle is derived only from the Y cursor, for x as well as y. With marginY 40
	 * the cursor is at 40, so 40 - 20 = 20, and the logo fills (20, 20) to (205, 63). The header
	 * text is right-aligned at page width - marginX - text width, with its baseline at 40 - 10 =
	 * 30. This relies on the static ExportFragment.contextPage for resources.
	 */
	private void headerDrawInPDF() {

			Bitmap bmp = BitmapFactory.decodeResource(ExportFragment.contextPage.getResources(), R.drawable.hfy_logo_small);

			getCurrentPageCanvas().drawBitmap(bmp, null, new RectF
					(
					currentPageYCoordinate -(currentPageYCoordinate / 2),
					currentPageYCoordinate -(currentPageYCoordinate / 2),
					currentPageYCoordinate -(currentPageYCoordinate / 2)+ 185,
							currentPageYCoordinate - (currentPageYCoordinate / 2)+43
					), null);

			Paint textPaint = new Paint();
			textPaint.setColor(Color.BLACK);
			textPaint.setTextSize(PDFDocument.paragraphTextSize);

			textPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FreeSans.ttf"));
			final Rect textBounds = new Rect();
			textPaint.getTextBounds(headerText, 0, headerText.length(), textBounds);

			float textOfX = pdfPage.width() - marginX - textBounds.width();
			getCurrentPageCanvas().drawText(headerText, textOfX,
					currentPageYCoordinate - (currentPageYCoordinate/4) , textPaint);

			// One page in the list means this is the first page, which gets more space below its
			// header.
			if(pages.size()==1)
				currentPageYCoordinate += 60;
			else
				currentPageYCoordinate += 43;

	}

	/**
	 * The number is the new page's 1-based position: from index 0 this gives page 2. It does not
	 * continue from the number passed to createPdfPage.
	 */
	public void addNewPage() {
		createPage(currentPageIndex + 2);
	}

	/**
	 * The open page must be finished before the next one starts, because a PdfDocument holds only
	 * one started page at a time. The PageInfo is appended before startCurrentPageWork, which
	 * reads it at the new index.
	 */
	private void createPage(int pageNumber) {
		finishCurrentPageWork();

		currentPageIndex++;
		pageInfos.add(new PageInfo.Builder(pdfPage.width(), pdfPage.height(), pageNumber).create());
		Page page = startCurrentPageWork();

		if (page != null)
			pages.add(page);

		// The cursor is reset before the header is drawn, because headerDrawInPDF positions itself
		// from the Y cursor and then moves it down.
		currentPageXCoordinate = marginX;
		currentPageYCoordinate = marginY;
		// -1 draws the header on every page. Any other value is compared with currentPageIndex +
		// 1, the page number once the index has already moved to the new page.
		if (pageNoForHeader == -1) {
			headerDrawInPDF();
		} else if (pageNoForHeader == (currentPageIndex + 1)) {
			headerDrawInPDF();
		}

		// Drawn last, at the bottom of the page, and it does not move the cursor.
		addPageNo(String.valueOf(pageNumber));

	}

	/**
	 * The x position is half the page width minus the full text width. With page width 595 and
	 * text width 8 this gives 297 - 8 = 289. The baseline sits two line heights above the bottom:
	 * 842 - 2*20 = 802.
	 */
	private void addPageNo(String pageNo) {
		Canvas canvas = getCurrentPageCanvas();
		Paint textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(titleTextSize);
		textPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/FreeSansBold.ttf"));

		Rect textBounds = new Rect();
		textPaint.getTextBounds(pageNo, 0, pageNo.length(), textBounds);
		canvas.drawText(pageNo, pdfPage.width() / 2 - textBounds.width(), pdfPage.height() - lineHeight * 2, textPaint);


	}

	/**
	 * Index -1 means no page has been opened yet.
	 */
	private void finishCurrentPageWork() {
		if (currentPageIndex != -1) {
			document.finishPage(pages.get(currentPageIndex));
		}
	}

	/**
	 * Call once, after all content. It finishes the last open page, then writes and closes the
	 * document. The document is closed even if writing throws.
	 */
	public void finishAllPageWork() throws Exception {
		// The last element of pages is the page still open.
		document.finishPage(pages.get(pages.size() - 1));
		writeAndCloseDocument();
	}

	/**
	 * Exceptions are rethrown unchanged. The nested finally closes the document even if closing
	 * the stream throws.
	 */
	private void writeAndCloseDocument() throws Exception {
		FileOutputStream out = null;
		try {
			//write the document content
			out = new FileOutputStream(pdfFile);
			document.writeTo(out);
		} catch (IOException e) {
			throw e;
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (out != null)
					out.close();
			} finally {
				document.close();
			}
		}

	}

	public File getPdfFile() {
		return pdfFile;
	}

	/**
	 * Returns null only when no page index has been set.
	 */
	private PdfDocument.Page startCurrentPageWork() {
		if (currentPageIndex != -1)
			return document.startPage(pageInfos.get(currentPageIndex));
		return null;
	}

	private Canvas getCurrentPageCanvas() {
		return pages.get(currentPageIndex).getCanvas();
	}

	private boolean checkAndNewPage(float y) {
		return checkAndNewPage(y, true);
	}

	/**
	 * The threshold is page height - marginY - 10: with height 842 and marginY 40 the break comes
	 * at y >= 792. With isAddPage false the method only reports the overflow.
	 */
	private boolean checkAndNewPage(float y, boolean isAddPage) {

		if (y >= pdfPage.height() - marginY-10) {
			if (isAddPage)
				addNewPage();
			return true;
		}
		return false;
	}

	/**
	 * If the lines would cross the bottom limit, a new page starts and the gap is dropped. With
	 * nLine == 3, one line is still added on the new page. For example, with lineHeight 20 and Y
	 * at 780, nLine 1 tests 800 >= 792 and moves to a new page.
	 */
	public void addEmptyLine(int nLine) {
		boolean isNewPage = checkAndNewPage(currentPageYCoordinate + lineHeight * nLine, false);
		if (isNewPage) {
			// Repeats the same test, this time adding the page.
			checkAndNewPage(currentPageYCoordinate + lineHeight * nLine);
			if (nLine == 3) {
				addEmptyLine(1);
			}

		} else {
			currentPageYCoordinate += lineHeight * nLine;
		}
	}

	/**
	 * Has no page-break check. The fill spans from the baseline minus the text height to 3 below
	 * the baseline, as wide as the text. Afterwards Y moves down only half the text height.
	 */
	public void addTextHighlight(String content, int textSize, String fontPath, int textColor,Paint fillColor) {

		currentPageYCoordinate += 5;
		Paint textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontPath));
		Rect textBounds = new Rect();
		textPaint.getTextBounds(content, 0, content.length(), textBounds);
		Rect rect = new Rect(
				(int) currentPageXCoordinate,(int)(  currentPageYCoordinate)-textBounds.height(),
				(int) currentPageXCoordinate+textBounds.width(),
				(int) currentPageYCoordinate+3
				);
		getCurrentPageCanvas().drawRect(rect,fillColor);
		getCurrentPageCanvas().drawText(content, currentPageXCoordinate, currentPageYCoordinate, textPaint);

		this.currentPageYCoordinate = currentPageYCoordinate + (textBounds.height()/2f);
	}

	public void addParagraph(String content, int textSize, String fontPath, int textColor) {
		addParagraph(content,textSize,fontPath,textColor,null);
	}
	/**
	 * Draws one line, with no wrapping, at the cursor's baseline. The page break is checked with
	 * the measured text height first, so text that would overflow lands at the top of a new page.
	 * The fill uses the text bounds offset from the baseline, where top is negative. Afterwards Y
	 * moves down by the text height plus 8.
	 */
	public void addParagraph(String content, int textSize, String fontPath, int textColor, Paint fillColor) {

		Paint textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);

		// An empty path leaves the Paint's default typeface.
		if (!TextUtils.isEmpty(fontPath))
		textPaint.setTypeface(Typeface.createFromAsset(activity.getAssets(), fontPath));

		Rect textBounds = new Rect();
		textPaint.getTextBounds(content, 0, content.length(), textBounds);


		checkAndNewPage(currentPageYCoordinate + textBounds.height());

		if(fillColor!=null && !TextUtils.isEmpty(content)) {
			fillColor(currentPageXCoordinate+textBounds.left, currentPageYCoordinate+textBounds.top,
					currentPageXCoordinate+textBounds.right, currentPageYCoordinate+textBounds.bottom,getCurrentPageCanvas(),fillColor);
		}

		getCurrentPageCanvas().drawText(content, currentPageXCoordinate, currentPageYCoordinate, textPaint);
		currentPageYCoordinate = currentPageYCoordinate + textBounds.height() + 8;
	}

	public void addParagraph(String content, int textSize, String fontPath) {
		addParagraph(content, textSize, fontPath, Color.BLACK);
	}

	public void addParagraph(String content) {
		addParagraph(content, paragraphTextSize, fontNormalTtfPath, Color.BLACK);
	}

	public void addParagraph(String content,Paint fillColor) {
		addParagraph(content, paragraphTextSize, fontNormalTtfPath, Color.BLACK,fillColor);
	}

	public void setCurrentCategory(int currentCategory) {
		this.currentCategory = currentCategory;
	}

	/**
	 * The array is kept by reference. After a page break inside a table, drawing uses it as given,
	 * not rescaled.
	 */
	public void setCurrentColWidth(float width[]) {
		currentColumnWidths = width;
	}

	/**
	 * Needs room for three lines first. It then draws a single full-width row: the category's
	 * colour as background, the category label upper-cased in white at the title size, and no
	 * trailing empty line. An unmatched category draws nothing but still restores the widths. The
	 * nested createTable sets columnWidth to null, so the table's widths are saved beforehand.
	 */
	private void addCategoryHeaderForNewPage(int category) {
		checkAndNewPage(currentPageYCoordinate + lineHeight * 3);
		float[] tableColumnWidth = columnWidth;
		if (category == Enumeration.DeviceClasses.BloodPressureClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_bloodpressure), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPHeader).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize))

			);
		} else if (category == Enumeration.DeviceClasses.DiagnosticScaleClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_scale), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_ScaleHeader).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize)));
		} else if (category == Enumeration.DeviceClasses.ActivitySensorClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_activity), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize)));
		} else if (category == Enumeration.DeviceClasses.SleepClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_sleep), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SleepHeader).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize)));
		} else if (category == Enumeration.DeviceClasses.PulseOximeterClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_pulse), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_PulseHeader).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize)));
		} else if (category == Enumeration.DeviceClasses.TemperatureClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_temp), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(R.string.tempreture_overview).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize)));
		} else if (category == Enumeration.DeviceClasses.WaterClass.getValue()) {
			createTable(false, new PDFTableRow(ExportFragment.contextPage.getResources().getColor(R.color.hfy_water), new PDFTableColumn(
					ExportFragment.contextPage.getResources().getString(R.string.water_overview).toUpperCase(), Paint.Align.LEFT,
					Typeface.createFromAsset(ExportFragment.contextPage.getAssets(), "fonts/FreeSans.ttf"), Color.WHITE				,
					titleTextSize)));
		}
		// The header row was drawn as a single full-width column. The widths from
		// setCurrentColWidth, or the table's own widths when none were set, are restored here for
		// the rows that follow.
		columnWidth = currentColumnWidths != null ? currentColumnWidths : tableColumnWidth;
		isNewLineNeeded = true;
	}

	/**
	 * With no widths given, the first row's column count splits (tableWidth - marginX) evenly: 555
	 * - 40 = 515 across 4 columns gives 128.75 each. Given widths are treated as proportions and
	 * rescaled in place, so the caller's array changes: {1, 2, 1} becomes {128.75, 257.5, 128.75}.
	 */
	private float[] getColumnWidth(PDFTableRow... tableRows) {

		if (columnWidth == null || columnWidth.length == 0) {
			columnWidth = new float[tableRows[0].pdfTableColumns.length];
			for (int i = 0; i < tableRows[0].pdfTableColumns.length; i++) {
				columnWidth[i] = (tableWidth - marginX) / columnWidth.length;
			}
		} else {
			float sum = 0;
			for (int i = 0; i < columnWidth.length; i++) {
				sum = sum + columnWidth[i];
			}
			for (int i = 0; i < columnWidth.length; i++) {
				columnWidth[i] = (tableWidth - marginX) * columnWidth[i] / sum;
			}
		}

		return columnWidth;


	}

	public void setMarginCell(int marginCell) {
		this.marginCell = marginCell;
	}

	/**
	 * Bordered, with no table colour, and its right edge at page width - marginX.
	 */
	public void createTable(PDFTableRow... tableRows) {
		columnWidth = null;
		isNewLineNeeded = true;
		createTable(true, 0, pdfPage.width() - marginX, columnWidth, tableRows);
	}

	public void createTable(boolean newLineNeeded, PDFTableRow... tableRows) {
		columnWidth = null;
		isNewLineNeeded = newLineNeeded;
		createTable(true, 0, pdfPage.width() - marginX, columnWidth, tableRows);
	}

	public void createTable(float[] columnWidht, PDFTableRow... tableRows) {
		isNewLineNeeded = true;
		createTable(true, 0, pdfPage.width() - marginX, columnWidht, tableRows);
	}

	/**
	 * The int argument is used as the table's right x coordinate.
	 */
	public void createTable(int tableWidthh, PDFTableRow... tableRows) {

		columnWidth = null;
		isNewLineNeeded = true;
		createTable(true, 0, tableWidthh, null, tableRows);
	}

	public void createTable(int tableWidth, float[] columnWidht, PDFTableRow... tableRows) {
		isNewLineNeeded = true;
		createTable(true, 0, tableWidth, columnWidht, tableRows);
	}

	/**
	 * The cell padding is stored in the field and stays in effect for later tables.
	 */
	public void createTable(boolean border, int marginCell, float[] columnwidht, PDFTableRow... tableRows) {
		this.marginCell = marginCell;
		columnWidth = columnwidht;

		createTable(border, 0, pdfPage.width() - marginX, columnWidth, tableRows);
	}

	/**
	 * An empty row list draws nothing. Each row's height is measured, then handed straight to
	 * drawTableBorder, which draws a batch of rows once the page fills or the last row is reached.
	 * Without a border, the lines are drawn as white hairlines, since a stroke width of 0 is a
	 * hairline.
	 */
	public void createTable(boolean border, int color, float tableWidth, float[] columnWidht, PDFTableRow... tableRows) {

		if (tableRows.length <= 0)
			return;
		this.tableWidth = tableWidth;
		this.tableColor = color;
		this.columnWidth = columnWidht;
		this.isBorder = border;

		paintForTableBorder = new Paint();
		paintForTableBorder.setStrokeWidth(isBorder ? 0.9f : 0);
		paintForTableBorder.setColor(isBorder ? Color.BLACK : Color.WHITE);


		YPoint = currentPageYCoordinate;
		int maxHeight[] = new int[tableRows.length];

		float columnWidthh[] = getColumnWidth(tableRows);

		for (int row = 0; row < tableRows.length; row++) {
			boolean rowFirst = (row == 0);
			boolean rowLast = (row == tableRows.length - 1);
			for (int col = 0; col < tableRows[row].pdfTableColumns.length; col++) {
				Paint paint = new Paint();
				paint.setTextSize(tableRows[row].pdfTableColumns[col].textSize);
				paint.setTypeface(tableRows[row].pdfTableColumns[col].typeface);
				final Rect bounds = new Rect();
				StringBuilder s = new StringBuilder("");
				// Only String and Drawable cells add height; other contents measure as zero.
				if (tableRows[row].pdfTableColumns[col].column instanceof String) {
					s = new StringBuilder(String.valueOf(tableRows[row].pdfTableColumns[col].column));
					paint.getTextBounds(s.toString(), 0, s.length(), bounds);

					// Text wider than the column minus padding is wrapped with a StaticLayout. The
					// row height becomes the layout height plus lineHeight, capped at five lines
					// of 1.25 × text height. With a text height of 12 the cap is 75. Text that
					// fits takes twice its height, here 24.
					if (bounds.width() + (marginCell * 2) > columnWidthh[col]) {
						TextPaint textPaint = new TextPaint();
						textPaint.setAntiAlias(true);
						textPaint.setTypeface(tableRows[row].pdfTableColumns[col].typeface);
						textPaint.setTextSize(tableRows[row].pdfTableColumns[col].textSize);

						Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

						if (tableRows[row].pdfTableColumns[col].alignment == Paint.Align.RIGHT) {
							alignment = Layout.Alignment.ALIGN_OPPOSITE;
						} else if (tableRows[row].pdfTableColumns[col].alignment == Paint.Align.CENTER) {
							alignment = Layout.Alignment.ALIGN_CENTER;
						}

						StaticLayout staticLayout = new StaticLayout(s.toString(), textPaint, (int) columnWidthh[col] - (marginCell * 2), alignment, 1, 0, false);


						if (maxHeight[row] < (staticLayout.getHeight() + lineHeight)) {
							maxHeight[row] = staticLayout.getHeight() + lineHeight;
						}
						// row height is capped at five text lines
						if (maxHeight[row] > ((bounds.height() * 1.25) * 5)) {
							maxHeight[row] = (int) ((bounds.height() * 1.25) * 5);
						}
					} else if (maxHeight[row] < (int) (bounds.height() * 2)) {
						maxHeight[row] = (int) (bounds.height() * 2);
					}
				} else if (tableRows[row].pdfTableColumns[col].column instanceof Drawable) {
					// An image needs its height plus one cell padding.
					if (maxHeight[row] < tableRows[row].pdfTableColumns[col].imgHeight + marginCell) {
						maxHeight[row] = tableRows[row].pdfTableColumns[col].imgHeight + marginCell;
					}
				}
			}

			drawTableBorder(maxHeight, rowFirst, rowLast, row, tableRows);

		}

	}

	/**
	 * Checks the bottom of the rows already laid out, before adding this row. If that bottom has
	 * reached the limit, those rows are drawn on the current page, a new page is opened with an
	 * empty line and the category header, and this row starts a new batch.
	 */
	private void drawTableBorder(int[] maxHeight, boolean rowFirst, boolean rowLast, int row, PDFTableRow... tableRows) {

		if (checkAndNewPage(YPoint,false)) {
			drawColumnBorder(currentPageXCoordinate,currentPageYCoordinate,YPoint);
			fillColor(currentPageXCoordinate, currentPageYCoordinate, tableWidth, YPoint, tableColor,getCurrentPageCanvas());
			addTableContent(startIndexRow, row - 1, currentPageXCoordinate,getCurrentPageCanvas(), maxHeight, tableRows);
			// Y plus the row height is past the limit here, so this call opens the new page.
			checkAndNewPage(YPoint + maxHeight[row]);
			addEmptyLine(1);
			float savedTableWidth = tableWidth;
			int savedTableColor = tableColor;
			boolean savedIsBorder = isBorder;
			Paint savedBorderPaint = paintForTableBorder;
			// The nested createTable overwrites the shared table fields (tableWidth, tableColor,
			// isBorder, paintForTableBorder, YPoint, startIndexRow). Of these,
			// addCategoryHeaderForNewPage puts back columnWidth and isNewLineNeeded, and the
			// width, colour and border fields are put back here.
			addCategoryHeaderForNewPage(currentCategory);
			tableWidth = savedTableWidth;
			tableColor = savedTableColor;
			isBorder = savedIsBorder;
			paintForTableBorder = savedBorderPaint;
			rowFirst = true;
		}

		// The first row of a batch records where the batch starts and draws the table's top line
		// at the cursor.
		if (rowFirst) {
			startIndexRow = row;
			YPoint = currentPageYCoordinate;
			drawLines(getCurrentPageCanvas(), currentPageXCoordinate, YPoint, tableWidth, YPoint, paintForTableBorder);
			YPoint += maxHeight[row];
		} else {
			YPoint += maxHeight[row];
		}


		// Fills the row's background between its bottom and its top plus half a unit. A rowColor
		// of 0 is skipped.
		fillColor(currentPageXCoordinate, YPoint, tableWidth, 0.5f + (YPoint-maxHeight[row]), tableRows[row].rowColor,getCurrentPageCanvas());

		// Leaves out the bottom line only for a one-row table built with newLineNeeded false, as
		// the category header is.
		if (!(rowFirst && rowLast) || isNewLineNeeded) {
			drawLines(getCurrentPageCanvas(), currentPageXCoordinate, YPoint, tableWidth, YPoint, paintForTableBorder);
		}

		// On the last row, the column lines and table fill cover the batch from the cursor to
		// YPoint. The contents are then drawn, which moves the cursor to the bottom of the table.
		if (rowLast) {
			drawColumnBorder(currentPageXCoordinate, currentPageYCoordinate, YPoint);
			fillColor(currentPageXCoordinate, currentPageYCoordinate, tableWidth, YPoint, tableColor,getCurrentPageCanvas());
			addTableContent(startIndexRow, row, currentPageXCoordinate, getCurrentPageCanvas(), maxHeight, tableRows);
			if (isNewLineNeeded) {
				addEmptyLine(1);
			}
		}


	}


	/**
	 * Colour 0 means no fill.
	 */
	private void fillColor(float startX, float startY, float stopX, float stopY, int color, Canvas canvas) {
		if (color == 0)
			return;
		Paint paint = new Paint();
		paint.setColor(color);

		paint.setStyle(Paint.Style.FILL);

		fillColor(startX, startY, stopX, stopY, canvas, paint);
	}

	/**
	 * Float coordinates are truncated to int.
	 */
	private void fillColor(float startX, float startY, float stopX, float stopY, Canvas canvas, Paint paint) {
		if (paint != null) {
			Rect rect = new Rect((int) startX, (int) startY, (int) stopX, (int) stopY);
			canvas.drawRect(rect, paint);
		}
	}

	/**
	 * Each row must have at least columnWidth.length columns. A text baseline sits at the row top
	 * plus half the row height plus 5: for a 24-high row at 100 that is 117. Each row moves the
	 * cursor down by its height.
	 */
	private void addTableContent(int fromRow, int toRow, float startX, Canvas canvas, int[] maxHeight, PDFTableRow... tableRows) {

		for (int row = fromRow; row <= toRow; row++) {

			for (int col = 0; col < columnWidth.length; col++) {
				if (tableRows[row].pdfTableColumns[col].column instanceof String) {
					String s = String.valueOf(tableRows[row].pdfTableColumns[col].column);
					Paint paint = new Paint();
					paint.setTextSize(tableRows[row].pdfTableColumns[col].textSize);
					paint.setTypeface(tableRows[row].pdfTableColumns[col].typeface);
					paint.setColor(tableRows[row].pdfTableColumns[col].colorValue);
					final Rect bounds = new Rect();
					paint.getTextBounds(s, 0, s.length(), bounds);
					// Uses the same overflow test as the measurement, so text wrapped there is
					// also wrapped here.
					if (bounds.width() + (marginCell * 2) > columnWidth[col]) {
						addStaticLayout(tableRows[row].pdfTableColumns[col], columnWidth[col], canvas, startX);
					} else {
						canvas.drawText(s,
								getAlignWidth(columnWidth[col], bounds.width(), tableRows[row].pdfTableColumns[col].alignment) + startX
								, (currentPageYCoordinate + maxHeight[row] / 2f)+5, paint);
					}
				} else if (tableRows[row].pdfTableColumns[col].column instanceof Drawable) {
					// The image is centred vertically: top + (row height - image height) / 2.
					addImgInTableCell(canvas, (Drawable) tableRows[row].pdfTableColumns[col].column, startX +
									getAlignWidth(columnWidth[col], tableRows[row].pdfTableColumns[col].imgWidth, tableRows[row].pdfTableColumns[col].alignment),
							currentPageYCoordinate + ((maxHeight[row] - tableRows[row].pdfTableColumns[col].imgHeight) / 2f),
							tableRows[row].pdfTableColumns[col].imgHeight, tableRows[row].pdfTableColumns[col].imgWidth);
				}
				startX = startX + columnWidth[col];
			}
			startX = currentPageXCoordinate;
			currentPageYCoordinate = currentPageYCoordinate + maxHeight[row];
		}
	}

	/**
	 * Returns the x offset inside the cell. For a 128-wide cell, content 40 wide and padding 4:
	 * RIGHT gives 84, CENTER gives 42, LEFT gives 4.
	 */
	private float getAlignWidth(float availAbleWidth, float contentWidth, Paint.Align align) {
		switch (align) {
			case RIGHT:
				return availAbleWidth - contentWidth - marginCell;
			case CENTER:
				return (availAbleWidth - contentWidth - marginCell) / 2;
			case LEFT:
				return marginCell;
		}
		return marginCell;
	}

	/**
	 * The drawable must be a BitmapDrawable because of the cast. It is stretched to imgWidth ×
	 * imgHeight.
	 */
	private void addImgInTableCell(Canvas canvas, Drawable obj, float startX, float startY, int imgHeight, int imgWidth) {

		Bitmap bmp = ((BitmapDrawable) obj).getBitmap();
		canvas.drawBitmap(bmp, null, new RectF(startX, startY, imgWidth + startX, imgHeight + startY), null);
	}

	/**
	 * Scales x and y independently, so the aspect ratio can change: 200×100 to 50×50 uses 0.25 and
	 * 0.5. Filtering smooths the scaled pixels.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		Bitmap output = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		float ratioX = newWidth / (float) bm.getWidth();
		float ratioY = newHeight / (float) bm.getHeight();
		Matrix transformation = new Matrix();
		transformation.setScale(ratioX, ratioY,0,0);

		Canvas canvas = new Canvas(output);
		canvas.setMatrix(transformation);
		canvas.drawBitmap(bm, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
		return output;
	}

	/**
	 * Wraps text to the column width minus padding on both sides. StaticLayout draws at the
	 * origin, so the canvas is translated to the cell's padded top-left corner, and save/restore
	 * keeps later drawing unshifted.
	 */
	private void addStaticLayout(PDFTableColumn pdfTableColumn, float maxWidth, Canvas canvas, float startX) {
		TextPaint textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setTypeface(pdfTableColumn.typeface);
		textPaint.setTextSize(pdfTableColumn.textSize);
		final StaticLayout layout;
		String content = String.valueOf(pdfTableColumn.column);
		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

		if (pdfTableColumn.alignment == Paint.Align.RIGHT) {
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
		} else if (pdfTableColumn.alignment == Paint.Align.CENTER) {
			alignment = Layout.Alignment.ALIGN_CENTER;
		}

		layout = new StaticLayout(content, textPaint, (int) maxWidth - (marginCell * 2), alignment, 1, 0, true);

		// more than five lines: cut after the fifth line and append an ellipsis
		if (layout.getLineCount() > 5) {
			int lineEnd = layout.getLineEnd(4);
			CharSequence text = content.subSequence(0, lineEnd - 2) + "\u2026";

			final StaticLayout lay = new StaticLayout(new SpannableStringBuilder(text), textPaint, (int) maxWidth - (marginCell * 2), alignment, 1, 0, true);
			canvas.save();
			canvas.translate(startX + marginCell, currentPageYCoordinate + marginCell);
			lay.draw(canvas);
			canvas.restore();
		} else {

			canvas.save();
			canvas.translate(startX + marginCell, currentPageYCoordinate + marginCell);
			layout.draw(canvas);
			canvas.restore();
		}
	}


	/**
	 * Draws one more line than there are columns: 3 columns give 4 lines, at x, x+w0, x+w0+w1 and
	 * x+w0+w1+w2.
	 */
	private void drawColumnBorder(float startX, float startY, float stopY) {
		for (int i = 0; i <= columnWidth.length; i++) {
			drawLines(getCurrentPageCanvas(), startX, startY, startX, stopY, paintForTableBorder);
			if (i < columnWidth.length)
				startX = startX + columnWidth[i];
		}
	}

	private void drawLines(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	/**
	 * Any existing file of that name is deleted and recreated empty in the external storage root.
	 * An IOException is only logged, and the File is returned either way.
	 */
	private File generateFile(String name) {

		String path = Environment.getExternalStorageDirectory() + File.separator;
		File directory = new File(path);
		File file = new File(directory, name);
		if (file != null && file.exists())
			file.delete();
		try {
			file.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "generateFile()", e);
			log.error("generateFile() - ", e);
		}
		Log.i(TAG, "PDF Path: " + file.getAbsolutePath());
		return file;
	}

	/**
	 * A rowColor of 0 means no row background.
	 */
	public static class PDFTableRow {

		PDFTableColumn[] pdfTableColumns;
		int rowColor = 0;

		public PDFTableRow(int rowColor, PDFTableColumn... pdfTableColumns) {
			this.pdfTableColumns = pdfTableColumns;
			this.rowColor = rowColor;
		}

		public PDFTableRow(PDFTableColumn... pdfTableColumns) {
			this(0, pdfTableColumns);
		}

		/**
		 * Each string becomes a left-aligned column with the default typeface, white text and the
		 * paragraph size.
		 */
		PDFTableRow(String... column) {
			if (column != null) {
				this.pdfTableColumns = new PDFTableColumn[column.length];
				for (int i = 0; i < column.length; i++) {
					this.pdfTableColumns[i] = new PDFTableColumn(column[i]);
				}
			} else {
				this.pdfTableColumns = null;
			}

		}


		/**
		 * The two arrays must be the same length. Otherwise pdfTableColumns is left null.
		 */
		PDFTableRow(String[] column, Paint.Align... alignment) {
			if (column != null && alignment != null && column.length == alignment.length) {
				this.pdfTableColumns = new PDFTableColumn[column.length];
				for (int i = 0; i < column.length; i++) {
					this.pdfTableColumns[i] = new PDFTableColumn(column[i], alignment[i], Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
				}
			} else {
				this.pdfTableColumns = null;
			}

		}
	}

	/**
	 * column holds either a String or a Drawable. The 40×40 image size applies unless the sized
	 * Drawable constructor overrides it.
	 */
	public static class PDFTableColumn {

		Object column;
		Paint.Align alignment;
		Typeface typeface;
		float textSize;
		int colorValue;
		int imgWidth = 40;
		int imgHeight = 40;

		PDFTableColumn(String column) {
			this(column, Paint.Align.LEFT, Typeface.DEFAULT, Color.WHITE, paragraphTextSize);
		}

		PDFTableColumn(String column, Typeface typeface) {
			this(column, Paint.Align.LEFT, typeface, Color.BLACK, paragraphTextSize);
		}

		PDFTableColumn(String column, float textSize) {
			this(column, Paint.Align.LEFT, null, Color.BLACK, textSize);
		}

		PDFTableColumn(String column, Paint.Align alignment) {
			this(column, alignment, Typeface.DEFAULT, Color.BLACK, paragraphTextSize);
		}

		public PDFTableColumn(String column, Paint.Align alignment, Typeface typeface) {
			this(column, alignment, typeface, Color.BLACK, paragraphTextSize);
		}

		PDFTableColumn(String column, Paint.Align alignment, float textSize) {
			this(column, alignment, null, Color.BLACK, textSize);
		}

		public PDFTableColumn(String column, Paint.Align alignment, Typeface typeface, float textSize) {
			this(column, alignment, typeface, Color.BLACK, textSize);
		}


		/**
		 * Null content becomes an empty string. An empty string measures zero height, so the row's
		 * height comes from its other cells.
		 */
		public PDFTableColumn(Object column, Paint.Align alignment, Typeface typeface, int colorValue, float textSize) {

			if (column == null) {
				this.column = "";
			} else {
				this.column = column;
			}


			this.alignment = alignment;
			this.typeface = typeface;
			this.colorValue = colorValue;
			this.textSize = textSize;
		}

		public PDFTableColumn(Drawable drawable, Paint.Align alignment) {
			this(drawable, alignment, Typeface.DEFAULT, Color.BLACK, paragraphTextSize);
		}

		public PDFTableColumn(Drawable drawable, int imgWidth, int imgHeight, Paint.Align alignment) {
			this(drawable, alignment, Typeface.DEFAULT, Color.BLACK, paragraphTextSize);
			this.imgWidth = imgWidth;
			this.imgHeight = imgHeight;
		}
	}
}
