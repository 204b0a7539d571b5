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
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Fragment showing the activity sensor overview, graph and data list.
 */
public class ActivityFragmentNew extends Fragment implements View.OnClickListener {

	private static final String			TAG;

	private final Logger log = LoggerFactory.getLogger(ActivityFragmentNew.class);

	private Handler						mHandler;
	private Runnable					fetchRunnable				= null;
	private int							noOfMeasurements;
	private int							currentPosition;
	private ArrayList<ASMeasurement>	mASMeasurementsList;

	private ActivitySensorDataHelper	mActivitySensorDataHelper;
	private int							requestFrom;

	private ListView					mActivityList;
	private ActivityListAdapter		mAdapter;
	private LinearLayout				mDataHeaderLayout, mOverviewLayout;

	List<Integer>						steps;

	private int							datalistTotalMeasurements	= 0;
	private int							goalUnit;

	private class FetchCountOfActivityMeasurementTaskForDatalistByDate extends
			AsyncTask<GraphDateClass, Void, Integer> {

		/**
		 * This copy is built only when the helper exists. Otherwise the count is 0, and
		 * onPostExecute never passes it on.
		 */
		GraphDateClass	graphDateClass	= null;

		@Override
		protected Integer doInBackground(GraphDateClass... params) {
			if (mActivitySensorDataHelper != null) {
				graphDateClass = new GraphDateClass();
				graphDateClass.setStartDate(params[0].getStartDate());
				graphDateClass.setEndDate(params[0].getEndDate());

				String strStartDate = params[0].getStartDate();
				String strEndDate = params[0].getEndDate();
				if (strStartDate != null && strEndDate != null
						&& !strStartDate.equals("")
						&& !strEndDate.equals("")) {
					return mActivitySensorDataHelper.countASMeasurmentsFromStartDateToEndDate(strStartDate, strEndDate);
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Counting comes first. Rows are fetched only for a positive count, and the same
			// copied date range is passed on to that fetch.
			datalistTotalMeasurements = result;

			if (datalistTotalMeasurements > 0) {
				FetchActivityMeasurementInitialTaskForDatalist fetchDataTask = new FetchActivityMeasurementInitialTaskForDatalist();
				fetchDataTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, graphDateClass);
			} else {
				// A zero count empties the list and refreshes the adapter right away, with no
				// second task.
				clearActivityItems();
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private class FetchActivityMeasurementInitialTaskForDatalist extends
			AsyncTask<GraphDateClass, Void, ArrayList<ASMeasurement>> {

		@Override
		protected ArrayList<ASMeasurement> doInBackground(GraphDateClass... params) {
			if (mActivitySensorDataHelper != null) {
				if (params[0].getStartDate() != null
						&& params[0].getEndDate() != null
						&& !params[0].getStartDate().equals("")
						&& !params[0].getEndDate().equals("")) {
					// The data list passes 50 as the last argument, while
					// FetchActivityMeasurementTaskBetweenDates passes -1 for the same call.
					return mActivitySensorDataHelper.getActivityMeasurmentListFromStartDateToEndDate(
							params[0].getStartDate(), params[0].getEndDate(), 50);
				}
				else {
					return null;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ASMeasurement> asMeasurments) {
			clearActivityItems();
			if (asMeasurments != null && asMeasurments.size() > 0) {
				addActivityItems(asMeasurments);
			}

			// The refresh is posted to mHandler, so it runs after onPostExecute returns.
			// fetchRunnable is replaced on every load.
			fetchRunnable = new Runnable() {
				@Override
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			};
			mHandler.post(fetchRunnable);
		}
	}

	private class FetchActivityMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<ASMeasurement>> 
	{
		@Override
		protected void onPreExecute() {}

		@Override
		protected ArrayList<ASMeasurement> doInBackground(GraphDateClass... params) 
		{				
			if(mActivitySensorDataHelper!=null)
			{
				return mActivitySensorDataHelper.getActivityMeasurmentListFromStartDateToEndDate(
						params[0].getStartDate(), params[0].getEndDate(), -1);
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<ASMeasurement> asMeasurements) {
			// A null or empty result only sets noOfMeasurements to 0. mASMeasurementsList and
			// currentPosition keep their previous contents.
			if(asMeasurements!=null && asMeasurements.size()>0)
			{
				noOfMeasurements=asMeasurements.size();

				if(mASMeasurementsList==null)
				{
					mASMeasurementsList = new ArrayList<ASMeasurement>();
				}

				mASMeasurementsList.clear();
				mASMeasurementsList.addAll(asMeasurements);

				if(noOfMeasurements==1)
				{	
					currentPosition=0;
				}
				else if(noOfMeasurements>1)
				{
					// A non-zero position steps back by one and is then clamped to the last index.
					// With 5 measurements and currentPosition 7, it becomes 6 and then 4. A
					// position of 0 stays 0.
					if(currentPosition!=0)
					{
						currentPosition = currentPosition-1;
						if(currentPosition>=noOfMeasurements)
						{
							currentPosition = noOfMeasurements-1;
						}
					}
				}

				setInitialData(currentPosition);
			}
			else
			{
				noOfMeasurements=0;
			}

			enableDisableArrows();

			if(mASMeasurementsList.size()<=0)
			{
				hideTextViewForNoData();
			}

			// requestFrom is reset to -1 after every load, whether or not rows came back.
			requestFrom=-1;
		}
	}

	/**
	 * Child views cached for a LIST row, so a recycled row is not looked up again.
	 */
	static class ActivityItemHolder
	{
		TextView		date, steps, target, distance;
		LinearLayout	layout, layoutArrow;
		View			viewDataListDate, viewDataListSteps, viewDataListDistance;
	}
	private class ActivityItem implements Comparable<ActivityItem> {
		public ASMeasurement measurement;
		public int viewType;

		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;

		/**
		 * This must equal the number of view type constants above.
		 */
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int DEFAULT_SIZE = 2;

		public ActivityItem(ASMeasurement measurement, int viewType) {
			this.measurement = measurement;
			this.viewType = viewType;
		}

		@Override
		public int compareTo(ActivityItem otherItem) {
			// Newest LIST items sort first, because the result is the other timestamp minus this
			// one. Both are divided by 1000 before subtracting, so timestamps in the same second
			// compare equal: 5999 ms against 5000 ms gives 5 - 5 = 0. When the other item is not
			// LIST, the result is always 1.
			if (otherItem.viewType == ActivityItem.LIST)
				return (int) (otherItem.measurement.getMeasurementTimeStamp()
						/ 1000 - this.measurement.getMeasurementTimeStamp()
						/ 1000);
			else
				return 1;
		}
	}

	private class ActivityListAdapter extends ArrayAdapter<ActivityItem> implements View.OnClickListener 
	{		
		private Context					mContext;
		private LayoutInflater			mInflater;
		private List<ActivityItem>		mItems;
		private int 					color;

		/**
		 * Both formats are used only from getView, on the UI thread.
		 */
		private final SimpleDateFormat	dateFormat1	= new SimpleDateFormat(
															"yyyy-MM-dd",
															Locale.getDefault());
		private	SimpleDateFormat		dateFormat2 = new SimpleDateFormat(com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT,
															Locale.getDefault());

		private String strSteps = "", strDistance = "", temp = "";
		private Date activityDate = null; 

		private int oddRowBackground = 0, evenRowBackground = 0;

		public ActivityListAdapter(Context context,	List<ActivityItem> items) 
		{
			super(context,R.layout.activity_sensor_data_portrait_list_item_new, items);
			mContext = context;
			mItems = items;

			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// oddRowBackground gets the list's even-row colour and evenRowBackground gets white.
			// getView swaps the two between the cells and the separator views on each row.
			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);
		}

		@Override
		public int getItemViewType(int position) {
			// Positions past the end of mItems report OVERVIEW instead of indexing out of range.
			return position < mItems.size() ? mItems.get(position).viewType
					: ActivityItem.OVERVIEW;
		}

		@Override
		public int getViewTypeCount() {
			// Every viewType from getItemViewType must be below this count. That means OVERVIEW,
			// LIST_HEADER and LIST must stay 0 to 2.
			return ActivityItem.NUMBER_OF_VIEWS;
		}
		
		public void setDateFormat()
		{
			// Rebuilds the display format so that the current Constants.DATE_FORMAT and default
			// locale take effect. This is why dateFormat2 is not final.
			dateFormat2 = new SimpleDateFormat(com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT, Locale.getDefault());
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ActivityItem activityItem = mItems.get(position);
			ActivityItemHolder activityItemHolder = null;
			
			// Overview and header rows set up fragment-level layouts only when a new view is
			// inflated, not when a view is recycled. Holder fields are filled only for LIST rows,
			// although every new view gets a holder as its tag.
			if (convertView == null) 
			{
	            activityItemHolder = new ActivityItemHolder();
		
				if (activityItem.viewType == ActivityItem.OVERVIEW) 
				{
					convertView = mInflater.inflate(R.layout.activity_overview_layout, parent, false);
					mOverviewLayout = (LinearLayout) convertView.findViewById(R.id.layoutOverview);
					initOverviewLayout();
					initFilterGraphDataListLayout();
				} 
				else if (activityItem.viewType == ActivityItem.LIST_HEADER) 
				{
					convertView = mInflater.inflate(R.layout.activity_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderActivity);
					initializeDatalistVariables();
				}
				else if(activityItem.viewType == ActivityItem.LIST)
				{
					convertView = mInflater.inflate(R.layout.activity_sensor_data_portrait_list_item_new, parent, false); 
					activityItemHolder.date = (TextView) convertView.findViewById(R.id.label_date);
					activityItemHolder.steps = (TextView) convertView.findViewById(R.id.label_steps);
					activityItemHolder.distance = (TextView) convertView.findViewById(R.id.label_distance);
					activityItemHolder.target = (TextView) convertView.findViewById(R.id.label_target);
					activityItemHolder.layoutArrow = (LinearLayout)convertView.findViewById(R.id.layoutGridArrow);
					activityItemHolder.layout = (LinearLayout) convertView.findViewById(R.id.activityListRootLayout);
					activityItemHolder.viewDataListDate = convertView.findViewById(R.id.viewDataListDate);
					activityItemHolder.viewDataListSteps = convertView.findViewById(R.id.viewDataListSteps);
					activityItemHolder.viewDataListDistance = convertView.findViewById(R.id.viewDataListDistance);
				}
				convertView.setTag(activityItemHolder);
			} else 
			{  
				if(activityItem.viewType == ActivityItem.LIST)
				{
					activityItemHolder = (ActivityItemHolder) convertView.getTag();
				}
			}
			
			if(activityItem.viewType == ActivityItem.LIST)
			{    
				String strDate="";
				try 
				{
					 // strDate holds the stored date before parsing. If the "yyyy-MM-dd" parse
					 // fails, the raw string is what gets shown.
					 strDate = activityItem.measurement.getMeasurementDate();
					
					activityDate = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(activityDate);
					
					temp = activityItem.measurement.getTotalSteps()+"";
					if(temp != null && temp.length() > 0)
					{
						strSteps = temp;
					}
					else
					{
						strSteps = "-";
					}
					
					if(com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT.equals(com.obbetia.connect.healthmanager.core.util.Constants.METRIC))
					{
						temp = activityItem.measurement.getTotalDistanceKm()+"";
						if(temp != null && temp.length() > 0)
						{
							strDistance = temp;
						}
						else
						{
							strDistance = "-";
						}
					}
					else
					{
						temp = activityItem.measurement.getTotalDistanceMiles()+"";
						if(temp != null && temp.length() > 0)
						{
							strDistance = temp;
						}
						else
						{
							strDistance = "-";
						}
					}
				} 
				catch (ParseException e) 
				{
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}

				// On odd positions the cells use oddRowBackground and the separators use
				// evenRowBackground. Even positions reverse this.
				if ((position % 2) != 0) 
				{
					color = oddRowBackground;
					activityItemHolder.viewDataListDate.setBackgroundColor(evenRowBackground);
					activityItemHolder.viewDataListSteps.setBackgroundColor(evenRowBackground);
					activityItemHolder.viewDataListDistance.setBackgroundColor(evenRowBackground);
				} 
				else 
				{
					color = evenRowBackground;
					activityItemHolder.viewDataListDate.setBackgroundColor(oddRowBackground);
					activityItemHolder.viewDataListSteps.setBackgroundColor(oddRowBackground);
					activityItemHolder.viewDataListDistance.setBackgroundColor(oddRowBackground);
				}

				// set the date parameter text
				activityItemHolder.date.setBackgroundColor(color);
				activityItemHolder.date.setText(strDate);

				// set the steps parameter
				if(com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT.equals(com.obbetia.connect.healthmanager.core.util.Constants.METRIC))
				{
					// "%,.0f" with the app language locale adds grouping: 12345 becomes "12,345"
					// in an English locale.
					activityItemHolder.steps.setText(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.0f", Double.valueOf(strSteps)));
				}
				else
				{
					activityItemHolder.steps.setText(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.0f", Double.valueOf(strSteps)));
				}
				activityItemHolder.steps.setBackgroundColor(color);

				// set the distance parameter
				if(com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT.equals(com.obbetia.connect.healthmanager.core.util.Constants.METRIC))
				{
					// Rounds to two decimals: 3.14159 × 100 = 314.159, which rounds to 314, and
					// 314 / 100 = 3.14. Metric values go through GewichtCalculations; miles are
					// shown as the plain rounded number.
					activityItemHolder.distance.setText(GewichtCalculations.getCulturedActivityDistance(getActivity(), Math.round(Double.parseDouble(strDistance) * 100.0) / 100.0));
				}
				else
				{
					activityItemHolder.distance.setText(""+Math.round(Float.parseFloat(strDistance) * 100.0) / 100.0);
				}
				activityItemHolder.distance.setBackgroundColor(color);

				int targetPercent = 0;
				// This local hides the field goalUnit, so each row uses its own measurement's goal
				// unit.
				int goalUnit = activityItem.measurement.getGoalUnit();
				
				
				if (goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps.getValue())
				{
					if(activityItem.measurement.getGoal() > 0)
					{
						// The integer division truncates: 7500 steps against a goal of 10000 gives
						// 75. A goal of 0 leaves the value at 0.
						targetPercent = (activityItem.measurement.getTotalSteps() * 100 / activityItem.measurement.getGoal());
					}
				} 
				else 
				{
					if(activityItem.measurement.getCalorieGoal() > 0)
					{
						// Calorie percent is truncated by the cast: 1234.5 consumed against 2000
						// gives 61.
						targetPercent = (int) ((activityItem.measurement.getDailyCalConsumption() * 100.0) / activityItem.measurement.getCalorieGoal());
					}
				}
				
				// A calorie goal of 0 shows "-" rather than "0 %". A step goal of 0 still shows "0
				// %".
				if(goalUnit == com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Calories.getValue() && activityItem.measurement.getCalorieGoal()==0)
				{
					activityItemHolder.target.setText("-");
				}
				else
				{
					activityItemHolder.target.setText(String.format(com.cydezo.util.Utilities.getLocale(Constants.LANGUAGE), "%,.0f", Double.valueOf(targetPercent)) + " %");
				}
				activityItemHolder.target.setBackgroundColor(color);
				activityItemHolder.layoutArrow.setBackgroundColor(color);

				activityItemHolder.layout.setOnClickListener(this);
			}
			
			return convertView;
		}

		private void initFilterGraphDataListLayout() 
		{
			initializeGraphVariables();
			updateViewForGraph();
		}

		@Override
		public void onClick(View v) 
		{	
			// The position stays -1 unless the click came from a row's root layout. Positions
			// count the overview and header entries as well, just as mItems does.
			int itemClickPosition = -1;
			if(v.getId()==R.id.activityListRootLayout)
			{
				itemClickPosition = mActivityList.getPositionForView(v);	

			}		

			if(itemClickPosition!=-1)
			{
				ASMeasurement item = mItems.get(itemClickPosition).measurement;
				Constants.activityContext = getActivity();

				// The first two characters of the source choose the edit path when deviceId is 0.
				String sourcePrefix = item.getSource().substring(0, 2);

				Log.e("sourcePrefix : ",""+sourcePrefix);

				int deviceId = item.getDeviceId();

				Log.e("deviceId : ",""+deviceId);

				if (deviceId == 0)
				{				
					// "PC" and "WE" sourced records are edited by their master id
					if(sourcePrefix.equals("PC")
							|| sourcePrefix.equals("WE"))
					{
						Bundle bundle = new Bundle();	

						bundle.putInt("id", item.getASMeasurementId());
						bundle.putInt("measurementId", item.getASMeasurementId());
						bundle.putBoolean("isUpdatedRecord", true);
						bundle.putInt("orientation", 0);
						bundle.putString("measurementSource", item.getSource());
						bundle.putInt("dataListPositionActivity", itemClickPosition);


						// Initialize a fragment transaction
						FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

						// Removing the existing "dialog" fragment in the same transaction keeps
						// only one update dialog. addToBackStack lets Back pop it.
						Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
						if (prev != null) 
						{
							transaction.remove(prev);
						}

						transaction.addToBackStack(null);

						// Create and show the update dialog
						DialogFragment myDialogFragment = null;
						myDialogFragment = ActivityUpdateData.newInstance("activity");

						myDialogFragment.setArguments(bundle);
						myDialogFragment.show(transaction, "dialog");

						//Set target fragment to the dialog fragment 
						myDialogFragment.setTargetFragment(ActivityFragmentNew.this, 1020);
					}
					else
					{
						// Other sources pass the first detail row's id as "id" and the master id
						// as "measurementId". With no detail rows, no dialog opens.
						ArrayList<ASMeasurementDetail> asMeasurmentDetailList = mActivitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(item.getASMeasurementId());
						if(asMeasurmentDetailList != null && asMeasurmentDetailList.size() > 0)
						{
							int measuremtRecordId = asMeasurmentDetailList.get(0).getASMeasurementDetailId();
							
							Bundle bundle = new Bundle();	
							bundle.putBoolean("isUpdatedRecord", true);
							bundle .putInt("id", measuremtRecordId);
							bundle.putInt("measurementId", item.getASMeasurementId());
							bundle.putInt("orientation", 0);
							bundle.putString("measurementSource", item.getSource());
							bundle.putInt("dataListPositionActivity", itemClickPosition);
							
							// Initialize a fragment transaction
							FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

							// Find any existing fragment with the same tag, and if the fragment is one then remove from stack
							Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
							if (prev != null) 
							{
								transaction.remove(prev);
							}

							transaction.addToBackStack(null);

							// Create and show the dialog.
							DialogFragment myDialogFragment = null;
							myDialogFragment = ActivityUpdateData.newInstance("activity");

							myDialogFragment.setArguments(bundle);
							myDialogFragment.show(transaction, "dialog");

							//Set target fragment to the dialog fragment 
							myDialogFragment.setTargetFragment(ActivityFragmentNew.this, 1020);
						}
					}
				}
				else if(deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS80.getValue() 
						|| deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS82.getValue()
						|| deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS87.getValue()
						|| deviceId == com.obbetia.connect.healthmanager.core.util.Enumeration.HealthForYouDeviceId.SAS88.getValue())
				{
					Bundle bundle = new Bundle();	

					bundle.putInt("id", item.getASMeasurementId());
					bundle.putBoolean("isUpdatedRecord", true);
					bundle.putInt("orientation", 0);
					bundle.putString("measurementSource", item.getSource());
					bundle.putInt("dataListPositionActivity", itemClickPosition);

					// Initialize a fragment transaction
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

					// Find any existing fragment with the same tag, and if the fragment is one then remove from stack
					Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
					if (prev != null) 
					{
						transaction.remove(prev);
					}

					transaction.addToBackStack(null);

					// Create and show the dialog
					DialogFragment myDialogFragment = null;
					myDialogFragment = ActivityUpdateData.newInstance("activity");

					myDialogFragment.setArguments(bundle);
					myDialogFragment.show(transaction, "dialog");

					//Set target fragment to the dialog fragment 
					myDialogFragment.setTargetFragment(ActivityFragmentNew.this, 1020);
				}
			}

		}
	}	
}
