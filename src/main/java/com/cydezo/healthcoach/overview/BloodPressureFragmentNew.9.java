package com.cydezo.healthcoach.overview;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.BloodPressureSysDiaPul;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.BloodpressureConnectionStatus;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;
import com.cydezo.util.GraphDateClass;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.util.MathHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureFragmentNew extends Fragment implements
		View.OnClickListener {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);
	private Typeface robotoCondensedRegular;

	LinearLayout lnrGraphSysPulLabel, lnrBPGraphMainLayout;
	GraphView bloodPressureGraphView;
	boolean isDayMode;
	int graphYGap, graphMaxRange, graphMinRange, stepSkipFromX, xGapCalculate;
	String strBpSystolicData;
	ArrayList<GraphData> arrGraphData;
	private SharedPreferences sharedPreferences;
	private RelativeLayout connectionStatusLayoutBloodpressure;
	private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp;
	private ImageView imgLastConnectedDeviceIndicator, imgShare;
	private Handler mHandler;
	private RelativeLayout rlShareView;
	private TextView txtShare;
	private TextView tvOptimaler;

	private String currentGraph;
	private int currentGraphMode;
	private String currentGraphModeText;

	private class BloodPressureItem implements Comparable<BloodPressureItem> {

		public static final int NUMBER_OF_VIEWS = 3;

		public static final int DEFAULT_SIZE = 2;

		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;

		public int viewType;
		public BPMeasurements measurement;

		public BloodPressureItem(BPMeasurements pulse, int type) {
			this.measurement = pulse;
			this.viewType = type;
		}

		@Override
		public int compareTo(BloodPressureItem entry) {

			// Sorts newest first: a LIST entry with a later timestamp gives a positive result, so
			// this item goes after it. Dividing each value by 1000 before subtracting keeps the
			// int cast in range for gaps up to about 68 years. Against any non-LIST entry it
			// returns 1, so OVERVIEW and LIST_HEADER items always sort ahead.
			if (entry.viewType == LIST)
				return (int) (entry.measurement.getMeasurementTimeStamp() / 1000 - measurement
						.getMeasurementTimeStamp() / 1000);
			else
				return 1;
		}
	}

	/**
	 * Graph variables are initialized before the view is updated from them.
	 */
	private void initFilterGraphDataListLayout() {

		initializeGraphVariables();
		updateViewForGraph();
	}

	private List<BloodPressureItem> mBloodPressureItems;

	private void clearBloodPressureItems() {

		if (mBloodPressureItems != null && mBloodPressureItems.size() > 2) {
			// Keeps the first two items and removes index 2 until only those remain. For a size of
			// 5, i runs 5, 4, 3, giving three removals. A null list, or one of size 2 or less, is
			// left as it is.
			for (int i = mBloodPressureItems.size(); i > 2; i--)
				mBloodPressureItems.remove(2);
		}
	}

	private void addBloodPressureItems(List<BPMeasurements> measurements) {

		for (BPMeasurements value : measurements) {
			// mBloodPressureItems must be non-null. Every measurement is appended as a LIST item
			// with no sorting.
			mBloodPressureItems.add(new BloodPressureItem(value,
					BloodPressureItem.LIST));
		}
	}

	private void setConnectionStatus() {

		if (connectionStatusLayoutBloodpressure != null
				&& showSelectedBloodpressureDevices()) {
			connectionStatusLayoutBloodpressure.setVisibility(View.VISIBLE);
			// "ConnectionStatusBP" chooses between the connected label and the last-connected
			// time. An unset timestamp is read as 0.
			if (sharedPreferences.getBoolean("ConnectionStatusBP", false)) {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						tvLastConnectedDeviceText.setVisibility(View.GONE);
						tvLastConnectedDeviceTimestamp.setText(getResources()
								.getString(
										com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
						imgLastConnectedDeviceIndicator
								.setImageResource(R.drawable.normal_value_indicator_dot);
					}
				});

			} else {

				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
						tvLastConnectedDeviceText
								.setText(
										getResources().getString(
												R.string.last_connected) + ":");
						String getFormattedTime = com.cydezo.util.Utilities
								.getFormattedConnectionStatusTime(new Date(
										sharedPreferences
												.getLong(
														"LastConnectionTimeStampBP",
														0)));
						tvLastConnectedDeviceTimestamp.setText(" "
								+ getFormattedTime);
						imgLastConnectedDeviceIndicator
								.setImageResource(R.drawable.veryhigh_value_indicator_dot);
					}
				});
			}
		} else {
			connectionStatusLayoutBloodpressure.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * True only when both the device name and the MAC are stored. Any exception is logged and
	 * counts as not selected.
	 */
	private boolean showSelectedBloodpressureDevices() {

		boolean isSelected = false;
		try {
			if (sharedPreferences != null
					&& sharedPreferences.getString(
							"LastConnectedDeviceNameBP", null) != null
					&& sharedPreferences
							.getString("LastConnectedDeviceMacBP", null) != null) {
				isSelected = true;
			}
		} catch (Exception e) {
			Log.e(TAG,
					"showSelectedBloodpressureDevices : " + e);
		}
		return isSelected;
	}

	/**
	 * Otto event. UI changes are posted to the main thread. When connected, the labels change 50
	 * ms after the layout visibility.
	 */
	@Subscribe
	public void onBloodpressureConnectionStatus(
			BloodpressureConnectionStatus status) {
		if (status.getBloodpressureConnectionStatus()) {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (connectionStatusLayoutBloodpressure != null
							&& showSelectedBloodpressureDevices()) {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.VISIBLE);
					} else {
						// Hidden with GONE here, whereas setConnectionStatus uses INVISIBLE.
						connectionStatusLayoutBloodpressure
								.setVisibility(View.GONE);
					}

					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {

							tvLastConnectedDeviceText.setVisibility(View.GONE);
							tvLastConnectedDeviceTimestamp
									.setText(getResources()
											.getString(
													com.obbetia.connect.healthmanager.core.R.string.ScaleOverview_Connection_Status_Connected));
							imgLastConnectedDeviceIndicator
									.setImageResource(R.drawable.normal_value_indicator_dot);
						}
					}, 50);
				}
			});
		} else {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (connectionStatusLayoutBloodpressure != null
							&& showSelectedBloodpressureDevices()) {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.VISIBLE);
					} else {
						connectionStatusLayoutBloodpressure
								.setVisibility(View.GONE);
					}
					String getFormattedTime = com.cydezo.util.Utilities
							.getFormattedConnectionStatusTime(new Date(
									sharedPreferences.getLong(
											"LastConnectionTimeStampBP", 0)));
					tvLastConnectedDeviceText.setVisibility(View.VISIBLE);
					tvLastConnectedDeviceText
							.setText(
									getResources().getString(
											R.string.last_connected) + ":");
					tvLastConnectedDeviceTimestamp.setText(" "
							+ getFormattedTime);
					imgLastConnectedDeviceIndicator
							.setImageResource(R.drawable.veryhigh_value_indicator_dot);
				}

			});
		}
	}

	private void bpMessage(String systolic, String dystolic) {

		if (systolic != null && dystolic != null && !systolic.equals("-")
				&& !dystolic.equals("-") && !TextUtils.isEmpty(systolic)
				&& !TextUtils.isEmpty(dystolic)) {
			// Only systolic picks the band; dystolic is just checked for presence. 120 falls in
			// Optimal because that test runs first. Values below 30 leave the previous text
			// unchanged. parseInt throws on non-integer text such as "120.5".
			if (Integer.parseInt(systolic) >= 30
					&& Integer.parseInt(systolic) <= 120) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Optimal);
			} else if (Integer.parseInt(systolic) >= 120
					&& Integer.parseInt(systolic) <= 129) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Normal);
			} else if (Integer.parseInt(systolic) >= 130
					&& Integer.parseInt(systolic) <= 139) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.High_Normal);
			} else if (Integer.parseInt(systolic) >= 140
					&& Integer.parseInt(systolic) <= 159) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Mild_Hypertension);
			} else if (Integer.parseInt(systolic) >= 160
					&& Integer.parseInt(systolic) <= 179) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Moderate_Hypertension);
			} else if (Integer.parseInt(systolic) >= 180) {
				tvOptimaler
						.setText(com.obbetia.connect.healthmanager.core.R.string.Severe_Hypertension);
			}

		} else{
				// Covers null, "-" and empty values for either reading.
				tvOptimaler.setText(R.string.no_values_available);
		}
	}

	/**
	 * @Description :This method sets the display properties of the blood
	 * 			  		pressure graph.
	 */

	private void setGraphViewProperty() {

		// Ranges, gap, step skip and x gap must already be set in the fields before this runs.
		bloodPressureGraphView.setArrGraphData(arrGraphData);
		bloodPressureGraphView.setVerticalLineBetPoints(true);

		// Three colors, one per series index in arrGraphData order.
		int[] colorList = new int[] { R.color.hfy_bloodpressure,
				R.color.hfy_bloodpressure, R.color.pulse_graph_indicator };
		bloodPressureGraphView.setColorsData(colorList);

		bloodPressureGraphView.setBarMinRange(String.valueOf(graphMinRange));
		bloodPressureGraphView.setBarMaxRange(String.valueOf(graphMaxRange),
				graphYGap);

		bloodPressureGraphView.setyAxisNumberFormat("integer");
		bloodPressureGraphView.setHour12(true);
		bloodPressureGraphView.setPointType("circle");
		bloodPressureGraphView.setPointSize(5);
		bloodPressureGraphView.setBarStepSkipfromY(0);
		bloodPressureGraphView.setPoint(true);
		bloodPressureGraphView.setGraphTitle(GraphTitle.BLOODPRESSURE
				.toString());
		// Resources and colors are read only while the fragment is attached; otherwise the graph
		// keeps its own label size and colors.
		if (getActivity() != null && isAdded()) {
			bloodPressureGraphView.setLabelSize(getResources().getDimension(
					R.dimen.graph_axis_text));
			bloodPressureGraphView.setHorizontalLineColor(ContextCompat
					.getColor(getActivity(), R.color.pulse_graph_indicator));
			bloodPressureGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
		}
		bloodPressureGraphView.setLabelTypeface(robotoCondensedRegular);
		bloodPressureGraphView.setBarStepSkipfromX(stepSkipFromX);
		bloodPressureGraphView.setxGapCalculate(xGapCalculate);
		bloodPressureGraphView.setTargetValue(0);
		bloodPressureGraphView.setTargetLineDisplay(false);
		bloodPressureGraphView.setDayMode(isDayMode);
		// Both heights are read from the layouts as they stand, and are 0 before the first layout
		// pass.
		bloodPressureGraphView.setyPadding(lnrGraphSysPulLabel.getHeight());
		bloodPressureGraphView.setGraphTotalHeight(lnrBPGraphMainLayout
				.getHeight());
	}

	/**
	 * @Description :display empty graph from blood pressure
	 */
	private void emptyGraphViewData() {

		// Time range in milliseconds: 31 days, 7 days, 372 days or 1 day
		long millisecondRange;
		// Example: mode 2 is 31 × 86,400,000 = 2,678,400,000 ms, and mode 3 is 372 days =
		// 32,140,800,000 ms.
		if (currentGraphMode == 2) {
			millisecondRange = 2678400000L;
		} else if (currentGraphMode == 1) {
			millisecondRange = 604800000L;
		} else if (currentGraphMode == 3) {
			millisecondRange = 32140800000L;
		} else {
			millisecondRange = 86400000L;
		}

		Calendar calendarToday = Calendar.getInstance();

		SimpleDateFormat sdfToday = new SimpleDateFormat("yyyy-MM-dd");
		String strToday = sdfToday.format(calendarToday.getTime());

		SimpleDateFormat sdfdbFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

		ArrayList<String> presentWeekdays = new ArrayList<String>();
		presentWeekdays.add(strToday);

		ArrayList<GraphDateClass> getTabStartEndDate = new ArrayList<GraphDateClass>();
		getTabStartEndDate
				.addAll(GraphDatalistHelper.generateTabLabelsForRecords(
						currentGraphModeText,
						strToday,
						sdfdbFormat.format(Calendar.getInstance().getTime()),
						presentWeekdays));

		Calendar locale = Calendar.getInstance();

		locale.set(Calendar.DAY_OF_WEEK, locale.getFirstDayOfWeek());
		ArrayList<Long> xLabelValues = new ArrayList<Long>();

		// Reset here so that only the Day branch turns day mode on.
		isDayMode = false;
		SimpleDateFormat sdf = null;
		try {
			// The comparison is case-sensitive against "Day", "Week", "MONTH" and "Year". Any
			// other value leaves sdf null and xLabelValues empty, so the formatting loop below
			// never runs. A null currentGraph throws.
			if (currentGraph.equals("Day")) {
				SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				// Day mode passes the start date as both start and end, with a one-day step.
				xLabelValues.addAll(GraphUtilities.generateTimeLables(
						sdfDay.parse(getTabStartEndDate.get(0).getStartDate()),
						sdfDay.parse(getTabStartEndDate.get(0).getStartDate()),
						86400000L, millisecondRange));
				sdf = new SimpleDateFormat("HH:mm".replace(
						"yyyy", "yy"), Locale.getDefault());
				stepSkipFromX = 5;
				xGapCalculate = 0;
				isDayMode = true;

			} else if (currentGraph.equals("Week")) {

				SimpleDateFormat sdfDay = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				xLabelValues.addAll(GraphUtilities.generateDateLables(
						sdfDay.parse(getTabStartEndDate.get(0).getStartDate()),
						sdfDay.parse(getTabStartEndDate.get(0).getEndDate()),
						604800000L, millisecondRange));

				// Only the exact "yyyy-MM-dd" format is cut to "MM-dd" by dropping the first five
				// characters. Every other format labels days with the weekday abbreviation.
				if (Constants.DATE_FORMAT
						.equalsIgnoreCase("yyyy-MM-dd")) {
					String getDateFormat = Constants.DATE_FORMAT
							.substring(5, Constants.DATE_FORMAT.length());
					sdf = new SimpleDateFormat(
							getDateFormat.replace("yyyy", "yy").toString(),
							Locale.getDefault());
				} else {
					String getDateFormat = "EEE";
					sdf = new SimpleDateFormat(getDateFormat,
							Locale.getDefault());
				}
				stepSkipFromX = 0;
				xGapCalculate = 2;
				// The gap of 2 applies only when multiplicationFactor is exactly 1.0.
				if (Constants.multiplicationFactor != 1.0)
					xGapCalculate = 0;
			} else if (currentGraph.equals("MONTH")) {
				SimpleDateFormat sdfMonth = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());

				Date monthStartDate = null;
				Date monthEndDate = null;

				Calendar cal = Calendar.getInstance();

				try {
					monthStartDate = sdfMonth.parse(getTabStartEndDate.get(0)
							.getStartDate());
					monthEndDate = sdfMonth.parse(getTabStartEndDate.get(0)
							.getEndDate());
					cal.setTime(monthStartDate);
					// The window ends on the end date and spans as many days as the start month
					// has. If the start month has 30 days and the end date is the 15th, DATE
					// becomes 15 - 30 + 1 = -14. The lenient Calendar rolls that back into the
					// previous month.
					int numDaysInMonth = cal.getActualMaximum(Calendar.DATE);

					cal.setTime(monthEndDate);
					cal.set(Calendar.DATE,
							cal.get(Calendar.DATE) - numDaysInMonth + 1);

					xLabelValues.addAll(GraphUtilities
							.generateDateLables(cal.getTime(), monthEndDate,
									2678400000L, millisecondRange));
				} catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				}

				String getDateFormat;
				if (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) {
					getDateFormat = Constants.DATE_FORMAT.substring(5,
							Constants.DATE_FORMAT.length());
				} else {
					// For any other DATE_FORMAT, the first five characters are used; "dd.MM.yyyy"
					// gives "dd.MM".
					getDateFormat = Constants.DATE_FORMAT.substring(0, 5);
				}
				sdf = new SimpleDateFormat(getDateFormat
						.replace("yyyy", "yy").toString(), Locale.getDefault());
				stepSkipFromX = 6;
				xGapCalculate = 0;

			} else if (currentGraph.equals("Year")) {

				SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy-MM-dd",
						Locale.getDefault());
				Date yearStartDate = null;
				Date yearEndDate = null;

				Calendar calender = Calendar.getInstance();
				try {
					yearStartDate = sdfYear.parse(getTabStartEndDate.get(0)
							.getStartDate());
					yearEndDate = sdfYear.parse(getTabStartEndDate.get(0)
							.getEndDate());
					// Moves the year's end date to the first day of its month, so monthly labels
					// stop at that month's start.
					calender.setTime(yearEndDate);
					calender.set(Calendar.DATE, calender.getActualMinimum(Calendar.DATE));
					yearEndDate = calender.getTime();
					xLabelValues.addAll(GraphUtilities.generateDateLables(
							yearStartDate, yearEndDate, 2678400000L,
							millisecondRange));

				} catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				}

				String getFormat = GraphDatalistHelper.getYearFormat(0, 2, 0);
				sdf = new SimpleDateFormat(getFormat, Locale.getDefault());
				stepSkipFromX = 0;
				xGapCalculate = 0;
			}

		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		// Every label gets zero values, so the graph draws its axes with no real data.
		ArrayList<BloodPressureSysDiaPul> listOfSystolicItemData = new ArrayList<BloodPressureSysDiaPul>();
		for (long uTIme : xLabelValues) {

			listOfSystolicItemData.add(new BloodPressureSysDiaPul(uTIme, 0.0, 0.0,
					0.0));
		}

		JSONArray jArrSysPulTemp = new JSONArray();
		for (int j = 0; j < listOfSystolicItemData.size(); j++) {
			JSONObject jObj1 = new JSONObject();
			try {
				String strDate = sdf.format(new Date(
						listOfSystolicItemData.get(j).date));

				// The last Day label is forced to "24:00", whatever the HH:mm format produced for
				// it.
				if (currentGraph.equals("Day")
						&& j == listOfSystolicItemData.size() - 1) {
					strDate = "24:00";
				}
				jObj1.put("X", strDate);
				jObj1.put("Yvalue", listOfSystolicItemData.get(j).systolicValue);
				jArrSysPulTemp.put(jObj1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// org.json escapes "/" as "\/" in toString. This strips the backslashes so labels such as
		// "dd/MM" come out unescaped before the array is parsed again.
		strBpSystolicData = jArrSysPulTemp.toString().replace("\\", "");

		arrGraphData = new ArrayList<GraphData>();

		try {
			arrGraphData.add(new GraphData(new JSONArray(strBpSystolicData)));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// A fixed 0 to 100 span feeds the y-axis computation. It returns min, max and gap in that
		// order.
		List<Double> yValues = new ArrayList<Double>();
		yValues.add(0.0);
		yValues.add(100.0);
		double[] minmaxX = MathHelper.minmax(yValues);
		double[] graphPulseYAxisRange = GraphUtilities
				.getYAxisMaxAndMinValues((int) minmaxX[0], (int) minmaxX[1]);

		int graphMinYValue = (int) graphPulseYAxisRange[0];
		int graphMaxYValue = (int) graphPulseYAxisRange[1];
		int graphYvalueGap = (int) graphPulseYAxisRange[2];

		graphMinRange = graphMinYValue;
		graphMaxRange = graphMaxYValue;
		graphYGap = graphYvalueGap;

		setGraphViewProperty();
	}

	private void handleShareView(boolean enable) {

		// The share view is always shown. enable only switches clickability and the icon and text
		// color, with grey for disabled.
		rlShareView.setVisibility(View.VISIBLE);
		txtShare.setClickable(enable);
		imgShare.setClickable(enable);
		imgShare.setImageDrawable(com.cydezo.util.Utilities.getShareIconChangeDrawable(
				getActivity(),
				getResources().getColor(R.color.hfy_bloodpressure), enable,
				getResources().getDrawable(R.drawable.share_blood_pressure)));
		txtShare.setTextColor(getResources().getColor(
				!enable ? R.color.hfy_grey : R.color.hfy_bloodpressure));
	}
}
