package com.cydezo.healthcoach.overview;
import android.util.Log;
import android.view.View;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.ActivityGraphData;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorAverage;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

	private static final String TAG = ActivityFragmentNew.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);
    private String currentSelectedGraph;
	private String currentGraph;
	private int currentGraphMode;
	private int currentTab;
	private boolean isGraphReset;
	boolean isTargetLineDisplay;

	String yAxisType;
	String strActivityGraphData1, strActivityGraphData2;

	ArrayList<ActivityGraphData> arrActivityGraphData;
	private ArrayList<GraphDateClass> graphDateClassesForWeek;
	private ArrayList<GraphDateClass> graphDateClassesForYear;
	private ArrayList<GraphDateClass> graphDateClassesForMonth;
	ArrayList<GraphData> graphDataList;
	boolean isDayMode;
	int stepSkipFromX;
	int stepSkipFromY;
	int xGapCalculate;

	/**
	 * Rebuilds the chart series for currentSelectedGraph from the averages and stores them as two
	 * JSON strings and in graphDataList. Series 1 holds the walked or normal value and series 2
	 * the walked-plus-run or normal-plus-intensive total. yAxisType and isTargetLineDisplay keep
	 * the values set for the last record handled. Any exception is logged, and the fields keep
	 * whatever was assigned before it.
	 */
	public void setXAxisLabels(ArrayList<ActivitySensorAverage> arrAverageActivity, String dateFormat) {
		try{

			int j = 1;
			arrActivityGraphData = new ArrayList<ActivityGraphData>();
			ArrayList<ActivityGraphData> arrActivityGraphDataNew = new ArrayList<ActivityGraphData>();
			ArrayList<ActivityGraphData> finalArrayList = new ArrayList<ActivityGraphData>();
			// Only Duration sets this to 1, so it must start at 0 for every other graph.
			stepSkipFromY = 0;

			// Records are read from the last index down to the first.
			for(int i=arrAverageActivity.size()-1; i>=0; i--, j++){

				ActivitySensorAverage aASensorAverage = arrAverageActivity.get(i);

				// Each record has its own try, so an unparseable date drops only that record.
				try{

					if (dateFormat.equals("Year")) {

						// only month mode or no mode set adds values here
						if (currentGraphMode == 2 || currentGraphMode == -1) {

							SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
							Date date = spdf.parse(aASensorAverage.getDate());

							Date fromDate = date;
							Date todate = date;
							// Both bounds are the same day, so only the first label is used as the
							// point's timestamp.
							List<Long> finalTimeRes = GraphUtilities.generateDateLables(fromDate, todate, 86400000L, 86400000L);
							if (currentSelectedGraph.equals("Steps")) {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getStepsWalked(), (aASensorAverage.getStepsWalked() + aASensorAverage.getStepsRun())));
								yAxisType = "";
								isTargetLineDisplay = true;
							} else if (currentSelectedGraph.equals("Distance")) {
								if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
									arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceKm(), (aASensorAverage.getNormalDistanceKm() + aASensorAverage.getIntensiveDistanceKm())));
								} else {
									arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceMiles(), (aASensorAverage.getNormalDistanceMiles() + aASensorAverage.getIntensiveDistanceMiles())));
								}
								yAxisType = "";
								isTargetLineDisplay = false;
							} else if (currentSelectedGraph.equals("Duration")) {
								// Duration is divided by 60.0 and keeps its fraction; the JSON
								// step later truncates it with (int), so 150 becomes 2.5 here and
								// then 2.
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDuration() / 60.0, (aASensorAverage.getNormalDuration() + aASensorAverage.getIntensiveDuration()) / 60.0));
								yAxisType = "time";
								isTargetLineDisplay = false;
								stepSkipFromY = 1;
							} else if (currentSelectedGraph.equals("Calorie")) {
								// Calorie has no second component, so series 2 is always 0.0.
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), (aASensorAverage.getCalConsumption()), 0.0));
								yAxisType = "";
								isTargetLineDisplay = false;
							}

							isDayMode = false;
						}

					} else if (dateFormat.equals("Day")) {

						try {
							// The minute count goes through an HH:mm string and is split back into
							// hours and minutes to set the calendar fields.
							String currentMinuteTime = com.cydezo.util.Utilities.convertMinutesIntoTime(aASensorAverage.getTotalMinutes(), false);

							String[] timeParts = currentMinuteTime.split(":");
							int hoursSum = Integer.parseInt(timeParts[0]);
							int minuteSum = Integer.parseInt(timeParts[1]);

							Date actualDate = null;

							SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

							SimpleDateFormat spdfTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
							Date date = spdf.parse(aASensorAverage.getDate());

							// The date parses to midnight, so after SECOND is zeroed the timestamp
							// falls on a whole minute, as the merge below needs to match a label
							// exactly.
							Calendar cal = Calendar.getInstance();
							cal.setTime(date);
							cal.set(Calendar.HOUR_OF_DAY, hoursSum);
							cal.set(Calendar.MINUTE, minuteSum);
							cal.set(Calendar.SECOND, 0);
							System.out.println(spdf.format(cal.getTime()));

							actualDate = cal.getTime();


							// add value to date
							if (currentSelectedGraph.equals("Steps")) {
								arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getStepsWalked(), (aASensorAverage.getStepsWalked() + aASensorAverage.getStepsRun())));
								yAxisType = "";
								isTargetLineDisplay = true;
							} else if (currentSelectedGraph.equals("Distance")) {
								if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {

									arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getNormalDistanceKm(), (aASensorAverage.getNormalDistanceKm() + aASensorAverage.getIntensiveDistanceKm())));
								} else {
									arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getNormalDistanceMiles(), (aASensorAverage.getNormalDistanceMiles() + aASensorAverage.getIntensiveDistanceMiles())));
								}
								yAxisType = "";
								isTargetLineDisplay = false;
							} else if (currentSelectedGraph.equals("Duration")) {
								arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), aASensorAverage.getNormalDuration() / 60.0, (aASensorAverage.getNormalDuration() + aASensorAverage.getIntensiveDuration()) / 60.0));
								yAxisType = "time";
								isTargetLineDisplay = false;
								stepSkipFromY = 1;
							} else if (currentSelectedGraph.equals("Calorie")) {
								arrActivityGraphDataNew.add(new ActivityGraphData((actualDate.getTime()), (aASensorAverage.getCalConsumption()), 0.0));
								yAxisType = "";
								isTargetLineDisplay = false;
							}


							// time labels of the whole day

							List<Long> finalTimeRes = GraphUtilities.generateTimeLables(date, date, 86400000L, 86400000L, true);

							List<Long> finalRes = new ArrayList<Long>();
							finalRes.addAll(finalTimeRes);


							// The list is replaced on every record, so the zero-filled day axis
							// comes from the last record's date, and earlier values survive only
							// in arrActivityGraphDataNew.
							arrActivityGraphData = new ArrayList<ActivityGraphData>();

							for (Long currentTime : finalRes) {

								arrActivityGraphData.add(new ActivityGraphData(currentTime, 0.0, 0.0));
							}

							isDayMode = true;

						} catch (Exception e) {
							Log.e(TAG, "setXAxisLabels()", e);
							log.error("setXAxisLabels() - ", e);
						}

					} else {

						Date date = null;
						SimpleDateFormat spdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
						date = spdf.parse(aASensorAverage.getDate());
						Date toTime = date;
						List<Long> finalTimeRes = GraphUtilities.generateDateLables(date, toTime, 86400000L, 86400000L);
						if (currentSelectedGraph.equals("Steps")) {
							arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getStepsWalked(), (aASensorAverage.getStepsWalked() + aASensorAverage.getStepsRun())));
							yAxisType = "";
							isTargetLineDisplay = true;
						} else if (currentSelectedGraph.equals("Distance")) {
							if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceKm(), (aASensorAverage.getNormalDistanceKm() + aASensorAverage.getIntensiveDistanceKm())));
							} else {
								arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDistanceMiles(), (aASensorAverage.getNormalDistanceMiles() + aASensorAverage.getIntensiveDistanceMiles())));
							}
							yAxisType = "";
							isTargetLineDisplay = false;
						} else if (currentSelectedGraph.equals("Duration")) {
							arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getNormalDuration() / 60.0, (aASensorAverage.getNormalDuration() + aASensorAverage.getIntensiveDuration()) / 60.0));
							yAxisType = "time";
							isTargetLineDisplay = false;
							stepSkipFromY = 1;
						} else if (currentSelectedGraph.equals("Calorie")) {
							arrActivityGraphData.add(new ActivityGraphData(finalTimeRes.get(0), aASensorAverage.getCalConsumption(), 0.0));
							yAxisType = "";
							isTargetLineDisplay = false;
						}

						isDayMode = false;

					}

				}catch(Exception e){
					Log.e(TAG, "setXAxisLabels()", e);
					log.error("setXAxisLabels() - ", e);

				}

			}

			// build the x-axis labels for the current graph
			SimpleDateFormat simpleDateFormat = null;
			ArrayList<ActivityGraphData> arrArrayList = new ArrayList<ActivityGraphData>();
			List<Long> finalTimeRes = new ArrayList<Long>();

			// The interval is a period in milliseconds: 86400000 is 24 h; 604800000 is 7 × 24 h;
			// 2678400000 is 31 × 24 h; 32140800000 is 12 × 31 × 24 h.
			long INTERVAL = 86400000L;

			if (currentGraphMode == 2) {
				INTERVAL = 2678400000L;
			} else if (currentGraphMode == 1) {
				INTERVAL = 604800000L;
			} else if (currentGraphMode == 3) {
				INTERVAL = 32140800000L;
			}

			if (dateFormat.equals("Day")) {

				for (int i = 0; i < arrActivityGraphData.size(); i++) {

					//Add object to standard available value
					for (int k = 0; k < arrActivityGraphDataNew.size(); k++) {

						// Overwrites a zero slot only when a reading has exactly the label's
						// timestamp; readings between labels are dropped.
						if (arrActivityGraphDataNew.get(k).date == arrActivityGraphData.get(i).date) {
							arrActivityGraphData.set(i, new ActivityGraphData((arrActivityGraphData.get(i).date), (arrActivityGraphDataNew.get(k).activityGraphValue1), (arrActivityGraphDataNew.get(k).activityGraphValue2)));
						}
					}
				}

			}


			// currentGraph is matched case-sensitively, and the month value is "MONTH". The axis
			// and label format are built only while isGraphReset is true, and the flag is cleared
			// at once.
			if (currentGraph.equals("Day")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);

				if (isGraphReset) {
					isGraphReset = false;

					// The yyyy replacement has no effect on "HH:mm", so day labels are hours and
					// minutes.
					String finalDateFormat = ("HH:mm").replace("yyyy", "yy");
					l = Locale.getDefault();
					simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);

					stepSkipFromX = 11;
					xGapCalculate = 0;
				}

			} else if (currentGraph.equals("Week")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);

				if (isGraphReset) {
					isGraphReset = false;

					try {
						List<Long> tempFinalTimeRes = GraphUtilities.generateDateLables(simpleDateFormat1.parse(graphDateClassesForWeek.get(currentTab).getStartDate()), simpleDateFormat1.parse(graphDateClassesForWeek.get(currentTab).getEndDate()), 604800000L, INTERVAL);
						finalTimeRes.addAll(tempFinalTimeRes);
					} catch (ParseException e) {
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}


					// For "yyyy-MM-dd", substring(5) leaves "MM-dd"; any other format shows the
					// weekday name.
					if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
						String finalDateFormat = (Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length())).replace("yyyy", "yy");
						l = Locale.getDefault();
						simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);
					} else {
						l = Locale.getDefault();
						simpleDateFormat = new SimpleDateFormat("EEE", l);

					}


					stepSkipFromX = 0;
					// A gap of 2 is used only when multiplicationFactor is 1.
					xGapCalculate = (int) (Constants.multiplicationFactor == 1 ? 2 : 0);

					for (Long currentTime : finalTimeRes) {
						arrArrayList.add(new ActivityGraphData(currentTime, 0.0, 0.0));
					}

				}

			} else if (currentGraph.equals("MONTH")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);
				if (isGraphReset) {
					isGraphReset = false;

					Calendar calendar = Calendar.getInstance();

					try {


						Date tempStartDate = simpleDateFormat1.parse(graphDateClassesForMonth.get(currentTab).getStartDate());
						Date tempEndDate = simpleDateFormat1.parse(graphDateClassesForMonth.get(currentTab).getEndDate());
						calendar.setTime(tempStartDate);
						int getDaysFromFirstDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
						calendar.setTime(tempEndDate);
						// Day-of-month becomes end day minus the start month's length plus 1. For
						// a 30-day start month ending on day 30 this gives day 1. A result of 0 or
						// less rolls back into the previous month through Calendar's lenient
						// handling.
						calendar.set(Calendar.DAY_OF_MONTH, (calendar.get(Calendar.DAY_OF_MONTH) - getDaysFromFirstDate) + 1);

						Date finalStartDate = calendar.getTime();

						List<Long> tempFinalTimeRes = GraphUtilities.generateDateLables(finalStartDate, tempEndDate, 2678400000L, INTERVAL);
						finalTimeRes.addAll(tempFinalTimeRes);
					} catch (ParseException e) {
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}

					String finalDateFormat = "";

					if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd"))
						finalDateFormat = (Constants.DATE_FORMAT.substring(5, Constants.DATE_FORMAT.length()));
					else
						finalDateFormat = (Constants.DATE_FORMAT.substring(0, 5));

					//Added for date format
					finalDateFormat = (finalDateFormat).replace("yyyy", "yy");
					l = Locale.getDefault();
					simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);


					for (Long currentTime : finalTimeRes) {
						arrArrayList.add(new ActivityGraphData(currentTime, 0.0, 0.0));
					}

					stepSkipFromX = 6;
					xGapCalculate = 0;
				}
			} else if (currentGraph.equals("Year")) {

				Locale l = Locale.getDefault();
				SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", l);
				if (isGraphReset) {
					isGraphReset = false;

					Calendar calendar = Calendar.getInstance();

					try {
						Date tempStartDate = simpleDateFormat1.parse(graphDateClassesForYear.get(currentTab).getStartDate());
						String lastDate = graphDateClassesForYear.get(currentTab).getEndDate();
						Date tempEndDate = simpleDateFormat1.parse(lastDate);
						calendar.setTime(tempEndDate);


						// move the end date to the first day of its month
						int dayCount = calendar.getActualMinimum(Calendar.DATE);
						// Moving the end to the first of its month makes it fall on the same
						// day-of-month as the monthly labels.
						calendar.set(Calendar.DAY_OF_MONTH, dayCount);

						tempEndDate = calendar.getTime();


						List<Long> tempFinalTimeRes = GraphUtilities.generateDateLables(tempStartDate, tempEndDate, 2678400000L, INTERVAL);
						finalTimeRes.addAll(tempFinalTimeRes);
					} catch (ParseException e) {
						Log.e(TAG, "setXAxisLabels()", e);
						log.error("setXAxisLabels() - ", e);
					}


					String finalDateFormat = "";

					// The returned pattern is used as it is, without the yyyy-to-yy replacement
					// applied to the other modes.
					finalDateFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);


					l = Locale.getDefault();
					simpleDateFormat = new SimpleDateFormat(finalDateFormat, l);


					for (Long currentTime : finalTimeRes) {
						arrArrayList.add(new ActivityGraphData(currentTime, 0.0, 0.0));
					}

					stepSkipFromX = 0;
					xGapCalculate = 0;
				}

			}

			// In day mode the merged time axis is used directly, and any week, month or year axis
			// built above is discarded.
			if (dateFormat.equals("Day")) {
				arrArrayList.clear();
				arrArrayList.addAll(arrActivityGraphData);

			} else {
				for (int i = 0; i < arrArrayList.size(); i++) {

					//Add object to standard available value
					for (int k = 0; k < arrActivityGraphData.size(); k++) {

						// Slots with no reading of the same timestamp stay at 0.0, so the chart
						// shows every label even when data is missing.
						if (arrArrayList.get(i).date == arrActivityGraphData.get(k).date) {
							arrArrayList.set(i, new ActivityGraphData((arrActivityGraphData.get(k).date), (arrActivityGraphData.get(k).activityGraphValue1), (arrActivityGraphData.get(k).activityGraphValue2)));
						}
					}
				}
			}

			JSONObject jObj, jObj2;
			// create json string
			strActivityGraphData1 = strActivityGraphData2 = "";
			JSONArray jArr = new JSONArray();
			JSONArray jArr2 = new JSONArray();
			for (int i = 0; i < arrArrayList.size(); i++) {
				jObj = new JSONObject();
				jObj2 = new JSONObject();

				try {
					// The last day slot is labelled "24:00" so the axis closes at the end of the
					// day rather than showing its formatted timestamp.
					if (dateFormat.equals("Day") && i == arrArrayList.size() - 1) {
						jObj.put("X", "24:00");
					} else {
						jObj.put("X", simpleDateFormat.format(new Date(arrArrayList.get(i).date)));
					}

					//Update duration value from minutes to hh:mm
					if (currentSelectedGraph.equals("Duration"))
						jObj.put("Yvalue", arrArrayList.get(i).activityGraphValue1 == 0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int) arrArrayList.get(i).activityGraphValue1, true));
					else
						jObj.put("Yvalue", arrArrayList.get(i).activityGraphValue1);

					jArr.put(jObj);


					if (dateFormat.equals("Day") && i == arrArrayList.size() - 1) {
						jObj2.put("X", "24:00");
					} else {
						jObj2.put("X", simpleDateFormat.format(new Date(arrArrayList.get(i).date)));
					}

					// A zero is written as "00:00" without calling the converter; other values are
					// truncated to whole minutes first.
					if (currentSelectedGraph.equals("Duration"))
					{
						jObj2.put("Yvalue", arrArrayList.get(i).activityGraphValue2 == 0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int) arrArrayList.get(i).activityGraphValue2, true));
					}
					else
						jObj2.put("Yvalue", arrArrayList.get(i).activityGraphValue2);
					jArr2.put(jObj2);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// org.json escapes "/" as "\/" in strings, so removing backslashes gives labels like
			// "MM/dd" back their slashes. Any other backslash is removed as well.
			strActivityGraphData1 = jArr.toString().replace("\\", "");
			strActivityGraphData2 = jArr2.toString().replace("\\", "");

			// create object list graphData
			graphDataList = new ArrayList<GraphData>();
			try {
				// The order is fixed: the total series comes first and the walked or normal series
				// second.
				graphDataList.add(new GraphData(new JSONArray(strActivityGraphData2)));

				graphDataList.add(new GraphData(new JSONArray(strActivityGraphData1)));
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "SetXAxisLabels", e);
		}

	}

}
