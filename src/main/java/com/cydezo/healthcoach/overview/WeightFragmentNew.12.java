package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightFragmentNew extends Fragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);
	private static final String TAG;

	boolean isTargetLineDisplay;

	private WeightListAdapter mAdapter;

	private List<WeightItem> mWeightItems;

	private ListView mScaleList;
	private GewichtDataHelper mWeightDataHelper;
	private LinearLayout mOverviewLayout;
	private LinearLayout mGraphLayout;
	private LinearLayout mDataHeaderLayout;
	
	private LinearLayout mLayoutWhite;
	private boolean isNoDataForGraphAndDatalist;
	private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas;
	private TextView mFooterButton;
	private int lastSelectedTab;
	private boolean isGraphReset;
	private int datalistTotalMeasurements;
	private int currentPosition;
	private Handler mHandler;
	
	/**
	 * Counts the measurements in a date range first. Only a positive count starts the initial list
	 * fetch for the same range; a zero count empties the list and refreshes the footer.
	 */
	private class FetchCountOfWeightMeasurementTaskForDatalistByDate extends AsyncTask<GraphDateClass, Void, Integer> {

		GraphDateClass graphDateClass = null;

		@Override
		protected Integer doInBackground(GraphDateClass... params) {

			Integer noOfmeasurements = 0;
			if (mWeightDataHelper != null) {
				graphDateClass = new GraphDateClass();
				graphDateClass.setStartDate(params[0].getStartDate());
				graphDateClass.setEndDate(params[0].getEndDate());

				String startDate = params[0].getStartDate();
				String endDate = params[0].getEndDate();

				// A null or empty start or end date skips the query and reports 0 measurements.
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
					noOfmeasurements = mWeightDataHelper.countScaleMeasurmentsFromStartDateToEndDate(startDate, endDate);
				}
			}
			return noOfmeasurements;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// if measurements present, fetch scale measurements list
			datalistTotalMeasurements = result;
			// graphDateClass is only set when the data helper exists. Without a helper the count
			// stays 0 and the else branch runs, so a null range is never forwarded to the list
			// fetch.
			if (datalistTotalMeasurements > 0) {
				new FetchWeightMeasurementInitialTaskForDatalist().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						graphDateClass);
			}
			else {
				clearWeightItems();

				mAdapter.notifyDataSetChanged();

				setFooterView();
			}
		}
	}

	/**
	 * Appends the fetched rows to the existing items without clearing them, unlike the initial
	 * fetch.
	 */
	private class FetchWeightMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, ArrayList<ScaleMeasurement>> {
		@Override
		protected ArrayList<ScaleMeasurement> doInBackground(GraphDateClass... params) {
			ArrayList<ScaleMeasurement> scaleMeasurementList = null;

			if (mWeightDataHelper != null) {
				String startDate = params[0].getStartDate();
				String endDate = params[0].getEndDate();
				if (startDate != null && endDate != null && !startDate.equals("") && !endDate.equals("")) {
						// At most 50 measurements are fetched per call.
						scaleMeasurementList = mWeightDataHelper.getScaleMeasurmentListFromStartDateToEndDate(startDate,
							endDate, 50);
				}
			}
			return scaleMeasurementList;
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurement> result) {
			if (result != null && result.size() > 0) {

				for (ScaleMeasurement scaleMeasurement : result) {
					mWeightItems.add(new WeightItem(scaleMeasurement, WeightItem.LIST));
				}

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});

				int countDataOnScreen = mWeightItems.size();
				int totalCountFromDB = 0;
				if (datalistTotalMeasurements > 0) {
					totalCountFromDB = datalistTotalMeasurements;
				}
			}
		}
	}

	/**
	 * Replaces the whole data list with the first 50 measurements of the range.
	 */
	private class FetchWeightMeasurementInitialTaskForDatalist extends AsyncTask<GraphDateClass, Void, ArrayList<ScaleMeasurement>> {

		@Override
		protected ArrayList<ScaleMeasurement> doInBackground(GraphDateClass... params) {

			ArrayList<ScaleMeasurement> scaleMeasurementList = null;

			if (mWeightDataHelper != null) {
				if (params[0].getStartDate() != null && params[0].getEndDate() != null && !params[0].getStartDate().equals("")
						&& !params[0].getEndDate().equals("")) {
					scaleMeasurementList = mWeightDataHelper.getScaleMeasurmentListFromStartDateToEndDate(
							params[0].getStartDate(), params[0].getEndDate(),
							50);
				}
			}

			return scaleMeasurementList;
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurement> result) {

			// The list is cleared even when the result is null or empty, so rows from an earlier
			// range never remain.
			clearWeightItems();

			if (result != null && result.size() > 0) {
				addWeightItems(result);
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});

			setFooterView();
		}
	}

	/**
	 * Asynchronous task that loads the chart data for the graph from the Db
	 */
	private class FetchGraphDataTask extends AsyncTask<GraphDataClass, Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>> {

		private GraphDataClass graphData = null;

		protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(GraphDataClass... params) {
			ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> list = null;
			if (mWeightDataHelper != null) {
				graphData = params[0];
				list = mWeightDataHelper.getChartGraphData(params[0].getType(), params[0].getCurrentGraphMode(),params[0].getGraphType(), params[0].getStartDate(), params[0].getEndDate());
			}
			return list;
		}

		protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas1) {

			// The series list is created on first use and cleared before refilling, so each fetch
			// replaces the graph data instead of adding to it.
			if (graphDatas == null) {
				graphDatas = new ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>();
			}
			graphDatas.clear();
			if (graphDatas1 != null && graphDatas1.size() > 0) {

				graphDatas.addAll(graphDatas1);

				isGraphReset = true;

				// graphData is set only when the helper exists. Without a helper the result is
				// null and the else branch runs, so it is not read here.
				setXAxisLabels(graphDatas, graphData.getType());
				setYAxisLabels(graphDatas, graphData.getType());
			}
			else {
				// With no graph data, the selected tab and target line are reset, the footer
				// button is hidden and the white placeholder layout is shown.
				isNoDataForGraphAndDatalist = true;

				lastSelectedTab = 0;

				graphDatas.clear();

				isTargetLineDisplay = false;

				mFooterButton.setVisibility(View.GONE);
				mLayoutWhite.setVisibility(View.VISIBLE);
				emptyGraphViewData();
			}
		}
	}

	private class MeasurementParam {
		private int id;
		private String measurementTime;
		private int limit;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getMeasurementTime() {
			return measurementTime;
		}

		public void setMeasurementTime(String measurementTime) {
			this.measurementTime = measurementTime;
		}

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

	}

	static class WeightItemHolder {
		TextView date;
		TextView time;
		TextView weight;
		TextView bmi;

		LinearLayout layout;
		LinearLayout layoutArrow;

		View viewListItemDate;
		View viewListItemTime;
		View viewListItemWeight;
	}

	private class WeightItem implements Comparable<WeightItem> {
		public ScaleMeasurement measurement;
		public int viewType;

		public WeightItem(ScaleMeasurement measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		/**
		 * Orders list entries by measurement time stamp (in seconds), newest first
		 */
		@Override
		public int compareTo(WeightItem another) {
			// Newest first: the difference is taken in whole seconds, so a measurement 60 s newer
			// than this one gives 60 and this item sorts after it. Any item that is not a LIST row
			// makes this item sort after it.
			if (another.viewType == WeightItem.LIST) {
				return (int) ((another.measurement.getMeasurementTimeStamp() / 1000L) - (measurement
						.getMeasurementTimeStamp() / 1000L));
			} else {
				return 1;
			}
		}

		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;

		public static final int DEFAULT_SIZE = 2;
		public static final int NUMBER_OF_VIEWS = 3;
	}

	private class WeightListAdapter extends ArrayAdapter<WeightItem> implements View.OnClickListener {

		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

		private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private SimpleDateFormat dateFormat4;
		
		private Date gewichtDateTime = null;
		private Context mContext;
		private List<WeightItem> mItems;
		private LayoutInflater mInflater;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		private String strLb;
		private String strBmi;
		private String temp;
		private int color;
		
		public WeightListAdapter(Context context, List<WeightItem> items) {
			super(context, R.layout.weight_portrait_list_item_new, items);
			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background );
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white );			
			
		}

		public int getItemViewType(int position) {
			return mItems.get(position).viewType;
		}

		public void setDateFormat() {
			dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		}

		@Override
		public int getViewTypeCount() {
			// Must match the distinct viewType values 0 to 2, because getItemViewType returns
			// viewType unchanged. The list then only hands back recycled rows of the same type.
			return WeightItem.NUMBER_OF_VIEWS;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			WeightItemHolder holder = null;
			WeightItem item = mItems.get(position);

			// Overview and header rows are set up once, when they are inflated, and store their
			// layouts in fragment fields. Their holder stays empty; only LIST rows fill it.
			if (row == null) {
				holder = new WeightItemHolder();
				if (item.viewType == WeightItem.OVERVIEW) {
					row = mInflater.inflate(R.layout.scale_overview_layout, parent, false);

					mOverviewLayout = (LinearLayout) row.findViewById(R.id.layoutOverview);
					mGraphLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.graphRootLayout);

					initOverviewLayout();
					initFilterGraphDataListLayout();

				} else if (item.viewType == WeightItem.LIST_HEADER) {
					row = mInflater.inflate(R.layout.scale_list_header_layout, parent, false);

					mDataHeaderLayout = (LinearLayout) row.findViewById(R.id.layoutDatalistHeaderWeight);

					initializeDatalistVariables();

				} else if (item.viewType == WeightItem.LIST) {
					row = mInflater.inflate(R.layout.weight_portrait_list_item_new, parent, false);
					holder.date = (TextView) row.findViewById(R.id.label_date_range);
					holder.time = (TextView) row.findViewById(R.id.label_time);
					holder.weight = (TextView) row.findViewById(R.id.label_weight);
					holder.bmi = (TextView) row.findViewById(R.id.label_bmi);
					holder.layoutArrow = (LinearLayout) row.findViewById(R.id.layoutGridArrow);
					holder.layout = (LinearLayout) row.findViewById(R.id.weightListRootLayout);

					 holder.viewListItemDate = row.findViewById(R.id.viewListItemDate);
					 holder.viewListItemTime = row.findViewById(R.id.viewListItemTime);
					 holder.viewListItemWeight = row.findViewById(R.id.viewListItemWeight);
				}

				// Attach the view holder to the row
				row.setTag(holder);
			} else {
				// Fetch the view holder from the row
				if (item.viewType == WeightItem.LIST) {
					// Only LIST rows carry a filled holder, so the tag is read for them alone.
					holder = (WeightItemHolder) row.getTag();
				}
			}

			if (item.viewType == WeightItem.LIST) {
				String strDate = "";
				String strTime = "";
				try {
					strDate = item.measurement.getMeasurementDate();
					gewichtDateTime = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(gewichtDateTime);

					strTime = item.measurement.getMeasurementTime();
					gewichtDateTime = dateFormat3.parse(strTime);
					// The time pattern follows the prefix of TIME_FORMAT. With neither prefix, the
					// formatter left by an earlier row is used.
					if( Constants.TIME_FORMAT.startsWith("24") ){
						dateFormat4 = new SimpleDateFormat( "HH:mm", Locale.getDefault());
					}	
					else if( Constants.TIME_FORMAT.startsWith("12") ){
						dateFormat4 = new SimpleDateFormat( "hh:mm", Locale.getDefault());
					}	
					
					strTime = dateFormat4.format( gewichtDateTime );
				} catch (ParseException e) {
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}
					
				// The weight shown follows the unit setting: kilograms for METRIC, otherwise
				// pounds.
				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){
					temp = item.measurement.getWeightKg() + "";
				}else{
					temp = item.measurement.getWeightPound() + "";
				}
		
				// Zero or negative values show "-". For example, 0.0 becomes "0.0", parses to 0,
				// and displays as "-".
				if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
					strLb = temp;
				}else{
					strLb = "-";
				}
		
				temp = item.measurement.getBMI() + "";
		
				if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
					strBmi = temp;
				}else{
					strBmi = "-";
				}
					
				// Odd positions get the odd-row fill with even-colour separators, and even
				// positions the reverse, so neighbouring rows alternate.
				if( position%2 != 0 ){
					color = oddRowBackground;
						
					holder.viewListItemDate.setBackgroundColor( evenRowBackground ); 
					holder.viewListItemTime.setBackgroundColor( evenRowBackground );
					holder.viewListItemWeight.setBackgroundColor( evenRowBackground );
						
						
				}	
				else {
						
					color = evenRowBackground;
						
					holder.viewListItemDate.setBackgroundColor( oddRowBackground ); 
					holder.viewListItemTime.setBackgroundColor( oddRowBackground );
					holder.viewListItemWeight.setBackgroundColor( oddRowBackground );
						
						
				}
					
				holder.date.setBackgroundColor(color);
				holder.date.setText( strDate );
					
				holder.time.setBackgroundColor(color);
				holder.time.setText( strTime );
					
				holder.weight.setBackgroundColor(color);
				// "-" is checked first because it cannot be parsed as a number.
				if( strLb.equals("-") ){
					holder.weight.setText( strLb );
				}	
				else{
					holder.weight.setText( GewichtCalculations.getCulturedNo( getActivity() , Double.valueOf( strLb ) ) ) ;
				}	
					
				holder.bmi.setBackgroundColor(color);
				if( strBmi.equals("-") ){
					holder.bmi.setText( strBmi );
				}	
				else{
					// BMI is shown with one decimal and grouping in the app language locale, for
					// example 23.46 becomes "23.5".
					holder.bmi.setText( String.format(com.cydezo.util.Utilities.getLocale( Constants.LANGUAGE ), "%,.1f",  Double.valueOf(strBmi) )   );
				}	
					
				holder.layoutArrow.setBackgroundColor(color);

				holder.layout.setOnClickListener(this);
			}
			return row;
		}

		@Override
		public void onClick(View v) {
			int position = -1;
			if (v.getId() == R.id.weightListRootLayout) {
				// Only the row root view maps to a position; any other view leaves -1 and opens
				// nothing.
				position = mScaleList.getPositionForView(v);
			}
			if (position != -1) {
				// Get the weight reading for the particular position
				WeightItem item = mItems.get(position);

				ScaleMeasurement measurement = item.measurement;

				// Global state is set before the edit dialog is opened.
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity() ;

				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdatedRecord", true);
				bundle.putInt("id", measurement.getScaleMeasurementID());
				bundle.putInt("orientation", 0);
				bundle.putInt("dataListPosition", position);
				bundle.putInt("currentPosition", currentPosition);
				final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				// Any dialog already shown under the "dialog" tag is removed in the same
				// transaction, so only one edit dialog exists. The back stack entry lets Back
				// close it.
				final Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment newFragment = WeightUpdateData.newInstance("weight");
				newFragment.setArguments(bundle);
				newFragment.show(ft, "dialog");
				// The result of the edit dialog returns to this fragment with request code 1002.
				newFragment.setTargetFragment(WeightFragmentNew.this, 1002);
			}
		}

	}

}
