package com.cydezo.healthcoach.overview;
import android.util.Log;
import android.view.View;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureGraphData;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemperatureFragmentNew extends BaseGraphFragment implements
		View.OnClickListener {

	private static final String TAG;
	private final Logger log = LoggerFactory
			.getLogger(TemperatureFragmentNew.class);

	private ArrayList<GraphDateClass> graphDateClassesForWeek = null;
	private boolean isGraphReset;
	private ArrayList<GraphDateClass> graphDateClassesForMonth = null,
			graphDateClassesForYear = null;
	private int currentTab, currentGraphMode;
	private boolean isNotificationReceived;
	private String currentGraph;
	private TimeSeries temperatureSeries;
	private XYMultipleSeriesRenderer mRenderer;

	/**
	 * Fills temperatureSeries, the renderer's X labels and strGraphData/graphJsonDataList from
	 * rows given newest-last. X labels are rebuilt only when isGraphReset is set, and doing so
	 * clears it, so each reset lays out one axis.
	 */
	public void setXAxisLabels(ArrayList<TemperatureGraphData> temperatureGraphData, String presetrange) {

		int count = temperatureGraphData.size();
		mRenderer.clearXTextLabels();
		Date d4 = null;
		Date lastDayDate = null;

		Date d5 = null;
		graphDataList = new ArrayList<GraphData>();
		ArrayList<GraphData> dataList = new ArrayList<GraphData>();
		isDayMode = false;
		int k = 1;
		// Rows are walked from the last to the first. The first row handled (k == 1) sets d5 and
		// every later one overwrites d4, so d5 ends up as the last row's date and d4 as the first
		// row's.
		for (int i = count - 1; i >= 0; i--) {
			TemperatureGraphData temperatureData = temperatureGraphData.get(i);
			Date date = null;

			// A row that fails to parse is logged and skipped, but k still advances. If the last
			// row fails, d5 stays null.
			try {
				if (presetrange.equals("Day") || presetrange.equals("Week") || presetrange.equals("MONTH")) {
					if (currentGraphMode == 2) {
						DateFormat formatter = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
						date = formatter.parse(temperatureData.getMonth() + "-" + temperatureData.getYear());
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							// Values are rounded to one decimal, e.g. 36.57 * 10 = 365.7, which
							// rounds to 366 and gives 36.6.
							Double weight = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						} else {
							Double weight = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						}

					} else if (currentGraphMode == 3) {
						List<Date> dates = GraphUtilities.getYearsStartEndDate(temperatureData.getYear());
						date = dates.get(0);
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double weight = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						} else {
							Double weight = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						}
					} else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						Date dayDate = format.parse(temperatureData.getDate());
						if (!presetrange.equals("Day")) {
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								Double weight = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
								temperatureSeries.add(dayDate, weight);

							} else {
								Double weight = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
								temperatureSeries.add(dayDate, weight);
							}
							date = format.parse(temperatureData.getDate());
							List<Long> roundedTimeList = GraphUtilities.generateDateLables(date, date, (24 * 60 * 60 * 1000), (24 * 60 * 60 * 1000));

							// The point takes the first generated label time for its day, so it
							// can be matched against the axis slots built further down. It keeps
							// the unrounded value.
							graphDataList.add(new GraphData(roundedTimeList.get(0), (Constants.METRIC_FORMAT.equals(Constants.METRIC) ? temperatureData.getCelsius() : temperatureData.getFahrenheit())));
						} else {
							DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(dayDate);
							calendar.set(Calendar.HOUR_OF_DAY, temperatureData.getHour());
							calendar.set(Calendar.MINUTE, 0);
							calendar.set(Calendar.SECOND, 0);
							date = calendar.getTime();

							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								Double weight = Math
										.round(temperatureData.getCelsius() * 10.0) / 10.0;
								temperatureSeries.add(date, weight);

							} else {
								Double weight = Math.round(temperatureData
										.getFahrenheit() * 10.0) / 10.0;
								temperatureSeries.add(date, weight);
							}
							// the day is remembered even if building its hourly slots fails
							lastDayDate = dayDate;

							dataList.add(new GraphData(date.getTime(),
									(Constants.METRIC_FORMAT
											.equals(Constants.METRIC) ? temperatureData
											.getCelsius() : temperatureData
											.getFahrenheit())));

							// The slot list is rebuilt for every row, so only the slots of the
							// last row handled, the first in the list, survive the loop.
							List<Long> roundedTimeList = GraphUtilities.generateTimeLables(dayDate, dayDate,
									24 * 60 * 60 * 1000, (24 * 60 * 60 * 1000));
							graphDataList = new ArrayList<GraphData>();
							for (long timeMilli : roundedTimeList) {
								graphDataList.add(new GraphData(timeMilli, 0.0d));
							}
							isDayMode = true;
						}
					}
				} else if (presetrange.equals("Year")) {


					if (currentGraphMode == 2 || currentGraphMode == -1) {
						DateFormat formatter = new SimpleDateFormat("MM-yyyy", Locale.getDefault());
						date = formatter.parse(temperatureData.getMonth() + "-" + temperatureData.getYear());
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double weight = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);

						} else {
							Double weight = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						}

						List<Long> roundedTimeList = GraphUtilities.generateDateLables(date, date,
								24 * 60 * 60 * 1000, (24 * 60 * 60 * 1000));
						graphDataList.add(new GraphData(roundedTimeList.get(0), (Constants.METRIC_FORMAT.equals(Constants.METRIC) ? temperatureData.getCelsius() : temperatureData.getFahrenheit())));


					} else if (currentGraphMode == 3) {
						List<Date> dates = GraphUtilities.getYearsStartEndDate(temperatureData.getYear());
						date = dates.get(0);
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double weight = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);

						} else {
							Double.parseDouble(GewichtCalculations.getCulturedTemp(getActivity(), Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0));
							Double weight = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						}

					} else {
						DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = format.parse(temperatureData.getDate());
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							Double weight = Math.round(temperatureData.getCelsius() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);

						} else {
							Double weight = Math.round(temperatureData.getFahrenheit() * 10.0) / 10.0;
							temperatureSeries.add(date, weight);
						}

					}

				}
				// The row at the end of the list gives d5. Every other row overwrites d4.
				if (k == 1) {
					d5 = date;
				} else {
					d4 = date;
				}


			} catch (Exception e) {
				Log.e(TAG, "setXAxisLabels()", e);
				log.error("setXAxisLabels() - ", e);
			}

			k++;
		}
		// A single row makes both ends of the range the same date.
		if (count == 1) {
			d4 = d5;
		}
		// The range is one day in ms (86,400,000), 7 days for mode 1 (604,800,000), 31 days for
		// mode 2 (2,678,400,000) and 372 days for mode 3 (32,140,800,000). The long literal keeps
		// these products from overflowing int.
		long defaultDateRangeTime = 24 * 60 * 60 * 1000l,
				modifiedDateRangeTime = defaultDateRangeTime;
		if (currentGraphMode == 2) {
			modifiedDateRangeTime = defaultDateRangeTime * 31;
		} else if (currentGraphMode == 1) {
			modifiedDateRangeTime = defaultDateRangeTime * 7;
		} else if (currentGraphMode == 3) {
			modifiedDateRangeTime = defaultDateRangeTime * 31 * 12;
		}

		if (presetrange.equals("Day")) {


			// Hourly readings are copied into the matching slot, and the slot time is re-taken
			// from a fresh label list for lastDayDate. Index m assumes both lists have the same
			// length.
			List<Long> roundedTimeList = GraphUtilities.generateTimeLables(lastDayDate, lastDayDate,
					24 * 60 * 60 * 1000, (24 * 60 * 60 * 1000));
			for (int m = 0; m < graphDataList.size(); m++) {
				for (int n = 0; n < dataList.size(); n++) {
					if (dataList.get(n).date == graphDataList.get(m).date) {
						graphDataList.set(m, new GraphData(roundedTimeList.get(m), dataList.get(n).graphValue));
					}

				}

			}

		}

		ArrayList<GraphData> datesArr = new ArrayList<GraphData>();
		List<Long> roundedTimeList = new ArrayList<Long>();
		SimpleDateFormat format = null;

		if (currentGraph.equals("Day")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset) {

				isGraphReset = false;
				try {
					// Formatting and reparsing with "yyyy-MM-dd" cuts the time of day, so d4
					// becomes that day's midnight.
					d4 = format.parse(format.format(d4));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
					d4 = null;
				}
				roundedTimeList = GraphUtilities.generateTimeLables(d5, d4,
						24 * 60 * 60 * 1000, modifiedDateRangeTime);
				String timeFormat = "HH:mm";

				timeFormat = timeFormat.replace("yyyy", "yy");
				format = new SimpleDateFormat(timeFormat, Locale.getDefault());

				for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

					// Only every sixth slot gets a visible label. A labelled final slot reads
					// "24:00" instead of the next day's "00:00".
					if (labelCount % 6 == 0) {
						if (labelCount == roundedTimeList.size() - 1) {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount), "24:00");

						} else {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount),
									format.format(new Date(
											roundedTimeList.get(labelCount))));
						}
					} else {
						mRenderer.addXTextLabel(roundedTimeList.get(labelCount),
								"");
					}
				}
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new GraphData(timeMilli, 0.0d));
				}
				stepSkipFromX = 5;
				xGapCalculate = 0;
				if (!isNotificationReceived) {
					// The padding of 8,640,000 ms (a tenth of a day, 2.4 h) keeps the edge points
					// off the axis border. The bounds stay untouched while isNotificationReceived
					// is set.
					mRenderer.setXAxisMin(roundedTimeList.get(0)
							- 8640000);
					mRenderer.setXAxisMax(roundedTimeList.get(roundedTimeList
							.size() - 1) + 8640000);
				}
			} else {
				format = null;
			}
		} else if (currentGraph.equals("Week")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset && graphDateClassesForWeek.size() > 0) {

				isGraphReset = false;
				Date startWeekDate = null, endWeekDate = null;
				try {

					// currentTab is pulled down to the last available week when it points past the
					// list. The same is done for month and year.
					while (currentTab >= graphDateClassesForWeek.size()) {
						currentTab--;
					}

					startWeekDate = format
							.parse(graphDateClassesForWeek.get(currentTab)
									.getStartDate());
					endWeekDate = format
							.parse(graphDateClassesForWeek.get(currentTab)
									.getEndDate());
					roundedTimeList.addAll(GraphUtilities.generateDateLables(
							startWeekDate, endWeekDate,
							7 * 24 * 60 * 60 * 1000, (modifiedDateRangeTime)));

				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				} catch (Exception e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				// For "yyyy-MM-dd", substring(5) leaves "MM-dd". Any other date format gives
				// weekday names.
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					String dateFormat = Constants.DATE_FORMAT
							.substring(5, Constants.DATE_FORMAT.length());
					dateFormat = dateFormat.replace("yyyy", "yy");
					format = new SimpleDateFormat(dateFormat, Locale.getDefault());
				} else {
					format = new SimpleDateFormat("EEE", Locale.getDefault());
				}

				// With a factor of 1.0 every second day's label is left blank. Otherwise every day
				// is labelled.
				if (Constants.multiplicationFactor == 1.0) {
					for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

						if (labelCount % 2 == 0) {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount),
									format.format(new Date(roundedTimeList
											.get(labelCount))));
						} else {
							mRenderer.addXTextLabel(
									roundedTimeList.get(labelCount), "");
						}
					}
				} else {
					for (Long t : roundedTimeList) {
						Log.d("Week Labels", t + " " + format.format(new Date(t)));
						mRenderer.addXTextLabel(t, format.format(new Date(t)));
					}
				}

				// Half a day of padding on each side keeps the first and last day inside the axis.
				mRenderer.setXAxisMin(startWeekDate.getTime()
						- (12 * 60 * 60 * 1000));
				mRenderer.setXAxisMax(endWeekDate.getTime()
						+ (12 * 60 * 60 * 1000));
				stepSkipFromX = 0;
				xGapCalculate = Constants.multiplicationFactor == 1.0 ? 2 : 0;
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new GraphData(timeMilli, 0.0d));
				}

			} else {
				format = null;
			}

		} else

			if (currentGraph.equals("MONTH")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset && graphDateClassesForMonth.size() > 0) {
				isGraphReset = false;
				while (currentTab >= graphDateClassesForMonth.size()) {
					currentTab--;
				}
				Calendar calendar = Calendar.getInstance();
				Date startMonthDate = null, endMonthDate = null;
				try {
					startMonthDate = format
							.parse(graphDateClassesForMonth.get(currentTab)
									.getStartDate());
					endMonthDate = format.parse(graphDateClassesForMonth
							.get(currentTab).getEndDate());
					calendar.setTime(startMonthDate);
					int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

					calendar.setTime(endMonthDate);

					// The start is moved to (end day - days in the start's month + 1). E.g. a
					// 30-day start month and an end on day 30 give day 1.
					calendar.set(Calendar.DAY_OF_MONTH, calendar
							.get(Calendar.DAY_OF_MONTH) - days + 1);

					startMonthDate = calendar.getTime();

					roundedTimeList
							.addAll(GraphUtilities.generateDateLables(
									startMonthDate, endMonthDate,
									(24 * 60 * 60 * 1000L) * 31,
									(modifiedDateRangeTime)));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}

				String dateFormat;
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					dateFormat = Constants.DATE_FORMAT
							.substring(5, Constants.DATE_FORMAT.length());
				} else {
					dateFormat = Constants.DATE_FORMAT.substring(0, 5);
				}
				dateFormat = dateFormat.replace("yyyy", "yy");
				format = new SimpleDateFormat(dateFormat, Locale.getDefault());
				for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

					// Only every seventh day is labelled.
					if (labelCount % 7 == 0) {
						mRenderer.addXTextLabel(roundedTimeList
										.get(labelCount),
								format.format(new Date(roundedTimeList
										.get(labelCount))));
					} else {
						mRenderer.addXTextLabel(roundedTimeList.get(labelCount),
								"");
					}
				}

				mRenderer.setXAxisMin(startMonthDate.getTime()
						- (3 * 24 * 60 * 60 * 1000));
				mRenderer.setXAxisMax(endMonthDate.getTime()
						+ (3 * 24 * 60 * 60 * 1000));
				stepSkipFromX = 6;
				xGapCalculate = 0;
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new GraphData(timeMilli, 0.0d));
				}
			} else {
				format = null;
			}

		} else if (currentGraph.equals("Year")) {

			format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			if (isGraphReset && graphDateClassesForYear.size() > 0) {
				isGraphReset = false;
				while (currentTab >= graphDateClassesForYear.size()) {
					currentTab--;
				}
				Calendar calendar = Calendar.getInstance();
				Date startYearDate = null, endYearDate = null;
				try {
					startYearDate = format.parse(graphDateClassesForYear
							.get(currentTab).getStartDate());
					endYearDate = format.parse(graphDateClassesForYear.get(
							currentTab).getEndDate());
					calendar.setTime(endYearDate);

					// The end is moved to the first day of its month, so monthly labels line up on
					// month starts.
					calendar.set(Calendar.DAY_OF_MONTH,
							calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

					endYearDate = calendar.getTime();
					roundedTimeList.addAll(GraphUtilities.generateDateLables(
							startYearDate, endYearDate,
							(24 * 60 * 60 * 1000L) * 31,
							(modifiedDateRangeTime)));
				} catch (ParseException e) {
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);
				}
				String timeFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
				format = new SimpleDateFormat(timeFormat, Locale.getDefault());

				for (int labelCount = 0; labelCount < roundedTimeList.size(); labelCount++) {

					mRenderer.addXTextLabel(roundedTimeList.get(labelCount),
							format.format(new Date(roundedTimeList
									.get(labelCount))));
				}

				// A 31-day margin on each side keeps the first and last month inside the axis.
				mRenderer.setXAxisMin(startYearDate.getTime()
						- (31 * 24 * 60 * 60 * 1000L));
				mRenderer.setXAxisMax(endYearDate.getTime()
						+ (31 * 24 * 60 * 60 * 1000L));
				stepSkipFromX = 0;
				xGapCalculate = 0;
				for (long timeMilli : roundedTimeList) {
					datesArr.add(new GraphData(timeMilli, 0.0d));
				}
			} else {
				format = null;
			}

		}
		// Zero automatic labels leaves only the text labels added above on the X axis.
		mRenderer.setXLabels(0);

		// In Day mode the hourly slots already carry their values and are appended as they are.
		if (presetrange.equals("Day")) {
			datesArr.addAll(graphDataList);

		} else {
			// Each axis slot whose time equals a data point's time takes its value. Slots without
			// data keep 0.0.
			for (int x = 0; x < datesArr.size(); x++) {
				for (int y = 0; y < graphDataList.size(); y++) {
					if (datesArr.get(x).date == graphDataList.get(y).date) {
						datesArr.set(x, new GraphData(graphDataList.get(y).date, graphDataList.get(y).graphValue));
					}

				}
			}
		}

		// Each slot becomes {"X": label, "Yvalue": value}. The last slot of a Day graph is
		// labelled "24:00".
		strGraphData = "";
		JSONArray array = new JSONArray();

		for (int x = 0; x < datesArr.size(); x++) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject
						.put("X",
								(presetrange.equals("Day") && x == datesArr
										.size() - 1) ? "24:00" : format
										.format(new Date(
												datesArr.get(x).date)));
				jsonObject.put("Yvalue", datesArr.get(x).graphValue);

				array.put(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Removes the escaping backslashes org.json adds, such as the one before "/" in
		// slash-separated labels, so the labels reach the consumer as formatted.
		strGraphData = array.toString().replace("\\", "");
		graphJsonDataList = new ArrayList<GraphData>();
		try {
			graphJsonDataList
					.add(new GraphData(
							new JSONArray(strGraphData)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
