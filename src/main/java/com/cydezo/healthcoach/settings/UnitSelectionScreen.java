/*
 * Presents the unit systems from LookupDetails for the current language as a checklist under one
 * header, checks the one stored for the user, and saves any new pick to the Settings row on
 * closing. SeparatedListAdapter puts the header at position 0 ahead of ListAdapter's rows, so a
 * row's list position is its index in metricItemList plus one. Clicks change only the checkmarks,
 * metricFormat and flag. finish() performs the write, sets flags telling whether the unit changed,
 * queues the row in SynchronizationQueue and may start an upload.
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
 * Used to select the metric format
 * 
 * 
 */
public class UnitSelectionScreen extends BaseActivity
{
	private SeparatedListAdapter adapter;
	private List<String> sectionList = new ArrayList<String>();
	/**
	 * prepereSectionList replaces this list, and the same object then backs metricListAdapter.
	 * Changes to an item's selected field appear once the adapters are notified.
	 */
	private List<ListItem> metricItemList = new ArrayList<ListItem>();
	private ListAdapter metricListAdapter = null;
	private ListView listView = null;
	private String TAG = UnitSelectionScreen.class.getSimpleName();

	private String metricFormat = null;

	/**
	 * Set by every click, including one on the stored unit, and reset after finish() saves, so
	 * each raised flag leads to one write.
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
		metricListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, metricItemList);
		// Created only after prepereSectionList, so both adapters see the filled list instead of
		// the field's initial empty one.
		adapter = new SeparatedListAdapter(this);

		// Add all the section
		for (String section : sectionList)
		{
			adapter.addSection(section, metricListAdapter);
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
				for (int i = 1; i <= metricItemList.size(); i++)
				{
					// Row i is at position i because the header takes position 0. For example, a
					// click at position 1 checks index 0 and clears the rest.
					if (position == i)
						metricItemList.get(i - 1).selected = true;
					else
						metricItemList.get(i - 1).selected = false;
				}

				// Notify all the adpater
				metricListAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();

				// set flag
				flag = true;
				// position is never 0 here, since the header is disabled and gives no click, so
				// position - 1 indexes the clicked row.
				metricFormat = metricItemList.get(position - 1).value;
			}
		});
		try
		{
			// Errors reading the saved unit are logged and ignored, leaving the checks set from
			// Constants.METRIC_FORMAT.
			setInitialData();
		}
		catch (Exception ex)
		{
			Log.e(TAG, "Error in set initial data : " + ex.getMessage());
		}
	}

	/**
	 * Used to set the already set data to UI
	 * 
	 */
	private void setInitialData()
	{
		// Marks the row whose Value equals the MetricFormat column of the user's first Settings
		// row, compared case-sensitively, and stops at the first match. Rows are only ever set to
		// true here, so a row checked earlier from Constants.METRIC_FORMAT keeps its check. If no
		// Settings row exists, the list is left unchanged.
		SQLiteDatabase sqliteDataBase = DatabaseManager.getInstance().openDatabase();
		// Select settings details
		String qry = "Select * From Settings where UserId=" + Constants.USER_ID;
		Cursor c = sqliteDataBase.rawQuery(qry, null);

		if (c != null && c.getCount() != 0)
		{
			if (c.moveToFirst())
			{
				List<ListItem> items = metricListAdapter.data;
				for (int i = 0; i < items.size(); i++)
				{
					if (items.get(i).value.equals(c.getString(c.getColumnIndex("MetricFormat"))))
					{
						metricItemList.get(i).selected = true;
						metricListAdapter.notifyDataSetChanged();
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
		sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_UnitSelection));

		// Get metric data
		metricItemList = getUnitData();
	}

	/**
	 * Used to get unit list from database
	 * 
	 * @return List which holds the metric data list
	 */
	private ArrayList<ListItem> getUnitData()
	{
		// Builds one ListItem per LookupDetails row of master 6 whose Culture equals
		// Constants.LANGUAGE ignoring case, in Sequence order. DisplayText becomes the label and
		// Value the stored code.
		ArrayList<ListItem> metricData = new ArrayList<ListItem>();

		// Select the unit list from database
		String selection = "LookupMasterId=6 AND UPPER(Culture)=UPPER(?)";
		String[] selectionArgs = { String.valueOf(Constants.LANGUAGE) };
		String[] columns = { "Value", "DisplayText" };
		SQLiteDatabase sqliteDataBase = DatabaseManager.getInstance().openDatabase();
		Cursor c = sqliteDataBase.query("LookupDetails", columns, selection, selectionArgs, null, null, "Sequence ASC");
		if (c.getCount() > 0)
		{
			c.moveToFirst();
			while (!(c.isAfterLast()))
			{
				ListItem listItem = new ListItem();
				listItem.text = c.getString(c.getColumnIndex("DisplayText"));

				String toTest = c.getString(c.getColumnIndex("Value"));

				// An item starts selected only when its Value equals Constants.METRIC_FORMAT, ignoring
				// case. No matching lookup rows leave an empty list under the header.
				if (toTest.equalsIgnoreCase(Constants.METRIC_FORMAT))
				{
					listItem.selected = true;
				}
				else
				{
					listItem.selected = false;
				}
				listItem.value = toTest;

				metricData.add(listItem);
				c.moveToNext();
			}
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		return metricData;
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
		 * An overload with a leading section argument, not the ArrayAdapter.getView override;
		 * SeparatedListAdapter calls it with a header-adjusted position. A recycled convertView is
		 * reused, with only its label and checkbox refreshed from the item.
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
	 * Maps one flat position range onto sections kept in insertion order by the LinkedHashMap.
	 * Each section is a header row followed by its ListAdapter's rows, so a section of n rows
	 * covers n + 1 positions. getItem, getItemViewType and getView all locate a position by
	 * subtracting each section's span in turn.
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
			// Returns [] for a header, [section number, row] for a row and null beyond the last
			// row. For a section of 2 rows, position 1 gives [0, row at index 0] and position 3
			// gives null.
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
			// Header rows get type 0, and row types are numbered after the header type and the
			// types of earlier sections. A row of the only section returns 1 plus its adapter's
			// type, which is 0 by default, so 1. Out-of-range positions return -1.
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
			// Because headers are disabled, the click listener never receives position 0, which
			// its position - 1 relies on.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// The same convertView goes to either the header adapter or the row adapter. ListView
			// offers back only a view of the matching getItemViewType, so the two kinds are not
			// mixed.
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
	 * Used to store the unit format
	 * 
	 * @param metricValue
	 *            - The metric format
	 */
	public void updateMetricFormat(String metricValue)
	{
		// Stores metricValue as the user's MetricFormat with new timestamps and a rebuilt
		// UpdatedSource, and queues a sync entry only when the update changed a row.
		// Constants.METRIC_FORMAT is assigned whether or not a Settings row was found.
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("Select * from Settings Where UserId=" + Constants.USER_ID, null);
		int rowsAffected = 0;

		Date cal = new Date();
		// Both timestamps use one instant and one pattern: GlobalTime is in UTC and UpdatedDate is
		// in the device's default zone.
		SimpleDateFormat globalTimeFormate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
		globalTimeFormate.setTimeZone(TimeZone.getTimeZone("UTC"));

		if (c != null && c.getCount() != 0)
		{
			if (c.moveToFirst())
			{
				// This local hides the metricFormat field and holds the value stored before the
				// update.
				String metricFormat = c.getString(c.getColumnIndex("MetricFormat"));

				// Compares case-sensitively with the new value. A change sets isMetricUnit and
				// isActivityGraphNeedToUpdate to true, while choosing the unit already stored sets
				// both to false.
				if (!metricFormat.equals(metricValue))
				{
					Constants.isMetricUnit = true;
					Constants.isActivityGraphNeedToUpdate = true;
				}
				else
				{
					Constants.isMetricUnit = false;
					Constants.isActivityGraphNeedToUpdate = false;
				}

				String updatedSource = c.getString(c.getColumnIndex("Source"));
				// Everything before the first "SET" in Source is dropped and replaced by the app
				// type, version and device id constants. A Source of "xySET2" keeps "SET2".
				updatedSource = updatedSource.substring(updatedSource.indexOf("SET"), updatedSource.length());
				updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + updatedSource;

				ContentValues contentValues = new ContentValues();
				contentValues.put("MetricFormat", metricValue);
				contentValues.put("UpdatedDate",
						new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(cal));
				contentValues.put("GlobalTime", globalTimeFormate.format(cal));
				contentValues.put("UpdatedSource", updatedSource);

				rowsAffected = db.update("Settings", contentValues, "UserId=" + Constants.USER_ID, null);
			}
		}
		Constants.METRIC_FORMAT = metricValue;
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
		// Reloads the updated Settings row, converts the cursor to JSON through CommonDataHelper,
		// and adds it to SynchronizationQueue with the user id and table name.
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
		// IS_NEW_TASK is set on every close, whether or not a unit was picked.
		Constants.IS_NEW_TASK = true;

		if (flag)
		{
			// Only a click leads to a save. The upload request is skipped for guest users and when
			// haveInternet() is false.
			updateMetricFormat(metricFormat);
			if (!Constants.IS_GUEST && haveInternet())
			{
				callSyncUploadRequest(Constants.activityContext);
			}
			flag = false;
		}

	}
}
