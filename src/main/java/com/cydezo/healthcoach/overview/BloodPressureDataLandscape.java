/*
 * Shows stored blood pressure measurements as a landscape table and keeps that table current.
 * onCreate binds a ListView to an adapter over listData, and a BlutdruckTableDataTask loads rows
 * from BlutDruckDataHelper on a pool thread, then swaps them into listData on the UI thread. Row
 * edits, UpdateBloodPressureDataLandscapeTableEvent and UpdateOtherScreenEvent all rerun that
 * task. Bus events arrive only between onResume and onPause. Device connect and disconnect events
 * show or hide a progress dialog while pinning orientation, and each row's systolic and diastolic
 * values choose a coloured grade marker.
 */
package com.cydezo.healthcoach.overview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.events.AS80DeviceConnectedSuccessfully;
import com.dalnenor.bleapi.events.AS80DeviceDisconnected;
import com.cydezo.util.BaseActivityLandscape;
import com.cydezo.util.BleApi;
import com.cydezo.util.GIFHorizontalProgressDialog;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BloodPressureDataLandscape extends BaseActivityLandscape {
	private static final String TAG = BloodPressureDataLandscape.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(BloodPressureDataLandscape.class);
	/**
	 * Grade labels returned by getBloodPressureWhoGrade and compared in getView to choose the
	 * marker drawable; they only need to match each other.
	 */
	private final String NORMAL = "Normal", HIGHNORMAL = "HighNormal", OPTIMUM = "Optimum", GRADE1 = "Grade1", GRADE2 = "Grade2", GRADE3 = "Grade3"; 
	private TextView lbl_date, lbl_time, lbl_sys, lbl_dia, lbl_pulse, lbl_mad, lbl_manual, lbl_heart, lbl_who; 
    /**
     * Its first character becomes the adapter's decimal separator, so it must be read before the
     * adapter is built and the string resource must not be empty.
     */
    private String separator;
	private GIFHorizontalProgressDialog progressDialog = null;
	/**
	 * True while a device connection owns the progress dialog, which stops table reloads from
	 * dismissing it.
	 */
	private boolean deviceDialogActive = false;
	private BlutDruckDataHelper blutDruckDataHelper = null;
	
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * This is the same list instance the adapter wraps, so clearing and refilling it, then
	 * notifying the adapter, updates the table; row clicks also index into it by position.
	 */
	private List<BPMeasurements> listData = new ArrayList<BPMeasurements>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bloodpressure_data_landscape);
		
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		// Lets the device rotate freely; the connect handler locks landscape and the disconnect
		// handler restores this value.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		Utilities.setLocale(Constants.LANGUAGE, this);
		
		separator = getResources().getString(R.string.separator);

		blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());

		lbl_date = (TextView) findViewById(R.id.label_date_range);
		lbl_time = (TextView) findViewById(R.id.label_time);
		
		lbl_sys = (TextView) findViewById(R.id.label_sys);
        lbl_dia = (TextView) findViewById(R.id.label_dia);
        lbl_pulse = (TextView) findViewById(R.id.label_pulse);
        lbl_mad = (TextView) findViewById(R.id.label_mad);
        
        lbl_manual = (TextView) findViewById(R.id.label_manual);
        lbl_heart = (TextView) findViewById(R.id.label_heart);
        lbl_who = (TextView) findViewById(R.id.label_who);
        
        lstDataList = (ListView) findViewById(R.id.lstBloodPressureLandscape);
        // The adapter constructor reads separator, so this line must stay after separator is
        // assigned.
        adapter = new DataListAdapter(this, R.layout.bloodpressure_landscape_list_item, listData);
		lstDataList.setAdapter(adapter);
		
		lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long id){
				BPMeasurements bp = listData.get(position);
				
				Constants.activityContext = BloodPressureDataLandscape.this;
				Intent intent = new Intent(BloodPressureDataLandscape.this, BloodPressureUpdateData.class);
				// These extras ask the edit screen to update the existing record with this
				// measurement ID rather than add a new one.
				intent.putExtra("isUpdatedRecord", true);
				intent.putExtra("id", bp.getMeasurementID());
				intent.putExtra("orientation", 1);
				
				// The result returns to onActivityResult, which acts only on this request code.
				startActivityForResult(intent, 1004);
			}
		});
		
		// Until onPostExecute runs, listData is empty and the table shows no rows.
		new BlutdruckTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.setLocale(Constants.LANGUAGE, this);
		// Asks to close after any configuration change. finish() closes only in rotation 0 or 180,
		// so a turn between the two landscape rotations keeps this screen open.
		Constants.IS_NEW_TASK = true;
		finish();
	}
	
	// Only closes once the display is back in an upright rotation.
	@Override
	public void finish(){
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Rotation is measured against the display's natural orientation, not the physical
		// direction.
		int rotation = display.getRotation();
		
		if(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180)
			super.finish();	
	}
	
	/**
	 * Reapplies the header captions from string resources, so they follow the language set by
	 * setLocale. It runs from onResume and on UpdateOtherScreenEvent.
	 */
	private void updateView(){
		this.lbl_date.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
		this.lbl_time.setText(com.obbetia.connect.healthmanager.core.R.string.Scale_DataEdit_Time);
		
		this.lbl_sys.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic);
		this.lbl_dia.setText(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
		this.lbl_pulse.setText(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
		this.lbl_mad.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblMAD);
		
		this.lbl_manual.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblManual);	
		this.lbl_heart.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblHeartRhythm);
		this.lbl_who.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblWHO);
	}
	
	@Subscribe
	public void onUpdateLandscapeDataTable( UpdateOtherScreenEvent event){
		// The bus may deliver on another thread. The label updates and the task start are posted
		// to the UI thread, where views must be touched and AsyncTask must be executed.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				separator = getResources().getString(R.string.separator);
				updateView();
				new BlutdruckTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
	}
	
	@Override
	public void onResume(){
		super.onResume();
		separator = getResources().getString(R.string.separator);
		updateView();
		
		if(blutDruckDataHelper == null)
			blutDruckDataHelper = new BlutDruckDataHelper(getApplicationContext());
		
		// Subscriptions live only while the screen is resumed. An event posted while paused is not
		// delivered here.
		BleApi.getNotificationInstance().register(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Reloads only for RESULT_OK on request 1004 with result data. It first raises the two
		// shared static flags.
		if(resultCode == RESULT_OK){
			if(requestCode == 1004){
				if(data != null){
					Constants.isBlutDruckRecordAddedOrUpdated = true;
					Constants.isBlutDruckGraphNeedToUpdate = true;
					new BlutdruckTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}
	
	@Subscribe
	public void onUpdateDataTable( UpdateBloodPressureDataLandscapeTableEvent event){	
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Marks the shared record and graph flags, the same way a successful edit result
				// does, before reloading.
				Constants.isBlutDruckRecordAddedOrUpdated = true;
				Constants.isBlutDruckGraphNeedToUpdate = true;
				new BlutdruckTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});	
	}
	
	@Subscribe
	public void onAS80DeviceConnected( AS80DeviceConnectedSuccessfully status){
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// Creates the dialog only if no table load has set it yet. Otherwise the existing
				// instance is reused.
				if(progressDialog == null){
					progressDialog = GIFHorizontalProgressDialog.getInstance();
					
					if(progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()){
						progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
						progressDialog.setCancelable(false);
					}
				}

				// Locking landscape stops rotation from reaching onConfigurationChanged, which
				// would close this screen while the device dialog is up.
				BloodPressureDataLandscape.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				// Set before the dialog is shown, so a table load finishing now leaves the dialog
				// open.
				deviceDialogActive = true;
				
				if(!progressDialog.isVisible()){
					progressDialog.show(getFragmentManager(), TAG);
				}
				
 				// Scanning pauses while connected, and the disconnect handler restarts it.
 				if(mBleApi != null)
					mBleApi.stopScanning();
			}
		});
	}
	
	@Subscribe
	public void onAS80DeviceDisconnected( AS80DeviceDisconnected status){	
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				deviceDialogActive = false;
				// Acts only if the dialog is showing; otherwise orientation stays locked and
				// scanning is not restarted, though deviceDialogActive is still cleared.
				if(progressDialog != null && progressDialog.isVisible()){
					progressDialog.dismiss();
					BloodPressureDataLandscape.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if(mBleApi != null)
						mBleApi.startScanning();
				}
			}
		});	
	}
	
	/**
	 * Several of these tasks can run at once on the thread pool. Each one replaces the whole list,
	 * so the last to finish decides what is shown.
	 */
	private class BlutdruckTableDataTask extends AsyncTask<Void, Void, ArrayList<BPMeasurements>> {
		@Override
		protected ArrayList<BPMeasurements> doInBackground(Void... params) {
			return blutDruckDataHelper.getBlutDruckData();
		}
		
		@Override
		protected void onPreExecute(){
			// Only a load that finds progressDialog null creates and shows the dialog. The field
			// is never reset to null here, so later loads on this activity run without showing it.
			if(progressDialog == null){
				progressDialog = GIFHorizontalProgressDialog.getInstance();
				
				if(progressDialog != null && !progressDialog.isVisible() && !isFinishing() && !isDestroyed()){
					progressDialog.setMessage(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.login_dialog_desc));
					progressDialog.setCancelable(false);
					progressDialog.show(getFragmentManager(), TAG);
				}
			}
		}
		
		@Override
		protected void onPostExecute(final ArrayList<BPMeasurements> data) {
			// Leaves the dialog up while a device connection owns it.
			if(!deviceDialogActive && progressDialog.isVisible()){
				progressDialog.dismiss();
			}

			listData.clear();
			listData.addAll(data);			
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Caches one row's child views on the row via setTag, so recycled rows skip the findViewById
	 * lookups.
	 */
	private class ViewHolder{
		public TextView label_date_range;
        public TextView label_time;
        public TextView label_sys;
        public TextView label_dia;
        public TextView label_pulse;
        public TextView label_mad;
        public TextView label_manual;
        public ImageView label_heart;
        public ImageView label_who;
    }
	
	private class DataListAdapter extends ArrayAdapter<BPMeasurements>{
		private List<BPMeasurements> data = null;
		private LayoutInflater inflater = null;
		
		/**
		 * Working values are held in fields and overwritten for each row, so they carry no meaning
		 * between getView calls.
		 */
		private String 	temp;
		private String 	bp_date = null; 
		private String 	bp_time = null; 
		private String 	strSys , strDia , strPulse, strMad, strIsAdded, strHeartDisorder;
		private int 	color; 
		private SimpleDateFormat dateFormat = null;
		private Date bpDateTime = null;
		private DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
		private DecimalFormat decimalFormat = null;
		private int oddRowBackground = 0;
		private int evenRowBackground = 0;
		
		public DataListAdapter(Context context, int textViewResourceId, List<BPMeasurements> data) {
			super(context, textViewResourceId, data);
			this.data = data;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// For example, if the separator string starts with ',', then a fractional value would
			// print with a comma.
			devimalFormatSymbols.setDecimalSeparator(separator.charAt(0));		
			// The pattern "0" prints no fractional digits and rounds half to even, so 120.4 shows
			// as "120" and 120.6 as "121".
			decimalFormat = new DecimalFormat("0", devimalFormatSymbols);
			
			oddRowBackground = getResources().getColor(R.color.datalist_odd_row_background);
			evenRowBackground = getResources().getColor(R.color.datalist_even_row_background);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BPMeasurements bp = data.get(position);
			
			ViewHolder viewHolder = null;
			
			// A null convertView means a new row must be inflated and its holder built; otherwise
			// the recycled row's holder is reused.
			if(convertView == null){
			    viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.bloodpressure_landscape_list_item, null);
				
				viewHolder.label_date_range = (TextView)convertView.findViewById(R.id.label_date_range);
				viewHolder.label_time = (TextView)convertView.findViewById(R.id.label_time);
				
				viewHolder.label_sys = (TextView)convertView.findViewById(R.id.label_sys);
		        viewHolder.label_dia = (TextView)convertView.findViewById(R.id.label_dia);
		        viewHolder.label_pulse = (TextView)convertView.findViewById(R.id.label_pulse);
		        viewHolder.label_mad = (TextView)convertView.findViewById(R.id.label_mad);
		        
		        viewHolder.label_manual = (TextView)convertView.findViewById(R.id.label_manual);
		        viewHolder.label_who = (ImageView)convertView.findViewById(R.id.label_who);
		        viewHolder.label_heart = (ImageView)convertView.findViewById(R.id.label_heart);
		        
		        convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			try{
				// The stored date is parsed as yyyy-MM-dd and then reformatted with the app-wide
				// Constants.DATE_FORMAT.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				bp_date = bp.getMeasurementDate();
				bpDateTime = dateFormat.parse(bp_date);
				dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
				bp_date = dateFormat.format(bpDateTime);
				
				bp_time = bp.getMeasurementTime();
				// The stored time is a full timestamp, and only its hour and minute are displayed.
				dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				bpDateTime = dateFormat.parse(bp_time);
				// A TIME_FORMAT starting with "24" selects a 24-hour clock. For example, 14:05
				// shows as "14:05", and otherwise as "02:05" followed by the locale's PM marker.
				if(Constants.TIME_FORMAT.startsWith("24")){
					dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
				}else{
					dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
				}
				bp_time = dateFormat.format(bpDateTime);
				
			}catch(ParseException e){
				Log.e(TAG, "generateTable()", e);
				log.error("generateTable() - ", e);
			}
		
			// Concatenating with an empty string turns each reading into text. "-" stands for a
			// missing value, which is shown as is and counts as 0 for grading.
			temp = "" + bp.getSystolic();
			if(temp != null && temp.length() > 0){
				strSys = temp;
			}else{
				strSys = "-";
			}
			
			temp = "" + bp.getDiastolic();
			if(temp != null && temp.length() > 0){
				strDia = temp;
			}else{
				strDia = "-";
			}
			
			temp = "" + bp.getPulse();
			if(temp != null && temp.length() > 0){
				strPulse = temp;
			}else{
				strPulse = "-";
			}
			
			temp = "" + bp.getMAD();
			if(temp != null && temp.length() > 0){
				strMad = temp;
			}else{
				strMad = "-";
			}
			
			// Only the exact text "1" marks a manual entry, which is shown as the character from
			// the HTML entity; anything else, null included, shows "-".
			temp = bp.getAddedManually();
			if(temp != null && temp.length() > 0 && temp.equals("1")){
				strIsAdded = Html.fromHtml("&#x2713").toString();
			}else{
				strIsAdded = "-";
			}
			
			temp = bp.getHeartRhythm();
			if(temp != null && temp.length() > 0 && temp.equals("1")){
				// Only the exact text "1" is kept, and that later turns on the rhythm-disorder
				// icon.
				strHeartDisorder = temp;
			}else{
				strHeartDisorder = "-";
			}
			
			// Index 0 gets oddRowBackground and index 1 gets evenRowBackground, so colours
			// alternate, counting rows from one.
			if((position%2) != 0)
				color = evenRowBackground;			
			else
				color = oddRowBackground;

			viewHolder.label_date_range.setBackgroundColor(color);
			viewHolder.label_date_range.setText(bp_date);
			
			viewHolder.label_time.setBackgroundColor(color);
			viewHolder.label_time.setText(bp_time);
		
			viewHolder.label_sys.setBackgroundColor(color);
			if(strSys.equals("-"))
				viewHolder.label_sys.setText(strSys);
			else
				viewHolder.label_sys.setText(decimalFormat.format(Double.valueOf((strSys))));
			
			viewHolder.label_dia.setBackgroundColor(color);
			if(strDia.equals("-"))
				viewHolder.label_dia.setText(strDia);
			else
				viewHolder.label_dia.setText(decimalFormat.format(Double.valueOf(strDia)));
			
			viewHolder.label_pulse.setBackgroundColor(color);
			if(strPulse.equals("-"))
				viewHolder.label_pulse.setText(strPulse);
			else
				viewHolder.label_pulse.setText(decimalFormat.format(Double.valueOf(strPulse)));
			
			viewHolder.label_mad.setBackgroundColor(color);
			if(strMad.equals("-"))
				viewHolder.label_mad.setText(strMad);
			else
				viewHolder.label_mad.setText(decimalFormat.format(Double.valueOf(strMad)));
			
			viewHolder.label_manual.setBackgroundColor(color);
			viewHolder.label_manual.setText(strIsAdded);
			
			viewHolder.label_who.setBackgroundColor(color);
			// Missing readings count as 0. When both are 0, the grade is empty and the marker is
			// cleared.
			int dia = 0, sys = 0;
			if(!strDia.equals("-"))
				dia = Integer.parseInt(strDia);
			if(!strSys.equals("-"))
				sys = Integer.parseInt(strSys);
			
			String whoGrade = getBloodPressureWhoGrade(sys, dia);
			
			if(whoGrade.equals(NORMAL) || whoGrade.equals(HIGHNORMAL) || whoGrade.equals(OPTIMUM)){
				viewHolder.label_who.setImageResource(R.drawable.round_green);
			}else if(whoGrade.equals(GRADE1)){
				viewHolder.label_who.setImageResource(R.drawable.round_yellow);
			}else if(whoGrade.equals(GRADE2)){
				viewHolder.label_who.setImageResource(R.drawable.round_orange);
			}else if(whoGrade.equals(GRADE3)){
				viewHolder.label_who.setImageResource(R.drawable.round_red);
			}else{
				// Resource 0 removes any image left over from a recycled row.
				viewHolder.label_who.setImageResource(0);
			}
			
			viewHolder.label_heart.setBackgroundColor(color);
			// Clearing the image for other values stops a recycled row from keeping a previous
			// row's heart icon.
			if(strHeartDisorder.equals("1")){
				viewHolder.label_heart.setImageResource(R.drawable.heart_rhythm_disorder);
			}else{
				viewHolder.label_heart.setImageResource(0);
			}
			
			return convertView;
		}
		
	}
	
	// Classifies a systolic/diastolic pair into a WHO blood pressure grade; empty for no values.
	private String getBloodPressureWhoGrade(int sys, int dia){
		String bloodPressureGrade = "";
		
		// Exits early only when both values are 0. If only one is 0, the other alone decides the
		// grade.
		if(sys == 0 && dia == 0)
			return bloodPressureGrade;
		
		// Each level tightens both limits, and a pair stays in a level only if both values are
		// below its limits, so the higher value decides. For example, 115/95 fails the 140/90 test
		// and lands in GRADE1, and 135/82 fails 130/85 and gives HIGHNORMAL.
		if(sys < 180 && dia < 110){
			if(sys < 160 && dia < 100){
				if(sys < 140 && dia < 90){
					if(sys < 130 && dia < 85){
						// For example, 125/82 passes 130/85 but not 120/80, so it is NORMAL.
						if(sys < 120 && dia < 80){
							bloodPressureGrade = OPTIMUM;
						}else{
							bloodPressureGrade = NORMAL;
						}							
					}else{
						bloodPressureGrade = HIGHNORMAL;
					}
				}else{
					bloodPressureGrade = GRADE1;
				}
			}else{
				bloodPressureGrade = GRADE2;
			}
		}else{
			bloodPressureGrade = GRADE3;
		}
		
		return bloodPressureGrade;
	}
	
}
