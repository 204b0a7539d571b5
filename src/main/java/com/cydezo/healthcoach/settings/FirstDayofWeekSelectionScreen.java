/*
 * Lets the user pick Sunday or Monday as the first day of the week, shown as one headed section
 * with two checkbox rows. onCreate builds the rows, wraps them in a section adapter and checks the
 * choice stored in the user's Settings row. Each tap moves the checkmark, remembers the day and
 * rebuilds the weekly averages through the three data helpers in the background. The Settings row
 * itself is only updated in finish(), which also queues that row as JSON in SynchronizationQueue
 * and may start an upload.
 */
package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.dbmanager.DatabaseManager;
import com.cydezo.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class FirstDayofWeekSelectionScreen extends BaseActivity {

	private SeparatedListAdapter separatedListAdapter;
	private List<String> sectionList = new ArrayList<>();
	/**
	 * Replaced in prepereSectionList before the adapter is built; the adapter then holds this same
	 * list, so setting selected here changes what the rows show once the adapters are notified.
	 */
	private List<ListItem> firstDayofWeekItemList = new ArrayList<>();
	private ListAdapter firstDayofWeekListAdapter = null;
	private ListView listView = null;
	private String TAG = FirstDayofWeekSelectionScreen.class.getSimpleName();

	private class ListItem {
		public String text;
		public boolean selected;
	}

	/**
	 * Text of the last tapped day; null until a tap, which is why finish() reads it only when flag
	 * is set.
	 */
	private String firstDayWeek = null;
	private GewichtDataHelper gewichtDataHelper = null;
	private BlutDruckDataHelper blutDruckDataHelper = null;
	private GlucoseDataHelper glucoseDataHelper = null;
	/**
	 * Set by any tap, even on the day already checked; tells finish() to write the Settings row,
	 * and is cleared after that write.
	 */
	private boolean flag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting_list);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar ab = getSupportActionBar();
		ab.setTitle("");
		ab.setDisplayShowHomeEnabled(false);


		// Must run before the adapters are built, since it replaces firstDayofWeekItemList and the
		// adapter keeps the list it is given.
		prepereSectionList();

		firstDayofWeekListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, firstDayofWeekItemList);
		separatedListAdapter = new SeparatedListAdapter(this);

		// There is one section, so the list reads: header at position 0, Sunday at 1, Monday at 2.
		for (String sectionList : sectionList) {
			separatedListAdapter.addSection(sectionList, firstDayofWeekListAdapter);
		}

		gewichtDataHelper = new GewichtDataHelper(this);
		blutDruckDataHelper = new BlutDruckDataHelper(this);
		glucoseDataHelper = new GlucoseDataHelper(this);

		listView = findViewById(R.id.systemSettingListView);
		listView.setAdapter(separatedListAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Positions are shifted by one for the header: tapping position 2 checks item 1
				// (Monday) and clears item 0. The header is disabled through isEnabled, so
				// position is at least 1 here.
				for (int i = 1; i <= firstDayofWeekItemList.size(); i++) {
					if (position == i) {
						firstDayofWeekItemList.get(i -1).selected = true;
					} else {
						firstDayofWeekItemList.get(i -1).selected = false;
					}
				}

				firstDayofWeekListAdapter.notifyDataSetChanged();
				// The ListView observes only separatedListAdapter, so this notify is what redraws
				// the rows.
				separatedListAdapter.notifyDataSetChanged();
				flag=true;
				firstDayWeek = firstDayofWeekItemList.get(position - 1).text;
				// Weekly averages are rebuilt off the UI thread, one rebuild at a time, on every tap.
				// The Settings row is written only later, in finish().
				DatabaseTask databaseTask = new DatabaseTask();
				databaseTask.executeOnExecutor(android.os.AsyncTask.SERIAL_EXECUTOR);
			}
		});

		// A failure while reading the stored setting is only logged, leaving no row checked.
		try {
			setInitialData();
		} catch (Exception exception) {
			Log.e(TAG, "Error in set initial data : " + exception.getMessage());
		}
	}

	/**
	 * A stored FirstDayOfWeek of 0 maps to Sunday; any other value maps to Monday. The matching
	 * row is checked only when a Settings row exists, so with no row nothing is checked.
	 */
	private void setInitialData() {

		String firstDayOfWeek;
		SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = sqliteDatabase.rawQuery("Select * From Settings where UserId=" + Constants.USER_ID, null);
		cursor.moveToFirst();

		// getCount is tested first, so the column is never read from an empty cursor.
		if (cursor.getCount() != 0 && cursor.getInt
				(cursor.getColumnIndex("FirstDayOfWeek")) == 0) 
		{
			firstDayOfWeek = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sunday);
		} 
		else 
		{
			firstDayOfWeek = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.monday);

		}

		if(cursor.getCount() != 0 && cursor.moveToFirst())
		{


			for(int i=0;i<firstDayofWeekListAdapter.data.size();i++){
				if(firstDayofWeekListAdapter.data.get(i).text.equals(firstDayOfWeek)){
					firstDayofWeekItemList.get(i).selected = true;
					firstDayofWeekListAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
					break;
				}
			}

		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void prepereSectionList() {

		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_FirstDayOfWeek));
		firstDayofWeekItemList = getFirstDayofWeekList();
	}

	/**
	 * The order fixes the mapping used elsewhere: index 0 is Sunday, index 1 is Monday. Neither
	 * item starts selected.
	 */
	private ArrayList<ListItem> getFirstDayofWeekList() {

		ArrayList<ListItem> list = new ArrayList<ListItem>();

		ListItem item;
		item = new ListItem();

		item.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sunday);
		list.add(item);


		item = new ListItem();
		item.text = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.monday);
		list.add(item);


		return list;
	}

	/**
	 * Writes the chosen day into the user's Settings row and queues the row for synchronization
	 * only if the update changed at least one row. With no Settings row, nothing is written or
	 * queued.
	 */
	private void updateFirstDayofWeek(String firstDayWeekString) {

		int dataCount = 0;
		String source;
		SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = sqliteDatabase.rawQuery("Select * from Settings Where UserId=" + Constants.USER_ID, null);
		Date date = new Date();
		// Both formatters use one pattern for the same instant: UpdatedDate is written in the
		// device time zone, GlobalTime in UTC.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		SimpleDateFormat simpleDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		simpleDateFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		if (cursor != null && cursor.getCount() != 0 && cursor.moveToFirst()) {
			source = cursor.getString(cursor.getColumnIndex("Source"));
			// Keeps the stored Source from the first "SET" onward and puts the app type, version
			// and device id in front of it to form UpdatedSource.
			source = source.substring(source.indexOf("SET"), source.length());
			source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source;
			ContentValues contentValues = new ContentValues();
			// Stores 0 for Sunday and 1 otherwise, taken from the tapped day passed in.
			contentValues.put("FirstDayOfWeek", firstDayWeekString.equals(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sunday)) ? 0 : 1);
			contentValues.put("UpdatedDate", simpleDateFormat.format(date));
			contentValues.put("GlobalTime", simpleDateFormatter.format(date));
			contentValues.put("UpdatedSource", source);
			dataCount = sqliteDatabase.update("Settings", contentValues, "UserId=" + Constants.USER_ID, null);
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();

		if (dataCount > 0) {
			manageHistory();
		}
	}

	/**
	 * Re-reads the just-updated Settings row, turns it into a JSON string through
	 * CommonDataHelper, and inserts it into SynchronizationQueue tagged with the user id and the
	 * table name.
	 */
	private void manageHistory() {

		String UpdatedDate;
		SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = sqliteDatabase.rawQuery("Select * from Settings Where UserId=" + Constants.USER_ID, null);
		UpdatedDate = CommonDataHelper.getJSONString(this, cursor);
		ContentValues contentValues = new ContentValues();
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("TableName", "Settings");
		contentValues.put("RecordData", UpdatedDate);
		sqliteDatabase.insert("SynchronizationQueue", null, contentValues);
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Runs on the background executor. Sets the global FIRST_DAY_OF_WEEK (0 for Sunday, 1 for
	 * Monday) before the rebuilds, then for each helper deletes the user's weekly averages and
	 * inserts them again.
	 */
	private void recalculateWeeklyAverages() {
		if (firstDayWeek.equals(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.sunday))) {
			Constants.FIRST_DAY_OF_WEEK = 0;
		} else {
			Constants.FIRST_DAY_OF_WEEK = 1;
		}

		if (gewichtDataHelper != null) {
			gewichtDataHelper.deleteScaleWeeklyAverageOfUser(Constants.USER_ID);
			gewichtDataHelper.insertScaleWeeklyAverageOfUser(Constants.USER_ID);
		}

		if (blutDruckDataHelper != null) {
			blutDruckDataHelper.deleteBPWeeklyAverageOfUser(Constants.USER_ID);
			blutDruckDataHelper.insertBPWeeklyAverageOfUser(Constants.USER_ID);
		}

		if (glucoseDataHelper != null) {
			glucoseDataHelper.deleteGlucoseWeeklyAverageOfUser(Constants.USER_ID);
			glucoseDataHelper.insertGlucoseWeeklyAverageOfUser(Constants.USER_ID);
		}
	}

	/**
	 * Code after super.finish() still runs: the Settings write, the queue insert and the upload
	 * call happen here on the calling thread. IS_NEW_TASK is set on every finish, whether or not a
	 * day was tapped.
	 */
	public void finish() {
		super.finish();

		Constants.IS_NEW_TASK = true;

		if(flag){
			updateFirstDayofWeek(firstDayWeek);

			/*
			 * callSync if user is not guest
			 */
			if (!Constants.IS_GUEST && haveInternet()) {
				callSyncUploadRequest(Constants.activityContext);
			}
			// Cleared so a repeated finish() call does not write and sync again.
			flag=false;
		}
	}

	/**
	 * Any exception from the rebuild is caught and only logged, so the chosen day still gets
	 * written in finish().
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... objects) {
			try {
				recalculateWeeklyAverages();
			} catch (Exception exception) {
				Log.e(TAG, "DatabaseTask : " + exception.getMessage());
			}
			return null;
		}
	}

	/**
	 * Rows come from the four-argument getView, which is not ArrayAdapter's own getView and is
	 * reached only through SeparatedListAdapter; its section number is ignored. Reused views get
	 * their text and check state set again each time.
	 */
	private class ListAdapter extends ArrayAdapter<ListItem> {

		private LayoutInflater inflater;
		private List<ListItem> data;

		public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
			super(context, textViewResourceId, objects);
			data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int sectionNumber, int position, View convertView, ViewGroup parent) {

			ListItem listItem = this.data.get(position);
			TextView textView = null;
			CheckBox checkBox = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);
			}

			textView = convertView.findViewById(R.id.lblLanguageName);
			checkBox = convertView.findViewById(R.id.chkLanguage);
			textView.setText(listItem.text);
			checkBox.setChecked(listItem.selected);

			return convertView;
		}
	}

	/**
	 * Flattens sections into one list where each section takes its item count plus one position
	 * for its header. With the single two-item section here, getCount is 3: position 0 is the
	 * header, 1 is Sunday, 2 is Monday.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Returns an empty list for a header position, a two-element list of section index and
		 * item for an item row, and null past the end. Example: input 2 is below size 3, so it
		 * yields section 0 and the Monday item.
		 */
		public List<Object> getItem(int input) {
			int index = 0;
			for (Object section : sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (input == 0) {
					return new ArrayList<Object>();
				}

				if (input < size) {
					List<Object> tempList = new ArrayList<>();
					tempList.add(index);
					tempList.add(adapter.getItem(input - 1));
					return tempList;
				}

				input -= size;
				index++;
			}
			return null;
		}

		@Override
		public int getCount() {
			int total = 0;
			for (ListAdapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			int total = 1;
			for (ListAdapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Headers are type 0 and item types start at 1, so the ListView never offers a header
			// view for reuse in an item row; here positions 0, 1, 2 get types 0, 1, 1, and
			// positions past the end get -1.
			int type = 1;
			for (Object section : sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/**
		 * Header rows are not clickable, which keeps click positions at 1 or above.
		 */
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 0 of a section returns its header view; other positions lose one for the
			// header before reaching the section adapter, so position 2 becomes item 1.
			int sectionNumber = 0;
			for (Object section : sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return headers.getView(sectionNumber, convertView, parent);
				if (position < size)
					return adapter.getView(sectionNumber, (position - 1), convertView, parent);

				position -= size;
				sectionNumber++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
