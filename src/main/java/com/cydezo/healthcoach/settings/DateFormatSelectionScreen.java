/*
 * Shows a settings screen listing the date formats stored in the LookupDetails table for the
 * current language, with a single checkbox list under one header. The row saved for the user in
 * Settings is ticked on open, and tapping a row moves the tick and remembers its value. When the
 * screen closes, a changed choice is written back to Settings, queued in SynchronizationQueue and,
 * for signed-in users with a connection, uploaded. SeparatedListAdapter flattens each section into
 * a header row followed by its ListAdapter rows, so list positions are offset by one per section.
 */
package com.cydezo.healthcoach.settings;

import android.content.ContentValues;
import android.content.Context;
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
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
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

public class DateFormatSelectionScreen extends BaseActivity
{

	/**
	 * Wraps dateFormatListAdapter under the single header taken from sectionList, and is the
	 * adapter the ListView actually uses.
	 */
	private SeparatedListAdapter separatedListAdapter;
	private List<String> sectionList = new ArrayList<>();
	private List<ListItem> dateFormatItemList = new ArrayList<DateFormatSelectionScreen.ListItem>();
	private ListAdapter dateFormatListAdapter = null;

	private ListView listView = null;
	private String TAG = DateFormatSelectionScreen.class.getSimpleName();
	/**
	 * Value column of the tapped row; only used by finish() when flag is set.
	 */
	private String dateFormat = null;
	/**
	 * Set by a row tap and cleared in finish(), so the database is written only when the user
	 * picked something.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting_list);
		Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(myToolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);

		// Must run before the adapters are built, because it replaces both sectionList and
		// dateFormatItemList with fresh lists that the adapters then hold by reference.
		prepereItemList();
		dateFormatListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, dateFormatItemList);
		separatedListAdapter = new SeparatedListAdapter(this);
		for (String string : sectionList) {
			separatedListAdapter.addSection(string, dateFormatListAdapter);
		}

		listView = findViewById(R.id.systemSettingListView);
		listView.setAdapter(separatedListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
				// Flat position 0 is the header, so item i-1 sits at position i; e.g. with three
				// formats, tapping position 2 ticks item 1 and clears items 0 and 2. The header is
				// disabled via isEnabled, so index is never 0 here.
				for (int i = 1; i <= dateFormatItemList.size(); i++)
				{
					if (index == i)
					{
						dateFormatItemList.get(i - 1).selected = true;
					}
					else
					{
						dateFormatItemList.get(i - 1).selected = false;
					}
				}
				// Both adapters are notified because the checkbox state lives in the shared
				// ListItem objects while the ListView observes only the outer adapter.
				dateFormatListAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
				flag = true;
				dateFormat = dateFormatItemList.get(index - 1).value;
			}
		});

		// Any failure while reading the saved format is logged and the list is shown with the
		// ticks set by getDateFormatList.
		try
		{
			setInitialData();
		}
		catch (Exception e)
		{
			Log.e(TAG, "Error in set initial data : " + e.getMessage());
		}
	}

	/**
	 * Method to select checkbox which is selected and saved in database
	 */
	private void setInitialData()
	{
		// Only the first Settings row for Constants.USER_ID is read, and its DateFormat column is
		// compared with each item's value.
		String selectQuery = "Select * From Settings where UserId=" + Constants.USER_ID;
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor newCursor = sqLiteDatabase.rawQuery(selectQuery, null);
		if (newCursor != null && newCursor.getCount() != 0)
		{
			if (newCursor.moveToFirst())
			{
				// This is the same list object as dateFormatItemList, so ticking through either
				// index changes the row the adapter draws.
				final List<ListItem> itemList = dateFormatListAdapter.data;
				for (int i = 0; i < itemList.size(); i++)
				{
					if (itemList.get(i).value.equals(newCursor.getString(newCursor.getColumnIndex("DateFormat"))))
					{
						dateFormatItemList.get(i).selected = true;
						dateFormatListAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
						// Stops at the first matching value, so at most one extra row is ticked
						// here.
						break;
					}
				}
			}
		}
		newCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Method to prepare item list
	 */
	private void prepereItemList()
	{
		sectionList = new ArrayList<String>();
		// One header is added, so the list has exactly one section.
		sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_DateFormat));
		dateFormatItemList = getDateFormatList();
	}

	@Override
	public void finish() {
		// The save runs after super.finish(), so it happens as the activity closes, not on each
		// tap.
		super.finish();
		Constants.IS_NEW_TASK = true;
		if (flag) {
			updateDateFormat(dateFormat);
			if (!Constants.IS_GUEST && haveInternet())
			{callSyncUploadRequest(Constants.activityContext);
			}
			Constants.isDateTimeFormatChange = true;
			flag = false;
		}
	}

	/**
	 * Rows come from LookupDetails with LookupMasterId 4 and a Culture equal to Constants.LANGUAGE
	 * ignoring case, in Sequence order; none matching gives an empty list.
	 */
	private ArrayList<ListItem> getDateFormatList()
	{
		ArrayList<ListItem> dateFormatItemList = new ArrayList<ListItem>();
		String selectedLanguageValue = Constants.LANGUAGE;
		Cursor mDateFormatCursor = DatabaseManager.getInstance().openDatabase().query("LookupDetails",
				new String[]{"Value", "DisplayText"}, "LookupMasterId=4 " + "AND " + "UPPER(Culture)=UPPER('" + selectedLanguageValue + "')",
				null, null, null, "Sequence ASC");
		if (mDateFormatCursor.getCount() > 0)
		{
			mDateFormatCursor.moveToFirst();
			while (!mDateFormatCursor.isAfterLast())
			{
				ListItem mListItem = new ListItem();
				mListItem.text = mDateFormatCursor.getString(mDateFormatCursor.getColumnIndex("DisplayText"));
				String value = mDateFormatCursor.getString(mDateFormatCursor.getColumnIndex("Value"));
				// A row starts ticked when its Value equals Constants.LANGUAGE ignoring case;
				// setInitialData may tick another row afterwards.
				if (value.equalsIgnoreCase(selectedLanguageValue))
					mListItem.selected = true;
				else
					mListItem.selected = false;
				mListItem.value = value;
				dateFormatItemList.add(mListItem);
				mDateFormatCursor.moveToNext();
			}
		}
		mDateFormatCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return dateFormatItemList;
	}

	/*Update Date Format*/
	private void updateDateFormat(String currentDateFormat) {
		String currentSource = "";
		Date today = new Date();
		int rows = 0;
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		String queryS = "Select * from Settings Where UserId=" + Constants.USER_ID;
		Cursor newCursor = sqLiteDatabase.rawQuery(queryS, null);
		// This formatter is forced to UTC for GlobalTime, while UpdatedDate below uses the same
		// pattern in the device time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (newCursor != null && newCursor.getCount() != 0)
		{
			if (newCursor.moveToFirst())
			{
				currentSource = newCursor.getString(newCursor.getColumnIndex("Source"));
				// The new UpdatedSource keeps the stored Source from its first "SET" onward and
				// replaces everything before it with the app type/version and device id.
				currentSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
						+ currentSource.substring(currentSource.indexOf("SET"), currentSource.length());
				ContentValues updateMap = new ContentValues();
				updateMap.put("DateFormat", currentDateFormat);
				updateMap.put("UpdatedDate",
						new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",
								Locale.getDefault()).format(today));
				updateMap.put("GlobalTime", sdf.format(today));
				updateMap.put("UpdatedSource", currentSource);
				rows = sqLiteDatabase.update("Settings", updateMap, "UserId=" + Constants.USER_ID,
						null);
			}
		}
		Constants.DATE_FORMAT = currentDateFormat;
		newCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		if (rows > 0)
		{
			// Runs after the database was closed above, because manageHistory opens it again
			// itself.
			manageHistory();
		}
	}

	/*Managing History for synchronization*/
	private void manageHistory()
	{
		SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		String sQuery = "Select * from Settings Where UserId=" + Constants.USER_ID;
		Cursor newCursor = sqLiteDatabase.rawQuery(sQuery, null);
		// The whole Settings row for the user, as it stands after the update, is turned into JSON
		// by CommonDataHelper and stored as one queue entry.
		String jsonString = CommonDataHelper.getJSONString(this, newCursor);
		ContentValues historyMap = new ContentValues();
		historyMap.put("UserId", Integer.valueOf(Constants.USER_ID));
		historyMap.put("TableName", "Settings");
		historyMap.put("RecordData", jsonString);
		sqLiteDatabase.insert("SynchronizationQueue", null, historyMap);
		newCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Adapter to display the date format selection list
	 */
	private class ListAdapter extends ArrayAdapter<ListItem>
	{
		private List<ListItem> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int textViewResourceId, List<ListItem> list)
		{
			super(context, textViewResourceId, list);
			data = list;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Takes an extra section argument, which it ignores, and is called only from
		 * SeparatedListAdapter.getView; a recycled convertView is reused because view types keep
		 * header rows from being passed in here.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent)
		{
			ListItem item = data.get(position);
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);

			TextView text = (TextView) convertView.findViewById(R.id.lblLanguageName);
			CheckBox check = (CheckBox) convertView.findViewById(R.id.chkLanguage);
			text.setText(item.text);
			check.setChecked(item.selected);

			return convertView;
		}
	}

	/**
	 * Adapter for create section list
	 */
	private class SeparatedListAdapter extends BaseAdapter
	{
		/**
		 * LinkedHashMap keeps sections in insertion order, which every position walk below depends
		 * on; header order in headers must match it.
		 */
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context)
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter adapter)
		{
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Returns [sectionIndex, item] for an item row, an empty list for a header row and null
		 * for a position past the end; e.g. position 3 with three items gives [0, third item].
		 */
		public List<Object> getItem(int position)
		{
			List<Object> selectedList = new ArrayList<Object>();
			int i = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return selectedList;
				if (position < size)
				{
					selectedList.add(i);
					selectedList.add(adapter.getItem(position - 1));
					return selectedList;
				}

				position -= size;
				i++;
			}
			return null;
		}

		@Override
		public int getCount()
		{
			// Each section adds one header row plus its items, so three formats give a count of 4.
			int total = 0;
			for (ListAdapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount()
		{
			// Type 0 is reserved for headers, so each section's item types are shifted above it.
			int total = 1;
			for (ListAdapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Headers return 0 and item rows return 1 plus the inner adapter's type, keeping them
			// in separate recycling pools; -1 means the position is out of range.
			int type = 1;
			for (Object section : this.sections.keySet())
			{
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

		@Override
		public boolean isEnabled(int position)
		{
			// Makes header rows unclickable, which keeps the click listener's index at 1 or more.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Walks sections subtracting header-plus-items sizes until the position falls inside
			// one, then delegates to the header or item adapter.
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(sectionnum, position - 1, convertView, parent);

				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}
	}

	/**
	 * One selectable row: text is shown, value is what gets saved in Settings.DateFormat, and
	 * selected drives the checkbox.
	 */
	private class ListItem
	{
		public String text;
		public boolean selected;
		public String value;

	}

}
