/*
 * Shows, in a full-screen table, the AS50 activity measurement details for the master id passed in
 * the launching intent's "id" extra. ActivityTableDataTask loads the rows from
 * ActivitySensorDataHelper on a pool thread, swaps them into listData (the same list
 * DataListAdapter renders) and notifies the adapter. Tapping a row opens ActivityUpdateData for
 * that detail. A RESULT_OK reply, or an UpdateOtherScreenEvent received between onResume and
 * onPause, reloads the table. Header labels are reset from string resources after the stored
 * language is applied, and a configuration change closes the screen instead of rebuilding it.
 */
package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.ASMeasurementDetail;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.cydezo.util.Utilities;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AS50DataListingLandscape extends BaseActivity
{
	private static final String TAG = "AS50DataListingLandscape";
	private final Logger log = LoggerFactory.getLogger(AS50DataListingLandscape.class);

	private TextView tvDate;
	private TextView tvTime;
	private TextView tvStepWalked;
	private TextView tvStepRun;
	private TextView tvNormalDuration;
	private TextView tvIntensiveDuration;

	private GIFHorizontalProgressDialog progressDialog = null;
	private ActivitySensorDataHelper activitySensorDataHelper = null;

	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * The adapter is given this exact list object, so the load task refreshes the table by
	 * clearing and refilling it rather than replacing it.
	 */
	private List<ASMeasurementDetail> listData = new ArrayList<>();

	/**
	 * This is the master id whose details are listed. It stays 0 when there is no launching
	 * intent, and Bundle.getInt also gives 0 when the "id" key is absent.
	 */
	private int activityMeasurementId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_as50_data_listing_landscape);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		if (intent != null)
		{
			this.activityMeasurementId = intent.getExtras().getInt("id");
		}

		this.activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());

		this.tvDate = (TextView) findViewById(R.id.tvDate);
		this.tvTime = (TextView) findViewById(R.id.tvTime);
		this.tvStepWalked = (TextView) findViewById(R.id.tvStepWalked);
		this.tvStepRun = (TextView) findViewById(R.id.tvStepRun);
		this.tvNormalDuration = (TextView) findViewById(R.id.tvNormalDuration);
		this.tvIntensiveDuration = (TextView) findViewById(R.id.tvIntensiveDuration);

		this.lstDataList = (ListView) findViewById(R.id.lstActivityLandscape);
		this.adapter = new DataListAdapter(this, R.layout.activity_as50_data_landscape_list_item, this.listData);
		this.lstDataList.setAdapter(this.adapter);

		this.lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stores this activity in the shared static field before opening the edit screen.
				Constants.activityContext = AS50DataListingLandscape.this;

				ASMeasurementDetail asMeasurementDetail = AS50DataListingLandscape.this.listData.get(position);

				Intent intent = new Intent(AS50DataListingLandscape.this, ActivityUpdateData.class);
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id", asMeasurementDetail.getASMeasurementDetailId());
				intent.putExtra("orientation", 1);
				intent.putExtra("measurementSource", asMeasurementDetail.getSource());
				intent.putExtra("isAS50Record", true);

				// The request code 1020 is the one onActivityResult checks before it reloads the
				// table.
				startActivityForResult(intent, 1020);
			}
		});

		// Generate activity table
		new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Android calls this only for changes the activity declares it handles. Here the stored
		// language is reapplied, IS_NEW_TASK is raised, and the screen closes instead of laying
		// itself out again.
		super.onConfigurationChanged(newConfig);

		Utilities.setLocale(Constants.LANGUAGE, AS50DataListingLandscape.this);
		Constants.IS_NEW_TASK = true;
		finish();
	}

	@Override
	public void finish()
	{
		super.finish();
	}

	/**
	 * Sets the localized column headers
	 */
	private void updateView()
	{
		if (this.tvDate != null)
		{
			this.tvDate.setText(getString(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate));
		}

		if (this.tvTime != null)
		{
			this.tvTime.setText(getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_Time));
		}

		if (this.tvStepWalked != null)
		{
			this.tvStepWalked.setText(getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_StepsWalked));
		}

		if (this.tvStepRun != null)
		{
			this.tvStepRun.setText(getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_StepsRun));
		}

		if (this.tvNormalDuration != null)
		{
			this.tvNormalDuration.setText(getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_NormalDuration));
		}

		if (this.tvIntensiveDuration != null)
		{
			this.tvIntensiveDuration.setText(getString(com.obbetia.connect.healthmanager.core.R.string.ActivityDataList_IntensiveDuration));
		}
	}

	/**
	 * Handle notification event when refresh list of activity record is needed
	 */
	@Subscribe
	public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent action)
	{
		// The event may arrive off the main thread. updateView touches views, and an AsyncTask has
		// to be started from the main thread, so both are posted there.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Generate activity table
				AS50DataListingLandscape.this.updateView();
				new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}

	/**
	 * Adapter to hold activity list
	 */
	private class DataListAdapter extends ArrayAdapter<ASMeasurementDetail>
	{
		private List<ASMeasurementDetail> data = null;
		private LayoutInflater inflater = null;

		private String strDate = null;
		private String strTime;
		private String strStepsRun;
		private String strStepsWalked;
		private String strNormalDuration;
		private String strIntensiveDuration;

		private String temp;
		private SimpleDateFormat dateFormat = null;
		private Date date = null;

		/**
		 * Both row colours are read from resources once, in the constructor, and reused for every
		 * row.
		 */
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		private int color;

		public DataListAdapter(Context context, int textViewResourceId, List<ASMeasurementDetail> objects)
		{
			super(context, textViewResourceId, objects);

			this.data = objects;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.oddRowBackground = getResources().getColor(R.color.datalist_odd_row_background);
			this.evenRowBackground = getResources().getColor(R.color.datalist_even_row_background);
		}

		/**
		 * (non-Javadoc)
		 * 
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, final View convertView, ViewGroup parent)
		{
			// data is the activity's listData, so position indexes the rows most recently loaded.
			ASMeasurementDetail objDetail = this.data.get(position);
			ViewHolder viewHolder = null;
			View view = convertView;

			if (view == null)
			{
				viewHolder = new ViewHolder();

				view = this.inflater.inflate(R.layout.activity_as50_data_landscape_list_item, null);
				viewHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
				viewHolder.tvTime = (TextView) view.findViewById(R.id.tvTime);
				viewHolder.tvStepWalk = (TextView) view.findViewById(R.id.tvStepWalked);
				viewHolder.tvStepRun = (TextView) view.findViewById(R.id.tvStepRun);
				viewHolder.tvNormalDuration = (TextView) view.findViewById(R.id.tvNormalDuration);
				viewHolder.tvIntensiveDuration = (TextView) view.findViewById(R.id.tvIntensiveDuration);
				// The holder is stored in the row's tag so a recycled row skips the findViewById
				// lookups.
				view.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) view.getTag();
			}

			// Any parse or format failure is logged and the row is returned as it stands. Cells
			// not yet set keep the text of the row this view last showed.
			try
			{
				this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				this.strDate = objDetail.getMeasurementDate();
				// Both the date and the time fields must be full "yyyy-MM-dd HH:mm:ss" strings.
				// The date is shown through Constants.DATE_FORMAT, and only the clock part of the
				// time is shown.
				this.date = this.dateFormat.parse(this.strDate);

				this.dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				this.strDate = this.dateFormat.format(this.date);

				this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				this.strTime = objDetail.getMeasurementTime();
				this.date = this.dateFormat.parse(this.strTime);

				// A time part of 14:05:00 shows as "14:05" when TIME_FORMAT starts with "24", and
				// as "02:05 PM" otherwise.
				if (Constants.TIME_FORMAT.startsWith("24"))
				{
					this.dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				}
				else
				{
					this.dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				this.strTime = this.dateFormat.format(this.date);

				this.temp = "" + objDetail.getStepRun();
				if (this.temp != null && this.temp.length() > 0)
				{
					this.strStepsRun = this.temp;
				}
				else
				{
					this.strStepsRun = "-";
				}

				this.temp = "" + objDetail.getStepWalked();
				if (this.temp != null && this.temp.length() > 0)
				{
					this.strStepsWalked = this.temp;
				}
				else
				{
					this.strStepsWalked = "-";
				}

				// The duration is divided by 60 and later passed to convertMinutesIntoTime as
				// minutes. Integer.parseInt there needs this text to be a whole number, or the
				// catch below is reached.
				this.temp = "" + objDetail.getNormalDuration() / 60;
				if (this.temp != null && this.temp.length() > 0.0)
				{
					this.strNormalDuration = this.temp;
				}
				else
				{
					this.strNormalDuration = "-";
				}

				this.temp = "" + objDetail.getIntensiveDuration() / 60;
				if (this.temp != null && this.temp.length() > 0.0)
				{
					this.strIntensiveDuration = this.temp;
				}
				else
				{
					this.strIntensiveDuration = "-";
				}

				// Alternate the row background
				if (position % 2 != 0)
				{
					this.color = this.evenRowBackground;
				}
				else
				{
					this.color = this.oddRowBackground;
				}

				viewHolder.tvDate.setBackgroundColor(this.color);
				viewHolder.tvDate.setText(this.strDate);

				viewHolder.tvTime.setText(this.strTime);
				viewHolder.tvTime.setBackgroundColor(this.color);

				if (this.strStepsRun.equals("-"))
				{
					viewHolder.tvStepRun.setText(this.strStepsRun);
				}
				else
				{
					// The step count is parsed back into a number and printed with locale grouping
					// and no decimals, so 12345 shows as "12,345" in an English locale.
					viewHolder.tvStepRun.setText(String.format("%,.0f", Double.valueOf(this.strStepsRun)));
				}
				viewHolder.tvStepRun.setBackgroundColor(this.color);

				if (this.strStepsWalked.equals("-"))
				{
					viewHolder.tvStepWalk.setText(this.strStepsWalked);
				}
				else
				{
					viewHolder.tvStepWalk.setText(String.format("%,.0f", Double.valueOf(this.strStepsWalked)));
				}
				viewHolder.tvStepWalk.setBackgroundColor(this.color);

				if(this.strNormalDuration.equals("-"))
				{
					viewHolder.tvNormalDuration.setText("-");
				}
				else
				{
					viewHolder.tvNormalDuration.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(this.strNormalDuration), true));
				}
				viewHolder.tvNormalDuration.setBackgroundColor(this.color);

				if(this.strIntensiveDuration.equals("-"))
				{
					viewHolder.tvIntensiveDuration.setText(this.strIntensiveDuration);
				}
				else
				{
					viewHolder.tvIntensiveDuration.setText(Utilities.convertMinutesIntoTime(Integer.parseInt(this.strIntensiveDuration), true));
				}
				viewHolder.tvIntensiveDuration.setBackgroundColor(this.color);
			}
			catch (Exception e)
			{
				Log.e(TAG, "generateTable()", e);
				log.error("generateTable() - ", e);
			}

			return view;
		}
	}

	/**
	 * Caches the six cells of one table row.
	 */
	private class ViewHolder
	{
		public TextView tvDate;
		public TextView tvTime;
		public TextView tvStepWalk;
		public TextView tvStepRun;
		public TextView tvNormalDuration;
		public TextView tvIntensiveDuration;
	}

	/**
	 * Show saved activity records
	 */
	private class ActivityTableDataTask extends AsyncTask<Void, Void, ArrayList<ASMeasurementDetail>>
	{
		@Override
		protected void onPostExecute(ArrayList<ASMeasurementDetail> result)
		{
			// The dialog is dismissed only while it is visible, so a dialog that was never shown
			// is left alone.
			if (AS50DataListingLandscape.this.progressDialog.isVisible())
			{
				AS50DataListingLandscape.this.progressDialog.dismiss();
			}

			// The list is cleared and refilled in place, so the adapter keeps pointing at the same
			// object.
			AS50DataListingLandscape.this.listData.clear();
			AS50DataListingLandscape.this.listData.addAll(result);
			AS50DataListingLandscape.this.adapter.notifyDataSetChanged();
		}

		@Override
		protected void onPreExecute()
		{
			// The dialog is fetched and shown only while the field is still null, which means only
			// the first load in this activity shows it. Later reloads reuse the field and skip
			// showing it.
			if (AS50DataListingLandscape.this.progressDialog == null)
			{
				AS50DataListingLandscape.this.progressDialog = GIFHorizontalProgressDialog.getInstance();
				if (AS50DataListingLandscape.this.progressDialog == null)
				{
					return;
				}

				// Nothing is shown while the activity is finishing or destroyed, or when the
				// dialog is already visible.
				if (!(AS50DataListingLandscape.this.progressDialog.isVisible()) && !isFinishing() && !isDestroyed())
				{
					AS50DataListingLandscape.this.progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
					AS50DataListingLandscape.this.progressDialog.setCancelable(false);
					AS50DataListingLandscape.this.progressDialog.show(getFragmentManager(), TAG);
				}
			}
		}

		@Override
		protected ArrayList<ASMeasurementDetail> doInBackground(Void... params)
		{
			// Runs on a pool thread, so the query runs off the main thread.
			return AS50DataListingLandscape.this.activitySensorDataHelper.getAllMeasurementDetailsByASMeasurementMasterId(AS50DataListingLandscape.this.activityMeasurementId);
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		// The locale is applied before updateView so the header labels are read in the stored
		// language.
		Utilities.setLocale(Constants.LANGUAGE, AS50DataListingLandscape.this);

		// update views
		updateView();

		if (this.activitySensorDataHelper == null)
		{
			this.activitySensorDataHelper = new ActivitySensorDataHelper(getApplicationContext());
		}

		// Registration here and unregistration in onPause limit event delivery to while the screen
		// is in the foreground.
		BleApi.getNotificationInstance().register(this);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (resultCode == RESULT_OK)
		{
			// Only a successful reply from the edit screen opened by a row tap, carrying result
			// data, raises the shared flags for other screens and reloads this table.
			if (requestCode == 1020 && data != null)
			{
				Constants.isActivityRecordAddedOrUpdated = true;
				Constants.isActivityGraphNeedToUpdate = true;

				new ActivityTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
}
