package com.cydezo.healthcoach.overview;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Overview screen for blood pressure measurements.
 */
public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener {

	private static final String TAG;

	private final Logger log = LoggerFactory.getLogger(BloodPressureFragmentNew.class);

	/**
	 * -----------------------------INTEGER VARIABLES---------------------------*/
	private int currentPosition;//to track the current position of the data being displayed
	private int noOfMeasurements;//variable to track the number of measurements available to display
	private int requestFrom;
	private int sys;
	private int dia;

	/**-----------------------------OBJECT VARIABLES-------------------------*/

	private BlutDruckDataHelper mBlutDruckDataHelper;//data helper for blood pressure measurements
	private ArrayList<BPMeasurements> mBloodPressureMeasurementList;//stores the measurements available

	/**----------------------------LAYOUT REFERENCES---------------------------*/

	private LinearLayout mOverviewLayout;//layout inflated inside listview to show the overview
	private LinearLayout mDataHeaderLayout;//layout inflated inside listview to show data list header
	private ImageView imgLeftArrow;
	private ImageView imgRightArrow;
	private TextView tvCurrentBPSysValue;
	private TextView tvCurrentWHOValue;
	private RelativeLayout rlShareView;
	private ListView mBloodPressureList;//to display the overview and list of blood pressure measurements
	private Handler mHandler = null;


	LinearLayout llShareContent;
	LinearLayout llShareHeader;
	LinearLayout includeHeader;
	boolean isShareStopByPermission;

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

		// Returns before super and before grantResults[0] is read when either array is empty,
		// which happens when the permission request is interrupted.
		if(grantResults == null || permissions == null || grantResults.length == 0  ||  permissions.length == 0)
			return;
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2: {
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The share only resumes if it was stopped by the storage permission check,
					// not on every grant.
					if (isShareStopByPermission) {
						shareView();
					}
				} else {
					// If user denies permission show a toast
					Toast.makeText(getActivity(),R.string.permission_denied_message_write_external_storage , Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private boolean isPermissionStorageAllow(){
		// The host activity must be a TabbedActivity or this cast throws. The flag lets a later
		// grant resume the share.
		if(!((TabbedActivity)getActivity()).checkAndAskPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,this)){
			isShareStopByPermission = true;
			return false;
		}
		return true;
	}

	private boolean isShareContentAllow(){
		// Sharing needs a nonempty systolic text, a nonzero diastolic value, no "no values" text
		// and a WHO text other than "-".
		return !(tvCurrentBPSysValue.getText().length() == 0 || dia == 0 ||
				(tvCurrentBPSysValue.getText().length() > 0 && tvCurrentBPSysValue.getText().toString().trim().equalsIgnoreCase(getActivity().getString(R.string.no_values_available))) ||
				(tvCurrentWHOValue.getText().length() > 0 && tvCurrentWHOValue.getText().toString().trim().equalsIgnoreCase("-")));
	}



	public boolean shareView() {
		// Cleared first so that a later permission grant does not repeat a share that has already
		// run.
		isShareStopByPermission = false;
		if (isShareContentAllow()) {
			return setUIAndCaptureScreen(Enumeration.ShareFor.BloodPressure, getResources().getString(R.string.lblBloodPressure));
		}
		return false;
	}

	private boolean setUIAndCaptureScreen(final Enumeration.ShareFor imgBodyPartIcon, final String rightSideHeaderTitle) {
		try {
			// The arrows and share button are hidden so they do not appear in the screenshot. The
			// arrows get their saved visibility back afterwards, but the share button is always
			// made visible.
			int leftVisibility = imgLeftArrow.getVisibility();
			int rightVisibility = imgRightArrow.getVisibility();
			imgLeftArrow.setVisibility(View.GONE);
			imgRightArrow.setVisibility(View.GONE);
			rlShareView.setVisibility(View.GONE);

			// Looked up once in the decor view and then cached.
			if(llShareContent == null){
				llShareContent =  (LinearLayout)getActivity().getWindow().getDecorView().findViewById(R.id.bubble_big_circle_layout1);
			}
			final Bitmap bitmapContent = Utilities.getScreenShot(llShareContent, true);

			imgLeftArrow.setVisibility(leftVisibility);
			imgRightArrow.setVisibility(rightVisibility);
			rlShareView.setVisibility(View.VISIBLE);

			// The header stays visible until the posted task has written the image file, and that
			// task hides it again.
			includeHeader.setVisibility(View.VISIBLE);
			if(llShareHeader == null) {
				llShareHeader = Utilities.getShareHeaderLayout(getActivity(), mOverviewLayout,
						llShareContent, rightSideHeaderTitle,R.drawable.rounded_button_bloodpressure, R.drawable.icon_bloodpressure_overview);
			}

			// The file is written and the share started later, on the handler's thread, so this
			// method never learns whether the share worked.
			mHandler.post(new Runnable() {
				public void run() {
					try {
						String shareImageLocation = Utilities.getShareBitmapFileLocation(getActivity(), llShareHeader, bitmapContent, rightSideHeaderTitle);
						includeHeader.setVisibility(View.GONE);
						if (Utilities.shareImage(getActivity(), shareImageLocation, "")) {
							return;
						}
					} catch (Exception ex) {
						log.error("Unable to share ", ex);
					}
				}
			});
		} catch (Exception e) {
			log.error("Unable to share", e);
		}
		// Always false, whether or not the share is started.
		return false;
	}


	/**
	 * Sorts in place using the natural ordering of BPMeasurements.
	 */
	private void sortListByTime(ArrayList<BPMeasurements> mBpmList) {
		Collections.sort(mBpmList);
	}


	/**
	 * Wraps one list row. viewType also serves as the ListView view type.
	 */
	private class BloodPressureItem implements Comparable<BloodPressureItem>{
		public static final int OVERVIEW = 0;
		public static final int LIST_HEADER = 1;
		public static final int LIST = 2;
		public static final int NUMBER_OF_VIEWS = 3;
		public static final int DEFAULT_SIZE = 2;
		public BPMeasurements measurement;
		public int viewType;

		public BloodPressureItem(BPMeasurements obj, int itemType)
		{
			measurement = obj;
			viewType = itemType;
		}

		@Override
		public int compareTo(BloodPressureItem another) {
			int result = 1;
			if(another.viewType == LIST){
				// Sorts newer measurements first. Timestamps are cut to whole seconds before
				// subtracting, so two readings in the same second compare equal. For example,
				// another at 1,700,000,060,000 ms and this at 1,700,000,000,000 ms give 60, which
				// puts this item after another. When another is not a LIST row the result is
				// always 1.
				result = (int) ((another.measurement.getMeasurementTimeStamp()/1000) - (measurement.getMeasurementTimeStamp()/1000));
			}
			return result;
		}
	}

	//------------------------------------------------------------------------------------------
	static class BloodPressureItemHolder {
		public View dateview;
		public View timeview;
		public View sysview;
		public View diaview;

		TextView date;
		TextView time;
		TextView sys;
		TextView dia;
		TextView pulse;

		LinearLayout layoutArrow;
		LinearLayout layout;
	}

	/**
	 * It is used to get the who grade for the given systolic and diastolic values
	 *
	 * @param systolicVal systolic value
	 * @param diastolicVal diastolic value
	 * @return the WHO grade key, or an empty string if both values are 0
	 */
	public static String getBloodPressureWhoGrade(int systolicVal, int diastolicVal)
	{
		String whoGrade = "";

		if(systolicVal == 0 && diastolicVal == 0){
			return "";
		}

		// The checks run from the highest grade down, and either value alone is enough to reach a
		// grade, so the order must stay as it is. For example, 125/95 becomes Grade1 because of
		// the diastolic value. The last branch always matches once it is reached.
		if((systolicVal >= 180) || (diastolicVal >= 110)){
			whoGrade = "Grade3";
		} else if((systolicVal >= 160) || (diastolicVal >= 100)){
			whoGrade = "Grade2";
		} else if((systolicVal >= 140) || (diastolicVal >= 90)){
			whoGrade = "Grade1";
		} else if((systolicVal >= 130) || (diastolicVal >= 85)){
			whoGrade = "HighNormal";
		} else if((systolicVal >= 120) || (diastolicVal >= 80)){
			whoGrade = "Normal";
		} else if((systolicVal < 120) && (diastolicVal < 80)){
			whoGrade = "Optimal";
		}

		return whoGrade;
	}

	private void setLastConnectedDeviceTextViewWidth() {
	}

	/**
	 * It is used to get the position on the WHO grade scale
	 * based on systolic and diastolic values
	 *
	 * @param systolicVal systolic value
	 * @param diastolicVal diastolic value
	 * @return the percentage for the matching grade
	 */
	public int getPercentageForStatus(int systolicVal, int diastolicVal) {
		// Uses the same thresholds as getBloodPressureWhoGrade, in 8-point steps from 4 to 44, so
		// change both together. For example, 165/70 gives 36. Unlike the grade method, 0/0 gives 4
		// here, not an empty result.
		int value = 4;
		if ((systolicVal >= 180) || (diastolicVal >= 110)) {//3rd grade hypertension
			value = 44;
		} else if ((systolicVal >= 160) || (diastolicVal >= 100)) {//2nd grade hypertension
			value = 36;
		} else if ((systolicVal >= 140) || (diastolicVal >= 90)) {//1st grade hypertension
			value = 28;
		} else if ((systolicVal >= 130) || (diastolicVal >= 85)) {//high normal blood pressure
			value = 20;
		} else if ((systolicVal >= 120) || (diastolicVal >= 80)) {//normal blood pressure
			value = 12;
		} else if ((systolicVal < 120) && (diastolicVal < 80))//optimal blood pressure
			value = 4;

		return value;

	}

	/**
	 * this class executes in background to fetch the blood pressure measurements between two dates
	 */
	private class FetchBloodPressureMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<BPMeasurements>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<BPMeasurements> doInBackground(GraphDateClass... params) {
			if (mBlutDruckDataHelper != null) {
				ArrayList<BPMeasurements> mList = mBlutDruckDataHelper.getBloodPressureMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(), -1);
				return mList;
			}
			// A null result takes the no-data path in onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<BPMeasurements> list) {
			//getting the measurement list and storing it into an arraylist
			if (list != null && list.size() > 0) {
				// With several measurements and a nonzero position, the position is moved back one
				// and then clamped to the last index. For example, position 5 with 3 measurements
				// becomes 4 and is then clamped to 2. A null or empty result leaves the stored
				// list untouched.
				noOfMeasurements = list.size();

				if (mBloodPressureMeasurementList == null) {
					mBloodPressureMeasurementList = new ArrayList<BPMeasurements>();
				}
				mBloodPressureMeasurementList.clear();
				mBloodPressureMeasurementList.addAll(list);
				if (noOfMeasurements == 1) {
					currentPosition = 0;
				} else if (noOfMeasurements > 1 && currentPosition != 0) {
					currentPosition--;
					if (currentPosition >= noOfMeasurements) {
						currentPosition = noOfMeasurements - 1;
					}
				}

				setInitialData(currentPosition);
			} else {
				noOfMeasurements = 0;
			}
			enableDisableArrows();
			if(mBloodPressureMeasurementList.size() <= 0){
				hideTextViewForNoData();
			}
			// Reset after every fetch, whether or not data came back.
			requestFrom = -1;
		}

	}

	/**-----------------------CUSTOM ADAPTER CLASS FOR THE LISTVIEW--------------------------*/
	private class BloodPressureListAdapter extends ArrayAdapter<BloodPressureItem> implements
			View.OnClickListener
	{
		private Context mContext;
		private LayoutInflater mInflater;
		private List<BloodPressureItem> mItems;
		private int color;
		private String strSys;
		private String strDia;
		private String strPulse;
		private String temp;
		/**
		 * The date is stored as yyyy-MM-dd and the time as a full yyyy-MM-dd HH:mm:ss string.
		 * These formatters are used only from getView.
		 */
		private final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		private SimpleDateFormat dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
		private final SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		private SimpleDateFormat dateFormat4;
		private Date bloodPressureDateTime = null;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;

		public BloodPressureListAdapter(Context context, List<BloodPressureItem> items)
		{
			super(context,R.layout.bloodpressure_portrait_list_item_new, items);

			mContext = context;
			mItems = items;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			oddRowBackground = getActivity().getResources().getColor(R.color.overview_datalist_list_even_row_background);
			evenRowBackground = getActivity().getResources().getColor(com.obbetia.connect.healthmanager.core.R.color.ilink_white);

		}

		@Override
		public int getItemViewType(int position) {
			return mItems.get(position).viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Must match the three viewType values 0 to 2, so ListView only recycles views of the
			// same type.
			return BloodPressureItem.NUMBER_OF_VIEWS;
		}

		public void setDateFormat() {
			dateFormat2 = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BloodPressureItem item = mItems.get(position);
			BloodPressureItemHolder holder = null;
			String strDate = "";
			String strTime = "";
			// The init methods for the overview and header rows run only when their view is newly
			// inflated, not when a view is recycled.
			if(convertView == null){
				holder = new BloodPressureItemHolder();
				if (item.viewType == BloodPressureItem.OVERVIEW)
				{
					convertView = mInflater.inflate(R.layout.bloodpressure_overview_layout, parent, false);
					mOverviewLayout = (LinearLayout) convertView.findViewById(R.id.layoutOverview);
					//initialize the overview layout
					initOverviewLayout();
					//display the selected layout
					initFilterGraphDataListLayout();
				} else if (item.viewType == BloodPressureItem.LIST_HEADER)
				{
					convertView = mInflater.inflate(R.layout.bloodpressure_list_header_layout, parent, false);
					mDataHeaderLayout = (LinearLayout) convertView.findViewById(R.id.layoutDatalistHeaderBloodPressure);
					//initialize the list header layout
					initializeDatalistVariables();

				} else if (item.viewType == BloodPressureItem.LIST)
				{

					convertView = mInflater.inflate(R.layout.bloodpressure_portrait_list_item_new, parent, false);
					holder.date = (TextView) convertView.findViewById(R.id.label_date_range);
					holder.time = (TextView) convertView.findViewById(R.id.label_time);
					holder.sys = (TextView) convertView.findViewById(R.id.label_bp_sys);
					holder.dia = (TextView) convertView.findViewById(R.id.label_bp_dia);
					holder.pulse = (TextView) convertView.findViewById(R.id.label_bp_pulse);

					holder.dateview = convertView.findViewById(R.id.dateview);
					holder.timeview = convertView.findViewById(R.id.timeview);
					holder.sysview = convertView.findViewById(R.id.sysview);
					holder.diaview = convertView.findViewById(R.id.diaview);

					holder.layout = (LinearLayout) convertView.findViewById(R.id.bloodPressureListRootLayout);
				}
				convertView.setTag(holder);
			} else
			{
				if (item.viewType == BloodPressureItem.LIST)
				{
					holder = (BloodPressureItemHolder)convertView.getTag();
				}
			}
			if (item.viewType == BloodPressureItem.LIST)
			{

				try {
					strDate = item.measurement.getMeasurementDate();
					bloodPressureDateTime = dateFormat1.parse(strDate);
					strDate = dateFormat2.format(bloodPressureDateTime);
					strTime = item.measurement.getMeasurementTime();
					bloodPressureDateTime = dateFormat3.parse(strTime);
					// The time pattern is chosen for each row from the prefix of
					// Constants.TIME_FORMAT. If neither prefix matches, the pattern from an
					// earlier row is kept.
					if (Constants.TIME_FORMAT.startsWith("24")) {
						dateFormat4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
					} else if (Constants.TIME_FORMAT.startsWith("12")) {
						dateFormat4 = new SimpleDateFormat("hh:mm", Locale.getDefault());
					}
					strTime = dateFormat4.format(bloodPressureDateTime);
				} catch (ParseException e){
					Log.e(TAG, "getView()", e);
					log.error("getView() - ", e);
				}

				// set data based on selected measurement type
				temp = "" + item.measurement.getSystolic();
				if(temp != null && temp.length() > 0){
					strSys = temp;
				} else {
					strSys = "-";
				}

				temp = "" + item.measurement.getDiastolic();
				if(temp != null && temp.length() > 0){
					strDia = temp;
				} else {
					strDia = "-";
				}

				temp = "" + item.measurement.getPulse();
				if(temp != null && temp.length() > 0){
					strPulse = temp;
				} else {
					strPulse = "-";
				}
				// alternate colors to list items
				if (position % 2 == 0) {
					color = evenRowBackground;
					holder.dateview.setBackgroundColor(oddRowBackground);
					holder.timeview.setBackgroundColor(oddRowBackground);
					holder.sysview.setBackgroundColor(oddRowBackground);
					holder.diaview.setBackgroundColor(oddRowBackground);
				}
				else {
					color = oddRowBackground;
					holder.dateview.setBackgroundColor(evenRowBackground);
					holder.timeview.setBackgroundColor(evenRowBackground);
					holder.sysview.setBackgroundColor(evenRowBackground);
					holder.diaview.setBackgroundColor(evenRowBackground);
				}
				holder.date.setBackgroundColor(color);
				holder.date.setText(strDate);

				holder.time.setBackgroundColor(color);
				holder.time.setText(strTime);


				holder.sys.setBackgroundColor(color);
				holder.sys.setText(strSys);

				holder.dia.setBackgroundColor(color);
				holder.dia.setText(strDia);

				holder.pulse.setBackgroundColor(color);
				holder.pulse.setText(strPulse);


				holder.layout.setBackgroundColor(color);
				holder.layout.setOnClickListener(this);
			}
			return convertView;
		}

		//----------------------------------------------onClick() Method-------------------------------------------------------------------//
		@Override
		public void onClick(View v) {
			int position = -1;
			if(v.getId() == R.id.bloodPressureListRootLayout){
				// The position comes from the adapter, so it indexes mItems directly, counting the
				// overview and header rows. A click on any other view stays at -1, which equals
				// INVALID_POSITION, so nothing happens.
				position = mBloodPressureList.getPositionForView(v);
			}

			if(position != ListView.INVALID_POSITION ){
				BPMeasurements entry = mItems.get(position).measurement;
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();
				//creating the bundle object to pass the data
				Bundle bundle = new Bundle();
				bundle.putBoolean("isUpdatedRecord", true);
				bundle.putInt("id", entry.getMeasurementID());
				bundle.putInt("orientation", 0);
				bundle.putInt("dataListPositionBP", position);
				bundle.putInt("currentPosition", currentPosition);

				Constants.pulse_list_itemposition = position;

				DialogFragment dialog_create_bloodPressure_fragment = null;
				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
				// Any open "dialog" fragment is removed in the same transaction, and the back
				// stack entry lets Back close the new dialog.
				Fragment frg = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
				if (frg != null) {
					fragmentTransaction.remove(frg);
				}
				fragmentTransaction.addToBackStack(null);
				dialog_create_bloodPressure_fragment = BloodPressureUpdateData.newInstance("bloodpressure");
				dialog_create_bloodPressure_fragment.setArguments(bundle);
				dialog_create_bloodPressure_fragment.show(fragmentTransaction, "dialog");
				// The result is sent back to this fragment with request code 1004.
				dialog_create_bloodPressure_fragment.setTargetFragment(BloodPressureFragmentNew.this, 1004);

			}
		}
	}
	//------------------------------------------------------------------------------------------


	private class MeasurementParam{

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


}
