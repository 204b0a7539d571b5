package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.SleepGraphData;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GraphUtilities;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.achartengine.util.MathHelper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for the sleep overview: a graph over day, week, month or year, plus a list with an
 * overview row, a header row and one row per sleep measurement.
 */
public class SleepFragmentNew extends Fragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(SleepFragmentNew.class); 
	private static final String TAG;
	private int currentGraphMode;
	private String currentGraph;
	private Typeface robotoCondensedRegular;
	private LinearLayout mDataHeaderLayout;
	private LinearLayout mOverviewLayout;
	
	private int goal;
	private int timelineTabPosition;
	private int currentPosition;
	private String currentGraphModeText;
	boolean isDayMode;
	private TextView txtGraphHourLabel;
	private LinearLayout lnrMainGraphLayout;
	
	private ListView mSleepList;
	
	String deepSleepGraphData;
	String graphMinRange;
	String graphMaxRange;
	String yAxisType;
	int stepSkipFromX;
	int graphYGap;
	int xGapCalculate;
	ArrayList<GraphData> graphDataList;
	
	GraphView sleepGraphView;
	SimpleDateFormat dateFormat;
	
		/**
		 * Gives every passed view the same drawable background; the fragment must be attached,
		 * since the drawable is loaded through getActivity().
		 */
		private void setMeasurementsLayoutBackground(int value, View... view) {
		for(View specificView : view){
			specificView.setBackground(getActivity().getDrawable(value));
		}
	}
	
	/**
	 * Pushes the fields computed in emptyGraphViewData() into the graph view, so those fields must
	 * be set before this is called.
	 */
	private void setGraphViewProperty(){
		sleepGraphView.setArrGraphData(graphDataList);
		sleepGraphView.setColorsData(new int[]{R.color.sleep_graph_awake,R.color.sleep_graph_very_light,R.color.sleep_graph_light,R.color.sleep_graph_deep});
		sleepGraphView.setBarYAxisType(yAxisType);
		sleepGraphView.setBarMinRange(graphMinRange);
		sleepGraphView.setBarMaxRange(graphMaxRange,graphYGap);
		sleepGraphView.setBarStepSkipfromY(1);
		sleepGraphView.setHour12(true);
		sleepGraphView.setGraphTitle(GraphTitle.SLEEP.toString());
		sleepGraphView.setyAxisNumberFormat("integer");
		// Fragment resources throw once the fragment is detached, so label size and color are only
		// set while it is attached.
		if(getActivity() != null && isAdded()){
			sleepGraphView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
			sleepGraphView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
		}
		sleepGraphView.setLabelTypeface(robotoCondensedRegular);
		sleepGraphView.setBarStepSkipfromX(stepSkipFromX);
		sleepGraphView.setxGapCalculate(xGapCalculate);
		sleepGraphView.setSleepTargetValue(com.cydezo.util.Utilities.convertMinutesIntoTime(goal, true));
		sleepGraphView.setTargetLineDisplay(true);
		sleepGraphView.setDayMode(isDayMode);
		sleepGraphView.setOnlyHourDisplay(true);
		// getHeight() is 0 until a layout pass has run, so these two values are only meaningful
		// after the layout has been measured.
		sleepGraphView.setyPadding(txtGraphHourLabel.getHeight());
		sleepGraphView.setGraphTotalHeight(lnrMainGraphLayout.getHeight());
	}
	
	/**
	 * To create Empty graph view layout
	 */
		private void emptyGraphViewData(){
		// Span per mode in milliseconds: 31 days = 2678400000, 7 days = 604800000, 372 days =
		// 32140800000, 1 day = 86400000.
		long yGap=0;
		// 1 = week, 2 = month, 3 = year, otherwise day
		if(currentGraphMode == 2){
			yGap = 2678400000L;
		}else if(currentGraphMode == 1){
			yGap = 604800000L;
		}else if(currentGraphMode == 3){
			yGap = 32140800000L;
		}else{
			yGap = 86400000L;
		}
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String formattedDate = df.format(c.getTime());
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		 ArrayList<String> visibilityList = new ArrayList<String>();
		 visibilityList.add(formattedDate);
		 ArrayList<GraphDateClass> arrGraphDate = new ArrayList<GraphDateClass>();
		 arrGraphDate.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, formattedDate, dFormat.format(Calendar.getInstance().getTime()), visibilityList));
		 Calendar calendar = Calendar.getInstance();
		 calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
		 List<Long> dateList = new ArrayList<Long>();
		 isDayMode = false;
		 SimpleDateFormat simpleDateFormat = null;
		 try{
			 // currentGraph is compared case-sensitively against "Week", "MONTH", "Year" and
			 // "Day", so it must use exactly these spellings. For any other value dateList stays
			 // empty and the null formatter below is never reached.
			 if(currentGraph.equals("Week")){ 
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 dateList.addAll(GraphUtilities.generateDateLables(simpleDateFormat1.parse(arrGraphDate.get(0).getStartDate()),simpleDateFormat1.parse(arrGraphDate.get(0).getEndDate()),604800000L, yGap));
				 if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
					 // For "yyyy-MM-dd" this cuts off the first five characters, so the label
					 // pattern becomes "MM-dd".
					 String str = Constants.DATE_FORMAT.substring(5,Constants.DATE_FORMAT.length());
					 str = str.replace("yyyy", "yy");
					 simpleDateFormat = new SimpleDateFormat(str,Locale.getDefault());
				 }else{
					 simpleDateFormat = new SimpleDateFormat("EEE",Locale.getDefault());
				 }
				 stepSkipFromX = 0;
				 if(Constants.multiplicationFactor == 1){
					 xGapCalculate = 2;
				 }else{
					 xGapCalculate = 0;
				 }
			 }else if(currentGraph.equals("MONTH")){
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 Date firstDate1 = null;
				 Date date1 = null;
				 Calendar currentCalender1 = Calendar.getInstance();
				 try {
					firstDate1 = simpleDateFormat1.parse(arrGraphDate.get(0).getStartDate());
					date1 = simpleDateFormat1.parse(arrGraphDate.get(0).getEndDate());
					currentCalender1.setTime(firstDate1);
					int numDays = currentCalender1.getActualMaximum(Calendar.DAY_OF_MONTH);
					currentCalender1.setTime(date1);
					// Steps back from the end date by the day count of the start month, plus one.
					// With a 30-day month and an end on day 30, this lands on day 1. Calendar is
					// lenient, so a result below 1 rolls into the previous month.
					currentCalender1.set(Calendar.DAY_OF_MONTH, currentCalender1.get(Calendar.DAY_OF_MONTH) - numDays + 1);
					dateList.addAll(GraphUtilities.generateDateLables(currentCalender1.getTime(),date1, 2678400000L, yGap));
				 } catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				 }
				 if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
					 String str = Constants.DATE_FORMAT.substring(5,Constants.DATE_FORMAT.length());
					 str = str.replace("yyyy", "yy");
					 simpleDateFormat = new SimpleDateFormat(str,Locale.getDefault());
				 }else{
					 // Keeps the first five pattern characters, e.g. "dd.MM" from a format that
					 // starts with day and month.
					 String str = Constants.DATE_FORMAT.substring(0,5);
					 str = str.replace("yyyy", "yy");
					 simpleDateFormat = new SimpleDateFormat(str,Locale.getDefault());
				 }
				 stepSkipFromX = 6;
				 xGapCalculate = 0;
			 }else if(currentGraph.equals("Year")){
				 SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				 Date firstDate1 = null;
				 Date date1 = null;
				 Calendar currentCalender1 = Calendar.getInstance();
				 try {
					 firstDate1 = simpleDateFormat1.parse(arrGraphDate.get(0).getStartDate());
					 date1 = simpleDateFormat1.parse(arrGraphDate.get(0).getEndDate());
					 currentCalender1.setTime(date1);
					 // Moves the end date to the first day of its month, so the monthly labels run
					 // from the start date to that month.
					 currentCalender1.set(Calendar.DAY_OF_MONTH, currentCalender1.getActualMinimum(Calendar.DAY_OF_MONTH));
					 dateList.addAll(GraphUtilities.generateDateLables(firstDate1,currentCalender1.getTime(), 2678400000L, yGap));
				 } catch (ParseException e) {
					Log.e(TAG, "emptyGraphViewData()", e);
					log.error("emptyGraphViewData() - ", e);
				 }
				 simpleDateFormat = new SimpleDateFormat(GraphDatalistHelper.getYearFormat(0,2,0),Locale.getDefault());
				 stepSkipFromX = 0;
				 xGapCalculate = 0;
			 }
		 }catch(ParseException  parseException){
			 parseException.printStackTrace();
		 }
		 List<SleepGraphData> graphvalues = new ArrayList<SleepGraphData>();
		 // In day mode no graph data or ranges are built, and the graph view keeps its previous
		 // settings.
		 if(!currentGraph.equals("Day")){
			 for(Long time: dateList){
				 graphvalues.add(new SleepGraphData(time, 0.0, 0.0, 0.0, 0.0));
			 }
			 
			 JSONArray jsonArray = new JSONArray() ;
			 JSONObject jsonObject = null;
			 for (int i = 0; i < graphvalues.size(); i++) {
				 jsonObject = new JSONObject();
				 try {
					 String labelDate = simpleDateFormat.format(new Date(graphvalues.get(i).date));
					 if(currentGraph.equals("Day") && (i == (graphvalues.size() - 1))){
						 labelDate = "24:00";
					 }
					 jsonObject.put("X", labelDate);
					 // A zero deep-sleep value is written as "00:00" instead of going through the
					 // time converter.
					 jsonObject.put("Yvalue",graphvalues.get(i).deepSleepValue == 0.0 ? "00:00" : com.cydezo.util.Utilities.convertMinutesIntoTime((int) graphvalues.get(i).deepSleepValue, true));
					 jsonArray.put(jsonObject);
				 } catch (JSONException e) {
					 e.printStackTrace();
				 }
			 }
			 // org.json escapes "/" as "\/", so labels like "dd/MM" would otherwise keep the
			 // backslash.
			 deepSleepGraphData = jsonArray.toString().replace("\\", "");
			 graphDataList = new ArrayList<GraphData>();
			 try {
				 graphDataList.add(new GraphData(new JSONArray(deepSleepGraphData)));
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			 List<Double> values = new ArrayList<Double>();
			 values.add(0.0);
			 values.add((double) goal);
			 // Y range is taken from 0 and the goal only, because the empty graph has no measured
			 // values.
			 double[] minimumMaximumValues = MathHelper.minmax(values);
			 graphMinRange = com.cydezo.util.Utilities.convertMinutesIntoTime((int) GraphUtilities.getYAxisMaxAndMinValues((int)minimumMaximumValues[0],(int)minimumMaximumValues[1])[0], true);
			 graphMaxRange = com.cydezo.util.Utilities.convertMinutesIntoTime((int)minimumMaximumValues[1], true);
			 // Both max and min parse the hours before the first ":" of the same string, so this
			 // relies on the converter putting the hour count first.
			 int max = Integer.parseInt(com.cydezo.util.Utilities.convertMinutesIntoTime((int)minimumMaximumValues[1], true).split(":")[0]);
			 int min = Integer.parseInt(graphMaxRange.split(":")[0]);
			 // The top is raised to an even hour at least four hours above the goal. A goal of 480
			 // minutes gives 8 + 4 = 12:00, and 420 minutes gives 7 + 5 = 12:00.
			 graphMaxRange = (max + (min % 2 == 0 ? 4 : 5))+":00";
			 graphYGap = 1;
			 yAxisType = "time";
			 setGraphViewProperty();
		  }
	}
	
	/**
	 * Sorts newest first, because d2 is compared before d1. dateFormat must be set before the
	 * call.
	 */
	private void sortListByTime(ArrayList<SleepMeasurements> sleepMeasurements){
		Collections.sort(sleepMeasurements, new Comparator<SleepMeasurements>() {
			@Override
			public int compare(SleepMeasurements d1, SleepMeasurements d2) {
				try {
					return Long.compare(dateFormat.parse(d2.getDate()).getTime(), dateFormat.parse(d1.getDate()).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return 1;
			}
		});
	}
	
	/**
	 * The Class representing a row in the Sleep list backing.
	 */
	private class SleepItem implements Comparable<SleepItem> {

		/**
		 * ArrayAdapter requires view types in the range 0 to getViewTypeCount() - 1, so OVERVIEW,
		 * LIST_HEADER and LIST must stay 0, 1 and 2.
		 */
		public static final int NUMBER_OF_VIEWS = 3;

		public static final int OVERVIEW = 0;

		public static final int LIST_HEADER = 1;

		public static final int LIST = 2;

		public static final int DEFAULT_SIZE = 2;

		public SleepMeasurements measurement;

		public int viewType;

		public SleepItem(SleepMeasurements measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(SleepItem another) {
			if (another.viewType == SleepItem.LIST) {
				// Newest first, compared in whole seconds, so measurements within the same second
				// compare equal.
				return (int) (another.measurement.getMeasurementTimeStamp() / 1000 - measurement.getMeasurementTimeStamp() / 1000);
			}
			return 1;
		}
	}

	static class SleepItemHolder {
		LinearLayout layout;
		TextView date;
		TextView time;
		TextView target;
		LinearLayout layoutTimeLine;
		LinearLayout layoutArrow;
		View viewSleepListDate;
		View viewSleepListTime;
	}

	private class SleepListAdapter extends ArrayAdapter<SleepItem> implements View.OnClickListener {
		private String temp;
		private String strHours;
		private String strTarget;
		private int color;
		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		private Date sleepDate = null;
		private List<SleepItem> mItems;
		private Context mContext;
		private LayoutInflater mInflater;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		public SleepListAdapter(Context context, List<SleepItem> items) {
			super(context, R.layout.sleep_portrait_list_item_new, items);
			this.mContext = context;
			this.mItems = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Row colors are read once here, so the adapter must be created while the fragment has
			// an activity.
			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

		}

		@Override
		public int getItemViewType(int position) {
			return mItems.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			return SleepItem.NUMBER_OF_VIEWS;
		}
		
		/**
		 * dateFormat2 copies Constants.DATE_FORMAT only at construction, so this must be called
		 * after that format changes.
		 */
		public void setDateFormat(){
			dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SleepItemHolder holder = null;
			final SleepItem item = mItems.get(position);
			
			if (convertView == null) {
				holder = new SleepItemHolder();
				if (item.viewType == SleepItem.OVERVIEW) {
					convertView = mInflater.inflate(R.layout.sleep_overview_layout, parent, false);
					// Overview and header rows are initialised only when first inflated. A
					// recycled view of the same type is reused as it is.
					mOverviewLayout = (LinearLayout) convertView.findViewById(R.id.layoutOverview);
					try {
						initOverviewLayout();
						initFilterGraphDataListLayout();
					} catch (Exception e) {
						log.error(TAG+" SleepListAdapter - error:" + Log.getStackTraceString(e));
					}
				} else if (item.viewType == SleepItem.LIST_HEADER) {
					convertView = mInflater.inflate(R.layout.sleep_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderSleep);
					initializeDatalistVariables();
				} else if (item.viewType == SleepItem.LIST) {
					convertView = mInflater.inflate(R.layout.sleep_portrait_list_item_new, parent, false);
					holder.date = (TextView) convertView.findViewById(R.id.label_date);
					holder.time = (TextView) convertView.findViewById(R.id.label_time);
					holder.target = (TextView) convertView.findViewById(R.id.label_target);
					holder.layoutTimeLine = (LinearLayout) convertView.findViewById(R.id.layoutTimeLine);
					holder.layoutArrow = (LinearLayout) convertView.findViewById(R.id.layoutGridArrow);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.sleepListRootLayout);
					holder.viewSleepListDate = convertView.findViewById(R.id.viewSleepListDate);
					holder.viewSleepListTime = convertView.findViewById(R.id.viewSleepListTime);
				}
				convertView.setTag(holder);
			} else {
				// Only list rows carry a filled holder; the tag on the other row types is an empty
				// holder.
				if(item.viewType == SleepItem.LIST) holder = (SleepItemHolder) convertView.getTag();
			}
			
			if (item.viewType == SleepItem.LIST) {
				String strDate = "";
				try {
					strDate = item.measurement.getDate();
					sleepDate = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(sleepDate);
				} catch (ParseException e) {
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}
				temp = "" + item.measurement.getTotalSleep();
				if (temp == null || temp.length() <= 0) {
					strHours = "-";
				} else {
					strHours = temp;
				}
				
				temp = "" + item.measurement.getGoalSleep();
				if (temp == null || temp.length() <= 0) {
					strTarget = "-";
				} else {
					strTarget = temp;
				}
				// Rows alternate between the two colors, and the separator views take the other
				// color so they stay visible on each row.
				if (position % 2 != 0) {
					color = oddRowBackground;
					holder.viewSleepListDate.setBackgroundColor(evenRowBackground);
					holder.viewSleepListTime.setBackgroundColor(evenRowBackground);
				} else {
					color = evenRowBackground;
					holder.viewSleepListDate.setBackgroundColor(oddRowBackground);
					holder.viewSleepListTime.setBackgroundColor(oddRowBackground);
				}
				holder.date.setBackgroundColor(color);
				holder.date.setText(strDate);
				holder.time.setBackgroundColor(color);
				if (strHours.equals("-")) {
					holder.time.setText(strHours);
				}else{
					holder.time.setText(com.cydezo.util.Utilities.convertMinutesIntoTime(Integer.parseInt(strHours), true));
				}
				holder.target.setBackgroundColor(color);
				if (strTarget.equals("-")) {
					holder.target.setText(strTarget);
				} else {
					// Whole percentage of the target, truncated. For example, 420 of 480 minutes
					// gives 87.5, shown as "87 %".
					double percentage = (Double.parseDouble(strHours) * 100.0 / Double.parseDouble(strTarget));
					if (percentage == 0.0) {
						holder.target.setText("0 %");
					} else {
						holder.target.setText((int) percentage + " %");
					}
				}
				holder.layoutTimeLine.setBackgroundColor(color);
				holder.layoutTimeLine.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						SleepMeasurements measurements = mItems.get(position).measurement;
						Constants.IS_NEW_TASK = true;
						Constants.activityContext = getActivity();
						Bundle bundle = new Bundle();
						bundle.putBoolean("isUpdatedRecord", true);
						bundle.putInt("id", measurements.getSleepMasterId());
						bundle.putInt("orientation", 0);
						bundle.putBoolean("isDeleteModeOn", true);
						bundle.putInt("dataListPositionSleep", position);
						bundle.putInt("TimelineTabPosition", timelineTabPosition);
						bundle.putInt("currentPosition", currentPosition);
						FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
						// Any open "dialog" fragment is removed first so only one edit dialog
						// exists. addToBackStack lets Back close it.
						Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
						if (prev != null) {
							ft.remove(prev);
						}
						ft.addToBackStack(null);
						DialogFragment fragment = SleepUpdateData.newInstance("sleep");
						fragment.setArguments(bundle);
						fragment.show(ft, "dialog");
						// Request code 1018 matches the one used by the row click below, so both
						// paths return their result to this fragment in the same way.
						fragment.setTargetFragment(SleepFragmentNew.this, 1018);
					}
				});
				holder.layoutArrow.setBackgroundColor(color);
				// The whole row opens the same dialog through onClick below, but without
				// isDeleteModeOn.
				holder.layout.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View v) {
			SleepMeasurements measurement = null;
			int position = -1;

			if (v.getId() == R.id.sleepListRootLayout) {
				// getPositionForView returns -1 when the view is not in the list, which the check
				// below skips.
				position = mSleepList.getPositionForView(v);
			}

			if (position != -1) {
				measurement = mItems.get(position).measurement;
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdatedRecord", true);
				bundle.putInt("id", measurement.getSleepMasterId());
				bundle.putInt("orientation", 0);
				bundle.putInt("dataListPositionSleep", position);
				bundle.putInt("TimelineTabPosition", timelineTabPosition);
				bundle.putInt("currentPosition", currentPosition);
				showSleepDialog(bundle, 1018);
			}
		}
	}
	
	/**
	 * Writes a detail log only while the fragment is attached, since an application context is
	 * needed.
	 */
	private void addLog(String value){
		if (getActivity() != null) {
			BleUtilities.writeDetailLogs(getActivity().getApplicationContext(), "Detailed Logs : "+TAG+" : ", value, 1, true);
		}
	}
	
	private void setLastConnectedDeviceTextViewWidth() {
	}
	
	@Subscribe
	public void onAS80DeviceConnected(AS80DeviceConnectedSuccessfully connectionSuccessfully) {
	}

	@Subscribe
	public void onAS80DeviceDisconnected(AS80DeviceDisconnected connectionLostEvent) {
	}
	
}
