package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.content.Intent;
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
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows water records in an overview pager and a paged data list. Taps on a list row open an edit
 * dialog.
 */
public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {

	private final Logger log = LoggerFactory.getLogger(WaterFragmentNew.class);
	private static final String TAG;

	int water_list_position;
	private LinearLayout mOverviewLayout, mDataHeaderLayout;
	private ListView mWaterList;
	private WaterListAdapter mAdapter;
	private Handler mHandler;
	private List<WaterItem> mWaterItems;
	private WaterDataHelper mWaterdataHelper;
	private View mDatalistFooterview; // footer view which is displayed on bottom of the list
	private int datalistTotalMeasurements; // how many water records in the data list

	ArrayList<WaterMeasurements> dataList;
	private int requestFrom;
	private int overViewCurrentMeasurementId;
	// number of measurements in DB
	private int noOfMeasurements, currentPosition;
	
	boolean isWaterMeasurementListClear;

	/**
	 * AsyncTask to fetch data from db for when Overview is called
	 * 
	 */
	private class FetchWaterMeasurementTaskBetweenDates extends
			AsyncTask<GraphDateClass, Void, ArrayList<WaterMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<WaterMeasurements> doInBackground(GraphDateClass... params) {
			// Without a data helper, null comes back and is handled like an empty result, setting
			// noOfMeasurements to 0.
			if (mWaterdataHelper != null) {
				return mWaterdataHelper.getWaterMeasurmentListFromStartDateToEndDate(
						params[0].getStartDate(), params[0].getEndDate(), -1);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WaterMeasurements> result) {
			if (result != null && result.size() > 0) {
				noOfMeasurements = result.size();
				if (dataList == null) {
					dataList = new ArrayList<WaterMeasurements>();
				}
				dataList.clear();
				dataList.addAll(result);

				boolean isPositionFound = false;
				for (WaterMeasurements obj : dataList) {
					// If the record last shown in the overview is still present, its new index
					// becomes the current position.
					if (obj.getWaterMeasurementID() == overViewCurrentMeasurementId) {
						isPositionFound = true;
						currentPosition = dataList.indexOf(obj);
						setInitialData(dataList.indexOf(obj));
						break;
					}
				}

				// If the record is gone, step back one position and clamp to the last index. For
				// example, 5 records with currentPosition 7 gives 6, which is clamped to 4. A
				// position of 0 stays 0.
				if (!isPositionFound) {
					if (noOfMeasurements == 1) {
						currentPosition = 0;
					} else if (noOfMeasurements > 1 && currentPosition != 0) {
						currentPosition--;
						if (currentPosition >= noOfMeasurements) {
							currentPosition = noOfMeasurements - 1;
						}
					}
					setInitialData(currentPosition);
				}
			} else {
				noOfMeasurements = 0;
			}

			enableDisableArrows();

			if (dataList.size() <= 0) {
				hideTextViewForNoData();
			}
			// requestFrom is reset after every completed fetch, so each request must set it again.
			requestFrom = -1;
		}

	}

	/**
	 * AsyncTask to fetch data from db for Datalist tab
	 * 
	 */
	private class FetchWaterMeasurementTaskForDatalistByDate
			extends
			AsyncTask<GraphDateClass, Void, ArrayList<WaterMeasurements>> {

		@Override
		protected ArrayList<WaterMeasurements> doInBackground(GraphDateClass... params) {
			if (mWaterdataHelper != null) {
				String startDate = params[0].getStartDate();
				String endDate = params[0].getEndDate();
				// Null or empty dates skip the query, so nothing is added to the list.
				if (startDate != null && endDate != null && !startDate.equals("")
						&& !endDate.equals("")) {
					return mWaterdataHelper.getWaterMeasurmentListFromStartDateToEndDate(
							startDate, endDate, 50);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WaterMeasurements> result) {
			if (result != null && result.size() > 0) {
				for (WaterMeasurements waterMeasurement : result) {
					mWaterItems.add(new WaterItem(waterMeasurement, WaterItem.LIST));
				}
				// The adapter refresh is posted to the handler rather than called directly.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
				// overview and header items are not measurements
				if ((mWaterItems.size() - 2) >= datalistTotalMeasurements) {
					mWaterList.removeFooterView(mDatalistFooterview);
				}
			}
		}

	}

	/**
	 * Class WaterItem represents a item of WaterListAdapter
	 * 
	 */
	private class WaterItem implements Comparable<WaterItem> {

		public static final int DEFAULT_SIZE = 2;
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;

		public WaterMeasurements measurement;
		public int viewType;

		public WaterItem(WaterMeasurements measuremnt, int viewType) {
			this.measurement = measuremnt;
			this.viewType = viewType;
		}

		/**
		 * This returns 0 when the other item is a list row and 1 for an overview or header row,
		 * whatever this item's own type is.
		 */
		@Override
		public int compareTo(WaterItem another) {
			if (another.viewType == LIST) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Custom Adapter to provide data for water list
	 * 
	 */
	private class WaterListAdapter extends ArrayAdapter<WaterItem> implements
			View.OnClickListener {

		private Context mContext;
		private List<WaterItem> mItems;
		private LayoutInflater mInflater;
		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat(
				"yyyy-MM-dd", Locale.getDefault());
		private final SimpleDateFormat dateFormat3 = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(
				Constants.DATE_FORMAT, Locale.getDefault());
		private SimpleDateFormat dateFormat4;
		private Date waterDateTime = null;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		private int color;

		public WaterListAdapter(Context context, List<WaterItem> items) {
			super(context, R.layout.water_list_item_new, items);
			this.mContext = context;
			this.mItems = items;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			oddRowBackground = getActivity().getResources().getColor(
					R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(
					com.obbetia.connect.healthmanager.core.R.color.ilink_white);
		}

		/**
		 * View types 0 to 2 must stay below getViewTypeCount, or the adapter cannot recycle rows.
		 */
		@Override
		public int getItemViewType(int position) {
			return mItems.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			return WaterItem.NUMBER_OF_VIEWS;
		}

		/**
		 * Rebuilds dateFormat2 so that a changed Constants.DATE_FORMAT is used by rows bound
		 * afterwards.
		 */
		public void setDateFormat() {
			dateFormat2 = new SimpleDateFormat(
					Constants.DATE_FORMAT, Locale.getDefault());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WaterItem item = mItems.get(position);
			ViewHolder holder = null;

			if (convertView == null) {

				holder = new ViewHolder();
				// Overview setup runs only when the row is first inflated, not when a recycled
				// view is reused.
				if (item.viewType == WaterItem.OVERVIEW) {
					convertView = mInflater.inflate(R.layout.water_overview_layout,
							parent, false);
					mOverviewLayout = (LinearLayout) convertView
							.findViewById(R.id.layoutOverview);
					initOverviewLayout();
					initFilterGraphDataListLayout();
				} else
				if (item.viewType == WaterItem.LIST_HEADER) {
					convertView = mInflater.inflate(R.layout.water_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderWater);
					TextView tvWaterUnit = (TextView) mDataHeaderLayout.findViewById(R.id.tvWaterConsumeGlassUnit);
					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
						tvWaterUnit.setText(getString(R.string.liter_unit));
					} else {
						tvWaterUnit.setText(getString(R.string.imp_unit));
					}
					// Data list variables are initialised each time a header row is inflated.
					initializeDatalistVariables();
				
				} else if (item.viewType == WaterItem.LIST) {
					convertView = mInflater.inflate(R.layout.water_list_item_new, parent, false);
					holder.tvDate = (TextView) convertView.findViewById(R.id.label_date_range);
					holder.tvStartTime = (TextView) convertView.findViewById(R.id.label_time);
					holder.tvWaterConsumeGlass = (TextView) convertView.findViewById(R.id.tvWaterConsumeGlass);
					holder.tvTargetAchived = (TextView) convertView.findViewById(R.id.tvTargetAchived);
					holder.dateview = convertView.findViewById(R.id.dateview); 
					holder.literview = convertView.findViewById(R.id.literview);
					holder.layout = (LinearLayout) convertView.findViewById(R.id.waterListRootLayout);
				}
				// The holder is tagged on every row type, but only list rows read it back.
				// Recycled overview and header views therefore keep a null holder and are never
				// bound.
				convertView.setTag(holder);
			} else {
				// Child Views were present in Recycled layout.Just get that
				// reference.
				if (item.viewType == WaterItem.LIST) {
							holder = (ViewHolder) convertView.getTag();
				}
			}
			// Binding of Data
				if (item.viewType == WaterItem.LIST) {
					String measurementDate = "";

					try {
						// The raw date string is kept if parsing fails. If only the time fails to
						// parse, the date is already formatted.
						measurementDate = item.measurement.getMeasurementDate();
						waterDateTime = dateFormat1.parse(measurementDate);
						measurementDate = dateFormat2.format(waterDateTime);

						String measurementTime = item.measurement.getMeasurementTime();
						waterDateTime = dateFormat3.parse(measurementTime);
						// The time pattern is chosen on every bind, so a change to
						// Constants.TIME_FORMAT shows on the next refresh.
						if (Constants.TIME_FORMAT.startsWith("24")) {
							dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
						} else if (Constants.TIME_FORMAT.startsWith("12")) {
							dateFormat4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
						}
						String measuremntTime = dateFormat4.format(waterDateTime);
					}catch(ParseException parseException){
						Log.e(TAG, "getView()", parseException);
						log.error("getView() - ",
								parseException);
					}

					// Rows alternate stripes. On odd positions the row takes oddRowBackground and
					// its date and litre cells take evenRowBackground. On even positions the
					// colours are swapped.
					if (position % 2 != 0) {
						color = oddRowBackground;
						holder.dateview.setBackgroundColor(evenRowBackground);
						holder.literview.setBackgroundColor(evenRowBackground);
					} else {
						color = evenRowBackground;
						holder.dateview.setBackgroundColor(oddRowBackground);
						holder.literview.setBackgroundColor(oddRowBackground);
					}
					holder.tvDate.setText(measurementDate);
					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
						holder.tvWaterConsumeGlass.setText(GewichtCalculations.getCulturedNoWater(
								getActivity(),
								com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(item.measurement
										.getGlassesConsumed())));
					} else {
						holder.tvWaterConsumeGlass.setText(com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed
								(item.measurement.getGlassesConsumed()) + "");
					}
					// target reached: always shown as 100 %
					if (((item.measurement.getGlassesConsumed() * 100) / item.measurement
							.getTargetGlasses()) >= 100) {
						holder.tvTargetAchived.setText(((item.measurement
								.getGlassesConsumed() * 100) / item.measurement
								.getGlassesConsumed()) + " %");
					} else {
						holder.tvTargetAchived.setText(((item.measurement
								.getGlassesConsumed() * 100) / item.measurement
								.getTargetGlasses()) + " %");
					}

					holder.layout.setBackgroundColor(color);
					holder.layout.setOnClickListener(this);
			}
			return convertView;
		}

		@Override
		public void onClick(View view) {
			int position = -1;
			if (view.getId() == R.id.waterListRootLayout) {
				position = mWaterList.getPositionForView(view);
			}


			 if (position != -1) {
				// Water Measurement at the position
				WaterMeasurements watreMeasurement = mItems.get(position).measurement;

					Constants.IS_NEW_TASK = true;
					Constants.activityContext = getActivity();
					Bundle b = new Bundle();
					b.putBoolean("isUpdatedRecord", true);
					b.putInt("id", watreMeasurement.getWaterMeasurementID());
					b.putInt("orientation", 0);
					b.putBoolean("isDeleteModeOn", true);
					// The edit dialog receives both the tapped row position and the overview's
					// current position.
					b.putInt("dataListPosition", position);
					b.putInt("currentPosition", currentPosition);
					water_list_position = position;
					FragmentTransaction ft = getActivity().getSupportFragmentManager()
							.beginTransaction();
					Fragment prev = getActivity().getSupportFragmentManager()
							.findFragmentByTag("dialog");
					// Any dialog already shown under the tag "dialog" is removed first, so only
					// one edit dialog is open at a time.
					if (prev != null) {
						ft.remove(prev);
					}
					ft.addToBackStack(null);

					DialogFragment df = WaterUpdateData.newInstance("Water", new WaterUpdateData.WaterUpdateDataListener() {
						@Override
						public void onSave(boolean isSaved, boolean isNewCall, Intent intent) {
							if (isSaved) {
								// Update the UI
								if (isNewCall) {
									AddWaterRecordEffects(intent);
								} else {

									UpdateWaterRecordEffects(intent);
								}
								// call sync request.....
								if (getActivity() != null && Constants.IS_GUEST == false
										&& ((TabbedActivity) getActivity()).haveInternet() && Constants.isWaterRecordAddedOrUpdated == true) {
									Constants.isWaterRecordAddedOrUpdated = false;
									((TabbedActivity) getActivity()).callSyncUploadRequest(getActivity());
								}
							}
						}

					});
					df.setArguments(b);
					df.show(ft, "dialog");
					df.setTargetFragment(WaterFragmentNew.this, 1026);
			}

		}

	}

	/**
	 * Class ViewHolder holds the views of a data list row
	 * 
	 */
	static class ViewHolder {
		LinearLayout layout;
		public TextView tvDate;
		public TextView tvStartTime;
		public TextView tvTargetAchived;
		public TextView tvWaterConsumeGlass;
		public View dateview;
		public View literview;
	}

	/**
	 * Parameters for fetching measurements from db
	 * 
	 */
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

	/**
	 * AsyncTask to fetch data from db
	 * 
	 */
	private class FetchWaterMeasurementTask extends
			AsyncTask<MeasurementParam, Void, ArrayList<WaterMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<WaterMeasurements> doInBackground(MeasurementParam... params) {
			if (mWaterdataHelper != null) {
				Log.d("XXXXX => ", "XXXX => "+mWaterdataHelper.getWaterMeasurmentListByMeasurementTime(
						params[0].getId(), params[0].getMeasurementTime(), params[0]
								.getLimit()).size());
				return mWaterdataHelper.getWaterMeasurmentListByMeasurementTime(
						params[0].getId(), params[0].getMeasurementTime(), params[0]
								.getLimit());
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<WaterMeasurements> result) {
			if (result != null && result.size() > 0 && dataList != null) {

					// A batch of fewer than 10 rows disables the previous button.
					if (result.size() < 10) {
						disablePreviousButton();
					}

					// When the clear flag is set, the batch replaces dataList instead of being
					// appended to it.
					if (isWaterMeasurementListClear) {
						if (dataList == null) {
							dataList = new ArrayList<WaterMeasurements>();
						}
						dataList.clear();
					}

					dataList.addAll(result);

					// Once dataList holds every counted measurement, the previous button is
					// disabled.
					if (dataList.size() >= noOfMeasurements) {
						disablePreviousButton();
					}
					
					if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue()) {
						if (overViewCurrentMeasurementId != -1) {
							// find position
							for (WaterMeasurements obj : dataList) {
								if (obj.getWaterMeasurementID() == overViewCurrentMeasurementId) {
									setInitialData(dataList.indexOf(obj));
									break;
								} else {
									setInitialData(currentPosition);
								}
							}
						} else {
							setInitialData(currentPosition);
						}
					}
			} else {
				disablePreviousButton();
				currentPosition--;
			}
			
			enableDisableArrows();
			
			if (dataList.size() <= 0) {
				hideTextViewForNoData();
			}
			// requestFrom is reset after every completed fetch, so each request must set it again.
			requestFrom = -1;
		}
	}

	/**
	 * Listener notified when water data has been saved
	 * 
	 */
	public interface WaterUpdateDataListener {
		public void onSave(boolean togoOverView,boolean isUpdateEntry);
	}

}
