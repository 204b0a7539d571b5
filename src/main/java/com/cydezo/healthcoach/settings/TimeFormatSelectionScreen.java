/*
 * Lists the time formats stored in LookupDetails for the current language under one header, checks
 * the one in use, and saves a new choice to the user's Settings row when the screen closes.
 * SeparatedListAdapter places a header row before the rows of ListAdapter, so every list position
 * is one more than the item's index in timeFormatItemList. A click only moves the checkmark and
 * records the value in timeFormat and flag. finish() then writes it, queues the updated row in
 * SynchronizationQueue and may request an upload.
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

/**
 * 
 * Used to select the time format
 * 
 */
public class TimeFormatSelectionScreen extends BaseActivity
{
	private SeparatedListAdapter adapter;
	private List<String> sectionList = new ArrayList<String>();
	/**
	 * Filled by prepereSectionList and then passed as the same list object to
	 * timeFormatListAdapter, so setting an item's selected field here shows up once the adapters
	 * are notified.
	 */
	private List<ListItem> timeFormatItemList = new ArrayList<ListItem>();
	private ListAdapter timeFormatListAdapter = null;
	private ListView listView = null;
	private String TAG = TimeFormatSelectionScreen.class.getSimpleName();

	private String timeFormat = null;
	/**
	 * Raised by any click, even one on the format already stored, and cleared once finish() saves,
	 * so a second finish() call writes nothing.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_setting_list);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("");
		actionBar.setDisplayShowHomeEnabled(false);

		// Prepare the section list
		prepereSectionList();

		// Create the ListAdapter
		timeFormatListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, timeFormatItemList);
		// Both adapters are built after prepereSectionList has replaced timeFormatItemList. Built
		// earlier, they would wrap the empty list the field started with.
		adapter = new SeparatedListAdapter(this);

		// Add all the section
		for (String section : sectionList)
		{
			adapter.addSection(section, timeFormatListAdapter);
		}

		// Initialize the listview
		listView = (ListView) findViewById(R.id.systemSettingListView);

		// Set the listview adapter
		listView.setAdapter(adapter);

		// Get clicked item value
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id)
			{
				// Select the clicked data item
				for (int i = 1; i <= timeFormatItemList.size(); i++)
				{
					// Position 0 is the header, so row i of the list sits at position i. For
					// example, clicking position 2 checks index 1 and unchecks every other row.
					if (position == i)
						timeFormatItemList.get(i - 1).selected = true;
					else
						timeFormatItemList.get(i - 1).selected = false;
				}

				// Notify all the adpater
				timeFormatListAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();

				// set flag
				flag = true;
				// Header rows are disabled and never reach this listener, so position is at least
				// 1 and position - 1 is a valid index.
				timeFormat = timeFormatItemList.get(position - 1).value;
			}
		});

		try
		{
			// A failure while reading Settings is only logged, and the screen still opens with the
			// checks set from Constants.TIME_FORMAT.
			setInitialData();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Error in set initial data : " + ex.getMessage());
		}
	}

	/**
	 * Used to set the old data on UI
	 * 
	 */
	private void setInitialData()
	{
		// Checks the row whose Value equals the TimeFormat column of the first Settings row for
		// the user, compared case-sensitively, and stops at the first match. It only ever sets
		// selected to true, so a row already checked by getTimeFormatList stays checked. With no
		// Settings row nothing changes.
		SQLiteDatabase sqliteDataBase = DatabaseManager.getInstance().openDatabase();
		// Select settings details
		String qry = "Select * From Settings where UserId=" + Constants.USER_ID;
		Cursor c = sqliteDataBase.rawQuery(qry, null);

		if (c.getCount() != 0)
		{
			if (c.moveToFirst())
			{
				List<ListItem> items = timeFormatListAdapter.data;
				for (int i = 0; i < items.size(); i++)
				{
					if (items.get(i).value.equals(c.getString(c.getColumnIndex("TimeFormat"))))
					{
						timeFormatItemList.get(i).selected = true;
						timeFormatListAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Used to prepare section list
	 * 
	 */
	private void prepereSectionList()
	{
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_TimeFormat));

		// Get time format data
		timeFormatItemList = getTimeFormatList();
	}

	/**
	 * Used to get time format list from database
	 * 
	 * @return List time format data list
	 */
	private ArrayList<ListItem> getTimeFormatList()
	{
		// Reads the rows of lookup master 5 whose Culture matches Constants.LANGUAGE ignoring
		// case, in Sequence order. Each becomes a ListItem labelled by DisplayText and identified
		// by Value.
		SQLiteDatabase sqliteDataBase = DatabaseManager.getInstance().openDatabase();

		ArrayList<ListItem> timeFormatData = new ArrayList<ListItem>();

		// Select the time format list from database
		String selection = "LookupMasterId=5 AND UPPER(Culture)=UPPER(?)";
		String[] selectionArgs = { String.valueOf(Constants.LANGUAGE) };
		String[] columns = { "Value", "DisplayText" };
		Cursor c = sqliteDataBase.query("LookupDetails", columns, selection, selectionArgs, null, null, "Sequence ASC");
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!(c.isAfterLast()))
			{
				ListItem listItem = new ListItem();
				listItem.text = c.getString(c.getColumnIndex("DisplayText"));

				String toTest = c.getString(c.getColumnIndex("Value"));

				// An item starts selected only when its Value equals Constants.TIME_FORMAT, ignoring
				// case. An empty lookup result leaves the list empty, so the screen shows only the
				// header.
				if (toTest.equalsIgnoreCase(Constants.TIME_FORMAT))
				{
					listItem.selected = true;
				}
				else
				{
					listItem.selected = false;
				}
				listItem.value = toTest;

				timeFormatData.add(listItem);
				c.moveToNext();
			}
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		return timeFormatData;
	}

	/**
	 * Class used to store list item data
	 * 
	 */
	private class ListItem
	{
		public String text;
		public String value;
		public boolean selected;
	}

	/**
	 * Class used to handle the list
	 * 
	 */
	private class ListAdapter extends ArrayAdapter<ListItem>
	{
		private List<ListItem> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int textViewResourceId, List<ListItem> data)
		{
			super(context, textViewResourceId, data);
			this.data = data;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Overloads rather than overrides ArrayAdapter.getView, adding a section argument.
		 * SeparatedListAdapter calls it with the position already shifted past the header. A
		 * recycled convertView keeps its layout and only gets its label and checkbox reset.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent)
		{
			// Get the data
			ListItem item = data.get(position);

			// Check the view
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);

			// Cast the UI
			TextView itemName = (TextView) convertView.findViewById(R.id.lblLanguageName);
			CheckBox itemSelected = (CheckBox) convertView.findViewById(R.id.chkLanguage);

			// Set the UI text
			itemName.setText(item.text);
			itemSelected.setChecked(item.selected);

			return convertView;
		}
	}

	/**
	 * Joins sections into one flat position range, in the insertion order kept by the
	 * LinkedHashMap. Each section is a header followed by one ListAdapter's rows, so a section of
	 * n rows spans n + 1 positions. Each position-based method here walks the sections the same
	 * way, subtracting each section's span until the position falls inside one.
	 */
	private class SeparatedListAdapter extends BaseAdapter
	{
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

		@Override
		public List<Object> getItem(int position)
		{
			// Gives an empty list for a header, [section number, row] for a row and null past the
			// end. With one section of 3 rows, position 0 gives [], 2 gives [0, row at index 1]
			// and 4 gives null.
			List<Object> pos = new ArrayList<Object>();
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return pos;
				if (position < size)
				{
					pos.add(sectionnum);
					pos.add(adapter.getItem(position - 1));
					return pos;
				}

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public int getCount()
		{
			// total together all sections, plus one for each section header
			int total = 0;
			for (ListAdapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount()
		{
			// assume that headers count as one, then total all sections
			int total = 1;
			for (ListAdapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Headers are type 0, and each section's row types are numbered after those of earlier
			// sections. A row in the first section is therefore 1 plus its adapter's type, which
			// is 0 by default for an ArrayAdapter, giving 1. Positions past the end give -1.
			int type = 1;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public boolean isEnabled(int position)
		{
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The same convertView goes to either adapter. Because ListView recycles views by
			// getItemViewType, a header view is only offered back for a header position.
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(sectionnum, position - 1, convertView, parent);

				// otherwise jump into next section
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
	 * Used to store the time format
	 * 
	 * @param value
	 *            - time format
	 */
	public void updateTimeFormat(String value)
	{
		// Writes value to the TimeFormat column of the user's Settings row, with new timestamps
		// and a rebuilt UpdatedSource. It then adds a sync queue entry only if a row was updated.
		// Constants.TIME_FORMAT is set either way.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("Select * from Settings Where UserId=" + Constants.USER_ID, null);
		int rowsAffected = 0;

		Date cal = new Date();
		// UpdatedDate and GlobalTime format the same instant with the same pattern. GlobalTime is
		// in UTC, while UpdatedDate uses the device's default time zone.
		SimpleDateFormat globalTimeFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		globalTimeFormate.setTimeZone(TimeZone.getTimeZone("UTC"));

		if (c.getCount() != 0)
		{
			if (c.moveToFirst())
			{
				String updatedSource = c.getString(c.getColumnIndex("Source"));
				// Keeps Source from its first "SET" onward and prefixes the app type, version and
				// device id constants. A Source of "abcSET1" keeps "SET1".
				updatedSource = updatedSource.substring(updatedSource.indexOf("SET"), updatedSource.length());
				updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + updatedSource;

				ContentValues contentValues = new ContentValues();
				contentValues.put("TimeFormat", value);
				contentValues.put("UpdatedDate",
						new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(cal));
				contentValues.put("GlobalTime", globalTimeFormate.format(cal));
				contentValues.put("UpdatedSource", updatedSource);

				rowsAffected = db.update("Settings", contentValues, "UserId=" + Constants.USER_ID, null);
			}
		}
		Constants.TIME_FORMAT = value;
		c.close();
		DatabaseManager.getInstance().closeDatabase();

		if (rowsAffected > 0)
		{
			manageHistory();
		}
	}

	/**
	 * Used to add history for settings table
	 * 
	 */
	private void manageHistory()
	{
		// Reads back the Settings row just updated, turns the cursor into JSON with
		// CommonDataHelper, and inserts it into SynchronizationQueue with the user id and the
		// table name.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;

		// get values from Settings table
		String query = "Select * from Settings Where UserId=" + Constants.USER_ID;
		cursor = db.rawQuery(query, null);
		String json = CommonDataHelper.getJSONString(this, cursor);

		// Insert values into synchronization queue
		ContentValues contentValues = new ContentValues();
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("TableName", "Settings");
		contentValues.put("RecordData", json);
		db.insert("SynchronizationQueue", null, contentValues);

		// Close the cursor
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	@Override
	public void finish()
	{
		super.finish();
		Constants.IS_NEW_TASK = true;

		if (flag)
		{
			// Saving happens only after a click. The upload request is skipped for guests or when
			// haveInternet() returns false, and isDateTimeFormatChange is set after any save.
			updateTimeFormat(timeFormat);
			if (!Constants.IS_GUEST && haveInternet())
			{
				callSyncUploadRequest(Constants.activityContext);
			}
			Constants.isDateTimeFormatChange = true;
			flag = false;
		}
	}
}
