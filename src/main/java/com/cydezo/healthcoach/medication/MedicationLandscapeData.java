/*
 * Shows every medication record as a full-screen, untitled table and lets the user open any row
 * for editing. GetTableDataTask loads the records off the UI thread and puts them into listData,
 * which DataListAdapter also holds, then tells the adapter to redraw. A reload starts on create,
 * after a successful edit with request code 1008, and on either subscribed event. Events only
 * reach this activity between onResume and onPause. A configuration change calls finish, which
 * closes the screen only in the portrait rotations.
 */
package com.cydezo.healthcoach.medication;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.BaseFragmentActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class MedicationLandscapeData extends BaseFragmentActivity
{
	private static final String TAG	= MedicationLandscapeData.class.getSimpleName();	
	/**
	 * Shown in onPreExecute and hidden in onPostExecute of every load.
	 */
	ProgressBar progressBar = null;
	
	TextView lblMedication =	null;
	TextView lblReason		=	null;
	TextView lblNote		=	null;
	
	MedicationDataHelper medicationDataHelper = null;

	ListView lstDataList = null;
	DataListAdapter adapter = null;
	/**
	 * The adapter was built with this exact list object, so it must be changed in place with clear
	 * and addAll; assigning a new list here would leave the adapter showing the old rows.
	 */
	List<Medication> listData = new ArrayList<Medication>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView adds content, so this call
		// cannot move below it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_medication_data_landscape);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Utilities.setLocale(Constants.LANGUAGE, this);
		
		progressBar	=	(ProgressBar)findViewById(R.id.progressBar);	
		
		lblMedication = (TextView)findViewById(R.id.label_medication);
		lblReason = (TextView)findViewById(R.id.label_reason);
		lblNote = (TextView)findViewById(R.id.label_note);
		
		medicationDataHelper = new MedicationDataHelper(getApplicationContext());
		
		lstDataList = (ListView)findViewById(R.id.lstMedicationLandscape);
		
		adapter = new DataListAdapter(this, R.layout.medication_landscape_list_item, listData);
		lstDataList.setAdapter(adapter);
		
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Position indexes listData directly, which is valid because the adapter draws
				// from the same list.
				Medication medication = listData.get(position);
				
				Constants.activityContext	=	MedicationLandscapeData.this;
				
				Intent intent = new Intent(MedicationLandscapeData.this, MedicationUpdateData.class);
				// The extras ask MedicationUpdateData to update the record with this medication id
				// in portrait; 1008 is the request code that onActivityResult checks before
				// reloading.
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id", medication.getMedicationId());
				intent.putExtra("orientation", Configuration.ORIENTATION_PORTRAIT);
				startActivityForResult(intent, 1008);
			}
		});
		
		GetTableDataTask task = new GetTableDataTask();
		// Using the thread pool lets loads overlap instead of queueing. Each onPostExecute
		// replaces the whole list, so the load that finishes last decides what is shown.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}	
		
	@Subscribe
	public void onUpdateLandscapeDataTable(UpdateOtherScreenEvent event)
	{
		// The event may arrive on another thread, so refreshing the header labels and starting the
		// AsyncTask are moved onto the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
				GetTableDataTask task = new GetTableDataTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	}
		});
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		updateView();
		// Registration is tied to the resumed state. Events posted while paused are lost, and
		// resuming only resets the header texts without reloading rows.
		BleApi.getNotificationInstance().register(this);
	}
	
	protected void onPause()
	{
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	@Subscribe
	public void onUpdateDataTable(UpdateMedicationDataLandscapeTableEvent event)
	{
		// Sets the shared added-or-updated flag before reloading, also on the UI thread so the
		// task is started from there.
		runOnUiThread(new Runnable() 
		{			
			@Override
			public void run() 
			{				
				Constants.isMedicationRecordAddedOrUpdated = true;
				
				GetTableDataTask task = new GetTableDataTask();
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
			}
		});
	}	

	private class GetTableDataTask extends	AsyncTask<Void, Void, ArrayList<Medication>>
	{

		@Override
		protected ArrayList<Medication> doInBackground(Void... params) {
			
			// Runs on a worker thread. The returned list goes straight to addAll in onPostExecute,
			// so it must not be null.
			return medicationDataHelper.getMedicationData();
		}
		
		@Override
		protected void onPostExecute(ArrayList<Medication> result) 
		{
			progressBar.setVisibility(View.GONE);		
			// Clears and refills the shared list, then notifies the adapter so the ListView
			// redraws from the new contents.
			listData.clear();
			listData.addAll(result);
		
			adapter.notifyDataSetChanged();
		}
		
		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}		
	}
	
	/**
	 * Purpose:
	 * Data adapter
	 */
	private class DataListAdapter extends ArrayAdapter<Medication>
	{
		private List<Medication> data = null;
		private LayoutInflater inflater = null;
		
		/**
		 * Both row colours are read once from resources when the adapter is built.
		 */
		private int	oddRowBackground	=	0;
		private int	evenRowBackground	=	0;
		
		/**
		 * Scratch fields that each getView call overwrites before it uses them.
		 */
		private String medication_name, reason_for_taking, note;
		
		private int color;
		
		public DataListAdapter(Context context, int resource, List<Medication> objects) {
			super(context, resource, objects);
			this.data = objects;
			this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			oddRowBackground = getResources().getColor(R.color.datalist_odd_row_background);
			evenRowBackground = getResources().getColor(R.color.datalist_even_row_background);
		
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			ViewHolder holder = null;
		
			Medication medication = data.get(position);
			
			// Only a new row is inflated and has its three TextViews looked up and cached in a
			// ViewHolder tag. A recycled row reuses the tag and skips the lookups.
			if (rowView == null) 
			{
				holder = new ViewHolder();
				rowView = inflater.inflate(R.layout.medication_landscape_list_item, null);
				
				holder.label_medication = (TextView)rowView.findViewById(R.id.label_medication);
				holder.label_reason = (TextView)rowView.findViewById(R.id.label_reason);
				holder.label_note = (TextView)rowView.findViewById(R.id.label_note);
				
				rowView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) rowView.getTag();
			}
			
			medication_name = medication.getMedicationName();
			reason_for_taking = medication.getReasonForTaking();
			note = medication.getNote();
			
			// Row colours alternate by position. Position 0 gets oddRowBackground and position 1
			// gets evenRowBackground, so counting from one the first row is odd.
			if (position % 2 != 0) 
				color = evenRowBackground;
			else
				color = oddRowBackground;
			
			// Colour and text are set on every call because a recycled row still carries the
			// previous row's values.
			holder.label_medication.setBackgroundColor(color);
			holder.label_medication.setText(medication_name);
			
			holder.label_reason.setBackgroundColor(color);
			holder.label_reason.setText(reason_for_taking);
			
			holder.label_note.setBackgroundColor(color);
			holder.label_note.setText(note);
			
			return rowView;
		}
	}

	private class ViewHolder
	{
		public TextView label_medication;
		public TextView label_reason;
		public TextView label_note;
	}

	/**
	 * Sets the three header labels again from string resources; onResume and the other-screen
	 * event call it. Null checks skip any label the layout lacks.
	 */
	public void updateView() {
		
		if (lblMedication != null) {
			lblMedication.setText(com.obbetia.connect.healthmanager.core.R.string.MedicationDatalist_HDR_MedicationName);
		}
		if (lblReason != null) {
			lblReason.setText(com.obbetia.connect.healthmanager.core.R.string.MedicationDatalist_HDR_ReasonForTaking);
		}
		if (lblNote != null) {
			lblNote.setText(com.obbetia.connect.healthmanager.core.R.string.MedicationDatalist_HDR_Note);
		}
	}
	
	/**
	 * Re-applies the locale and sets IS_NEW_TASK, then calls the overridden finish, so the screen
	 * closes only if the display is in rotation 0 or 180.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		
		super.onConfigurationChanged(newConfig);
		
		Utilities.setLocale(Constants.LANGUAGE, this);
		Constants.IS_NEW_TASK = true;
		// Call finish on Activity
		finish();	
	}
	
	@Override
	public void finish() {
		
		// In rotations other than ROTATION_0 and ROTATION_180, finish() does nothing, so the
		// screen stays open while the device is sideways.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if((display.getRotation() == Surface.ROTATION_0) || (display.getRotation() == Surface.ROTATION_180)){ // If phone is portrait then it will close the screen.
			super.finish();
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Reloads only when the editor launched with 1008 returns RESULT_OK with a non-null
		// intent. A cancel or a missing intent leaves the table as it was.
		if(resultCode == RESULT_OK){
			if (requestCode == 1008) { 
				if(data!=null) {
					GetTableDataTask task = new GetTableDataTask();
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
				}			
			}
		}
	}	
	
}
