/*
 * Shows the stored weight measurements as a table with one row per record: date, weight, BMI,
 * water and body fat. onCreateView binds DataListAdapter to the shared listData and starts a
 * GewichtTableDataTask after one second. The task reads every record from GewichtDataHelper off
 * the UI thread, then replaces the contents of listData and notifies the adapter. Reloads are also
 * started by global Constants flags in onResume, by bus events while the fragment is resumed, and
 * by OK results from WeightUpdateData. Tapping a row opens WeightUpdateData for that record's ID.
 */
package com.cydezo.healthcoach.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.events.UpdateDataTableHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeightDataListFragment extends Fragment {

	private static final String TAG = WeightDataListFragment.class.getSimpleName();
	/**
	 * Root view returned from onCreateView; GewichtTableDataTask cancels itself in onPreExecute
	 * while this is still null.
	 */
	private View weightDataListFragment = null;

	private final Logger log = LoggerFactory.getLogger(WeightDataListFragment.class);

	// Widgets

	private ProgressBar progressBar = null;
	/**
	 * Built in onCreateView and rebuilt in onResume if null; it is read on the task's background
	 * thread.
	 */
	private GewichtDataHelper gewichtDataHelper = null;
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * Scratch fields that DataListAdapter.getView overwrites for each row, shared by all rows.
	 */
	private SimpleDateFormat dateFormat;
	private String gewicht_date;
	private String gewicht_time;
	private TextView lblWeight;
	private TextView lblDate;
	private TextView lblBMI;
	private TextView lblWater;
	private TextView lblBodyfat;

	// Data Fields

	private List<ScaleMeasurement> listData = new ArrayList<ScaleMeasurement>();
	/**
	 * Created with no Looper argument, so it posts to the looper of the thread that constructs the
	 * fragment; used for the one-second delayed loads and to post list invalidation.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		weightDataListFragment = inflater.inflate(R.layout.fragment_weight_datalist, container, false);

		progressBar = (ProgressBar)weightDataListFragment.findViewById(R.id.progressBar);

		lblWeight = (TextView)weightDataListFragment.findViewById(R.id.tvWeightDataListWeightUnit);
		lblDate = (TextView)weightDataListFragment.findViewById(R.id.tvWeightDataListDate);
		lblBMI = (TextView)weightDataListFragment.findViewById(R.id.tvWeightDataListBMI);
		lblWater = (TextView)weightDataListFragment.findViewById(R.id.tvWeightDataListWater);
		lblBodyfat = (TextView)weightDataListFragment.findViewById(R.id.tvWeightDataListBodyfat);

		gewichtDataHelper = new GewichtDataHelper(getActivity());

		//*****************upadate metric system*

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){

			// The unit label follows the global format; if it equals neither METRIC nor IMPERIAL
			// the label keeps its layout text.
			lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
		}
		else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
		}

		lstDataList = (ListView)weightDataListFragment.findViewById(R.id.lvDatalistWeight);

		adapter = new DataListAdapter(getActivity(), R.layout.weight_portrait_list_item, listData);
		lstDataList.setAdapter(adapter);

		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {

				// position indexes listData directly, which holds the rows in the same order the
				// adapter shows them.
				ScaleMeasurement gewichtData = listData.get(position);
				// These global statics are set before WeightUpdateData starts.
				Constants.IS_NEW_TASK = true;
				Constants.activityContext = getActivity();

				Intent intent = new Intent(getActivity(), WeightUpdateData.class);
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id", gewichtData.getScaleMeasurementID());
				intent.putExtra("orientation", 0);
				// Request code 1002 is what onActivityResult matches to reload the table after an
				// edit.
				startActivityForResult(intent, 1002);
			}
		});

		mHandler.postDelayed(new Runnable() {
			public void run() {

				// The thread-pool executor lets tasks overlap; each one replaces listData when it
				// finishes, so the task that finishes last decides what is shown.
				new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
			}
		}, 1000);

		return weightDataListFragment;
	}

	@Override
	public void onResume() {

		super.onResume();

		if (getActivity() != null) {

			//*****************upadate metric system*

			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){

				lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
			}
			else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
				lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
			}

			// Any one of the four flags forces a header refresh and a reload; only three of them
			// are cleared below, and isDateTimeFormatChange is not cleared here.
			if (Constants.isMetricUnit || Constants.isGewichtDataFragmentUpdate || Constants.isGewichtRecordAddedOrUpdated || Constants.isDateTimeFormatChange) {

				updateView();
				Constants.isMetricUnit = false;

				Constants.isGewichtRecordAddedOrUpdated = false;
				Constants.isGewichtDataFragmentUpdate = false;

				mHandler.postDelayed(new Runnable() {
					public void run() {

						new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);
			}

			if (gewichtDataHelper == null)
				gewichtDataHelper = new GewichtDataHelper(getActivity());
		}

		// Registering here and unregistering in onPause means bus events reach this fragment only
		// while it is resumed.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	public void onPause() {

		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Subscribe
	public void onUpdateDataTable(UpdateScaleDataTableEvent event) {

		// The event may be posted from another thread, so the task is started from the UI thread,
		// where AsyncTask expects execute to be called.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isGewichtRecordAddedOrUpdated = false;
			}
		});
	}

	/**
	 * Resets the header labels to their string resources; only lblWeight is set without a null
	 * check, so it relies on onCreateView having run.
	 */
	public void updateView() {

		if (lblDate != null)
			lblDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);

		//*****************upadate metric system*

		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){

			lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
		}
		else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
		}

		if (lblWater != null)
			lblWater.setText(com.obbetia.connect.healthmanager.core.R.string.WaterGraph_YAxis_Title);

		if (lblBodyfat != null)
			lblBodyfat.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Bodyfat);

		if (lblBMI != null)
			lblBMI.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Always true here, so each reload started from this method passes true to the task.
		Boolean refresh = true;

		// 1002 comes from a row tap; 1001 is handled the same way. Either way a result without an
		// Intent does not reload.
		if (resultCode == Activity.RESULT_OK && requestCode == 1002) {
			if (intent != null) {

				// Flags the weight graph and gauge for an update and clears the added-or-updated
				// flag, since this method reloads the table itself.
				Constants.isGewichtGraphNeedToUpdate = true;
				Constants.UPDATE_GEWICHT_GUAGE = true;
				Constants.isGewichtRecordAddedOrUpdated = false;

				new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refresh);
			}
		}
		else if (resultCode == Activity.RESULT_OK && requestCode == 1001) {
			if (intent != null) {

				Constants.isGewichtGraphNeedToUpdate = true;
				Constants.UPDATE_GEWICHT_GUAGE = true;
				Constants.isGewichtRecordAddedOrUpdated = false;

				new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, refresh);
			}
		}
	}

	//*****************upadate metric system*

	@Subscribe
	public void onUpdateDataTableHeader(UpdateDataTableHeaderEvent event) {

		// Same UI-thread hop as onUpdateDataTable; the metric label is set here and then again by
		// updateView.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){

					lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
				}
				else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					lblWeight.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
				}

				updateView();

				mHandler.postDelayed(new Runnable() {
					public void run() {

						new GewichtTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);
			}
		});
	}

	/**
	 * Takes one Boolean, loads the measurements in the background and publishes them to listData
	 * on the UI thread.
	 */
	private class GewichtTableDataTask extends AsyncTask<Boolean, Void, ArrayList<ScaleMeasurement>> {

		Boolean status;

		@Override
		protected ArrayList<ScaleMeasurement> doInBackground(Boolean... params) {

			status = params[0];

			ArrayList<ScaleMeasurement> list = null;

			// True when onPreExecute cancelled the task; AsyncTask then calls onCancelled rather
			// than onPostExecute, so the null return is never put into the list.
			if (isCancelled()) {
				return list;
			}

			list = gewichtDataHelper.getGewichtData();
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<ScaleMeasurement> list) {

			// Runs on the UI thread, so changing listData here cannot race with the adapter
			// reading it.
			if (progressBar != null)
				progressBar.setVisibility(View.GONE);

			listData.clear();
			listData.addAll(list);
			adapter.notifyDataSetChanged();

			// Posting defers the redraw of existing rows until after the current message has been
			// handled.
			mHandler.post(new Runnable() {
				@Override public void run() {

					lstDataList.invalidateViews();
				}
			});
		}

		@Override
		protected void onPreExecute() {

			if (weightDataListFragment == null) {
				cancel(true);
			}
			else {
				// The progress bar is looked up again from the root view and shown until
				// onPostExecute hides it.
				progressBar = (ProgressBar)weightDataListFragment.findViewById(R.id.progressBar);
				progressBar.setVisibility(View.VISIBLE);
			}
		}
	}

	private class DataListAdapter extends ArrayAdapter<ScaleMeasurement> {

		private List<ScaleMeasurement> data = null;
		private LayoutInflater inflater = null;
		private String temp, strLb, strBmi, strWaterPct, strBodyfatPct;
		private Date gewichtDateTime = null;
		/**
		 * Row colours are read once at construction from the hosting activity's resources.
		 */
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		private int color;

		public DataListAdapter(Context context, int resource, List<ScaleMeasurement> data) {

			super(context, resource, data);

			this.data = data;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			oddRowBackground = getActivity().getResources().getColor(R.color.datalist_odd_row_background);
			evenRowBackground = getActivity().getResources().getColor(R.color.datalist_even_row_background);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ScaleMeasurement record = data.get(position);

			ViewHolder viewHolder = null;
			// View-holder pattern: a new row view is inflated only when none is recycled, and its
			// TextViews are cached in the tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.weight_portrait_list_item, null);

				viewHolder.label_date_range = (TextView) convertView.findViewById(R.id.label_date_range);
				viewHolder.label_weight = (TextView) convertView.findViewById(R.id.label_weight);
				viewHolder.label_water = (TextView) convertView.findViewById(R.id.label_water);
				viewHolder.label_bodyfat = (TextView) convertView.findViewById(R.id.label_bodyfat);
				viewHolder.label_bmi = (TextView) convertView.findViewById(R.id.label_bmi);


				convertView.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			try {

				// Two parse steps. The date is parsed as "yyyy-MM-dd" and re-formatted with
				// Constants.DATE_FORMAT; the time string must hold a full "yyyy-MM-dd HH:mm:ss"
				// value.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
				gewicht_date = record.getMeasurementDate();
				gewichtDateTime = dateFormat.parse(gewicht_date);

				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
				gewicht_date = dateFormat.format(gewichtDateTime);

				gewicht_time = record.getMeasurementTime();

				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());


				gewichtDateTime = dateFormat.parse(gewicht_time);
				// set the time format

				if(Constants.TIME_FORMAT.startsWith("24")) {
					dateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
				}
				else if(Constants.TIME_FORMAT.startsWith("12")) {
					dateFormat = new SimpleDateFormat("hh:mm a",Locale.getDefault());
				}

				// With a time of 14:05:30 this gives "14:05" in 24-hour mode or "02:05" plus the
				// locale's PM marker in 12-hour mode; if TIME_FORMAT starts with neither, the full
				// pattern is still set and the whole date-time is printed.
				gewicht_time = dateFormat.format(gewichtDateTime);

			}
			catch (ParseException pe) {

				// On a parse error the row still draws; gewicht_date keeps whatever value it last
				// held, possibly from another row.
				Log.e(TAG, "getView()", pe);
				log.error("getView() - ", pe);
			}

			if (Constants.METRIC_FORMAT.equals(Constants.METRIC)){

				// The value goes through a string and is parsed back: a weight of 0.0 becomes
				// "0.0", fails the greater-than-zero test and shows as "-". The same rule applies
				// to BMI, water and body fat below.
				temp = (record.getWeightKg()+"");
			}
			else {
				temp = (record.getWeightPound()+"");
			}

			if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
				strLb = temp;
			}
			else {
				strLb = "-";
			}

			temp = (record.getBMI() + "");
			if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
				strBmi = temp;
			}
			else {
				strBmi = "-";
			}

			temp = (record.getWaterPct() + "");
			if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
				strWaterPct = temp;
			}
			else {
				strWaterPct = "-";
			}

			temp = (record.getBodyFatPct() + "");
			if (temp != null && temp.length() > 0 && Double.valueOf(temp) > 0) {
				strBodyfatPct = temp;
			}
			else {
				strBodyfatPct = "-";
			}

			// position is zero-based, so the first row (0) gets oddRowBackground and the second
			// gets evenRowBackground, counting rows from one.
			color = ((position % 2) != 0) ? evenRowBackground : oddRowBackground;

			viewHolder.label_date_range.setBackgroundColor(color);
			viewHolder.label_date_range.setText(gewicht_date);

			viewHolder.label_weight.setBackgroundColor(color);

			if (strLb.equals("-")) {
				viewHolder.label_weight.setText(strLb);
			}
			else {
				// Weight is formatted by GewichtCalculations.getCulturedNo, while the other values
				// use "%,.1f" with grouping and one decimal, so 23.456 shows as "23.5".
				viewHolder.label_weight.setText(GewichtCalculations.getCulturedNo(getActivity(), Double.valueOf(strLb)));
			}

			viewHolder.label_bmi.setBackgroundColor(color);

			if (strBmi.equals("-")) {
				viewHolder.label_bmi.setText(strBmi);
			}
			else {
				viewHolder.label_bmi.setText(String.format("%,.1f", Double.valueOf(strBmi)));
			}

			viewHolder.label_water.setBackgroundColor(color);

			if (strWaterPct.equals("-")) {
				viewHolder.label_water.setText(strWaterPct);
			}
			else {
				viewHolder.label_water.setText(String.format("%,.1f", Double.valueOf(strWaterPct)));
			}

			viewHolder.label_bodyfat.setBackgroundColor(color);

			if (strBodyfatPct.equals("-")) {
				viewHolder.label_bodyfat.setText(strBodyfatPct);
			}
			else {
				viewHolder.label_bodyfat.setText(String.format("%,.1f", Double.valueOf(strBodyfatPct)));
			}

			return convertView;
		}
	}

	/**
	 * Holds one row's TextViews so getView can skip findViewById on recycled views.
	 */
	private class ViewHolder {

		public TextView label_date_range;
		public TextView label_weight;
		public TextView label_water;
		public TextView label_bodyfat;
		public TextView label_bmi;
	}
}
