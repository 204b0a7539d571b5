package com.cydezo.healthcoach.navigation;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.SleepMeasurements;
import com.cydezo.util.BaseFragment;
import com.cydezo.util.PDFDocument;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment that builds the data export. Each section method adds a titled table of one measurement
 * type for the date range entered in its two date fields.
 */
public class ExportFragment extends BaseFragment implements View.OnClickListener, OnDateSetListener, OnDateCancelListener
{
	private String TAG = ExportFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
	private SimpleDateFormat dateFormat = null;
	private ActivitySensorDataHelper mActivitySensorDataHelper = null;
	private SleepDataHelper mSleepDataHelper = null;
	private EditText lbl_StartDate;
	private EditText lbl_EndDate;

	/**
	 * Adds the activity section to the PDF: spacing, a coloured title, and one row per measurement
	 * with steps, calories, distance, duration and goal percentage. Manual entries are shaded grey
	 * and explained by a legend.
	 */
	private void addActivitySensorDetails(PDFDocument mPdfDoc)
	{
		String startDate = lbl_StartDate.getText().toString();
		String endDate = lbl_EndDate.getText().toString();
		ArrayList<ASMeasurement> mListActMeasurements = null;

		// The fields hold dates in the app's display format. Each bound is parsed with that format
		// and rewritten as "yyyy-MM-dd HH:mm:ss" for the query. If either bound fails to parse,
		// the whole activity section is skipped and only a log entry remains.
		dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		try
		{
			String tempStr = null;
			Date date = dateFormat.parse(startDate);
			// The shared formatter is replaced at every step, so each parse or format uses the
			// pattern set just before it.
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			startDate = dateFormat.format(date);

			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			date = dateFormat.parse(endDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			endDate = dateFormat.format(date);

			// Without a data helper, or with no rows in range, nothing is added to the document,
			// not even the section title.
			if(null != mActivitySensorDataHelper)
			{
				mListActMeasurements = mActivitySensorDataHelper.selectAllASMeasurementsByUserIdDate(Constants.USER_ID, startDate, endDate);
				// An empty result adds no spacing, title or table, so the PDF has no empty
				// activity section.
				if(null != mListActMeasurements && mListActMeasurements.size() > 0)
				{
					mPdfDoc.addEmptyLine(3);

					// Six equal widths, one per column of the header row below. The header and
					// every data row must keep the same number of columns.
					float[] actColWidth = {3.0f, 3.0f, 3.0f, 3.0f, 3.0f, 3.0f};

					PDFDocument.PDFTableRow row0 = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_activity),
							new PDFDocument.PDFTableColumn[]{new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity).toUpperCase(),
							Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"),
							Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize))});

					mPdfDoc.createTable(false, new PDFDocument.PDFTableRow[]{row0});
					mPdfDoc.setCurrentCategory(Enumeration.DeviceClasses.ActivitySensorClass.getValue());
					mPdfDoc.setCurrentColWidth(actColWidth);

					// One slot per measurement plus the header row. Every entry fills exactly one
					// slot, so no slot is left null.
					PDFDocument.PDFTableRow actRows[] = new PDFDocument.PDFTableRow[mListActMeasurements.size() + 1];
					PDFDocument.PDFTableRow row = new PDFDocument.PDFTableRow(new PDFDocument.PDFTableColumn[]{
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Date), Paint.Align.LEFT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalStep), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.lbl_Calories), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_TotalDistance), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_Duration), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf")),
							new PDFDocument.PDFTableColumn(getResources().getString(R.string.lbl_target), Paint.Align.RIGHT,Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSansBold.ttf"))});
					// The bold header row has no background colour, unlike the coloured section
					// title table created above.
					actRows[0] = row;
					String percentVal = "00 %";
					int stepsPercent;
					int manualEntryCount = 0;
					int trackedCount = 0;
					double totalDistance;

					// Entries without a device are manual ones and get a grey row
					for(ASMeasurement mMeasurement : mListActMeasurements)
					{
						// Only a device id above zero counts as tracked. Zero and negative ids
						// both fall to the manual branch.
						if(mMeasurement.getDeviceId() > 0)
						{
							trackedCount ++;
							// The running total of both counters is the slot for this entry, so
							// rows keep the order the query returned whether tracked or manual. It
							// starts at 1 because slot 0 holds the header. With entries tracked,
							// manual, tracked they land in slots 1, 2 and 3.
							int rowCount = manualEntryCount + trackedCount;
							if (mMeasurement.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue())
							{
								if (mMeasurement.getGoal() > 0)
								{
									// Integer division truncates. For example, 7500 steps against
									// a goal of 10000 gives 75, and 9999 steps gives 99, not 100.
									// A goal of 0 or below shows 0 instead of dividing.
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
									// The calorie quotient is a double and the cast drops the
									// fraction. For example, 1234.5 kcal against a goal of 2000
									// gives 61.7, shown as 61.
									stepsPercent = (int) ((mMeasurement.getDailyCalConsumption() * 100) / mMeasurement
											.getCalorieGoal());
								}
								else
								{
									stepsPercent = 0;
								}
							}
							// Percentages below 10 get a leading zero and zero prints as "00 %".
							// So 0 shows "00 %", 5 shows "05 %" and 42 shows "42 %". Values above
							// 100 print in full, such as "125 %".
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
							// The same global unit setting picks kilometres or miles for every row
							// of the table.
							if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
							{
								totalDistance = mMeasurement.getTotalDistanceKm();
							}
							else
							{
								totalDistance = mMeasurement.getTotalDistanceMiles();
							}
							// Distance uses grouping and two decimals in the app language's
							// locale, so 1234.5 can print as "1,234.50" or "1.234,50". The
							// duration is divided by 60 before the minutes-to-time conversion, so
							// 5400 becomes 90 minutes. The division truncates, so 119 becomes 1.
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
							manualEntryCount ++;
							// Same slot rule as the tracked branch, so manual and tracked rows
							// interleave in list order.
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
							// Manual rows get the grey background. The legend added after the
							// table uses the same colour.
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
					// The data table is built only after the loop, once every slot is filled.
					mPdfDoc.createTable(actColWidth, actRows);
					Paint mPaint = new Paint();
					mPaint.setColor(getResources().getColor(R.color.hfy_grey));
					// The grey "added manually" legend appears only if at least one manual row was
					// written, so its colour always matches a row in the table.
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
	 * Adds the sleep section to the PDF. It works like the activity section, but its columns are
	 * the sleep phases in minutes plus the percentage of the sleep goal.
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

			// The end date needs the display pattern again, because the formatter was last
			// switched to the query pattern.
			dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			date = dateFormat.parse(endDate);
			dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			endDate = dateFormat.format(date);

			if(null != mSleepDataHelper)
			{
				mListSMeasurements = mSleepDataHelper.selectSleepMeasurementsByUserIdDate(Constants.USER_ID, startDate, endDate);
				if(null != mListSMeasurements && mListSMeasurements.size() > 0)
				{
					mPdfDoc.addEmptyLine(3);

					// Seven widths for the seven sleep columns. The last, target column is
					// slightly wider.
					float[] sleepColWidth = {2.0f ,2.0f ,2.0f, 2.0f, 2.0f, 2.0f, 2.5f };

					PDFDocument.PDFTableRow row0 = new PDFDocument.PDFTableRow(getResources().getColor(R.color.hfy_sleep),
							new PDFDocument.PDFTableColumn[]{new PDFDocument.PDFTableColumn(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_SleepHeader).toUpperCase(),
							Paint.Align.LEFT, Typeface.createFromAsset(getActivity().getAssets(), "fonts/FreeSans.ttf"),
							Color.WHITE, getResources().getInteger(R.integer.pdf_title_textSize))});

					mPdfDoc.createTable(false, new PDFDocument.PDFTableRow[]{row0});
					mPdfDoc.setCurrentCategory(Enumeration.DeviceClasses.SleepClass.getValue());
					mPdfDoc.setCurrentColWidth(sleepColWidth);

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
					int noManualEntry = 0;
					int noTrackerEntry = 0;
					for (SleepMeasurements sleepMeasurement : mListSMeasurements)
					{

						// Sleep entries are split by the stored manual flag rather than by device
						// id.
						if (!sleepMeasurement.isIsAddedManually())
						{
							noTrackerEntry ++;
							// Slot numbering follows the activity table: the combined count starts
							// at 1 after the header in slot 0.
							int rowCount = noTrackerEntry + noManualEntry;
							// Integer division truncates. For example, 420 minutes of sleep
							// against a goal of 480 gives 87.
							stepsPercent = (sleepMeasurement.getTotalSleep() * 100)
									/ sleepMeasurement.getGoalSleep();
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
							tempStr = getDateTime(sleepMeasurement.getDate(), 1);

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
							noManualEntry ++;
							int rowCount = noTrackerEntry + noManualEntry;
							stepsPercent = (sleepMeasurement.getTotalSleep() * 100)
									/ sleepMeasurement.getGoalSleep();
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
					// Built after every slot, header included, has been filled.
					mPdfDoc.createTable(sleepColWidth, sleepRows);
					Paint mPaint = new Paint();
					mPaint.setColor(getResources().getColor(R.color.hfy_grey));
					// As in the activity table, the legend appears only when a grey manual row
					// exists.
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
}
