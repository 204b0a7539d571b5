/*
 * Shows a sectioned settings menu for scale user management with one heading and two entries, user
 * preferences and user mapping. Tapping an entry opens Bf800UserSettings or Bf800UserAllocation
 * with mode 0 and the "From" value this activity received. onCreate fills the heading and item
 * lists, wraps the items in ListAdapter and hands them to SeparatedListAdapter, which merges
 * headings and items into one run of positions for the ListView. BleApi registration is tied to
 * onResume and onPause, and a Bf800DeviceDisconnected event closes the scale settings screens and
 * then this activity.
 */
package com.cydezo.healthcoach.scale;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.healthcoach.application.ApplicationMgmt;
import com.cydezo.util.BaseActivity;
import com.cydezo.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Bf800UserManagementList is created to display Scale User Settings & Mapping on List.
 */
public class Bf800UserManagementList extends BaseActivity {

	private BleApi mBleApi = null;

	/**
	 * List will contain Section Headings.
	 */
	private List<String> sectionList = new ArrayList<String>();

	/**
	 * List will contain items of corresponding Section Heading.
	 */
	private List<ListItem> userManagementListItem = new ArrayList<ListItem>();

	/**
	 * Adapter for simple list items and sections
	 */
	private ListAdapter userManagementListAdapter = null;

	/**
	 * Adapter for {@link ListAdapter}
	 */
	private SeparatedListAdapter separatedListAdapter = null;
	/**
	 * ListView
	 */
	private ListView userManagementListView = null;

	/**
	 * Taken from the "From" extra and passed on unchanged to whichever activity is started. It
	 * stays 0 when the intent has no extras.
	 */
	private int from = 0;

	
	private String TAG = Bf800UserManagementList.class.getSimpleName();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bf800_user_management_listview);
		displayToolbar(R.id.toolbar_sas80, com.obbetia.connect.healthmanager.core.R.color.white,
				R.id.toolbar_title, R.id.ivBack, R.color.toolbar_title_color,
				com.obbetia.connect.healthmanager.core.R.color.white, R.string.Settings_Device_SBF75, true, true, false);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt("From");
		}
		// If getInstance throws, mBleApi stays null and the error is only printed. The transfer
		// mode is then not set, and onResume and onPause skip registration.
		try {
			mBleApi = BleApi.getInstance(getApplicationContext());
			mBleApi.setScaleDataTransferMode(1);
		} catch (BleNotEnableException e) {
			e.printStackTrace();
		} catch (BleNotSupportedException e) {
			e.printStackTrace();
		}
		// Must run before the adapters are built. The loop below reads sectionList, and
		// ListAdapter is backed by userManagementListItem.
		prepereItemList();
		userManagementListAdapter = new ListAdapter(this, R.layout.list_item_new,
				userManagementListItem);

		separatedListAdapter = new SeparatedListAdapter(this);
		// Each heading gets the same item adapter. With the single heading from prepereItemList,
		// the list shows the heading followed by the two entries.
		for (String headerItem : sectionList) {
			separatedListAdapter.addSection(headerItem,
					userManagementListAdapter);
		}
		userManagementListView = (ListView) findViewById(R.id.list);
		userManagementListView.setAdapter(separatedListAdapter);
		userManagementListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// For a heading position getItem returns an empty list, so the size check
						// skips it. For an item it returns the section index and then the
						// ListItem. For example, position 2 gives section 0 and the user mapping
						// item.
						List<Object> listItems = (List<Object>) separatedListAdapter
								.getItem(position);
						if (listItems.size() > 0) {
							int section = (Integer) listItems.get(0);
							ListItem item = (ListItem) listItems.get(1);
							Log.d(TAG, "Section: " + section
									+ ", Position: " + position + ", Text: "
									+ item.text);
							// The choice is made by the item's displayed text, matched against the
							// same string resources that built the items.
							startSelectedActivity(item.text);
						}

					}
				});
		ApplicationMgmt.setBf800UserManagement(this);
	}

	/**
	 * Text that matches neither resource string starts nothing.
	 */
	private void startSelectedActivity(String itemText) {
		if (getResources().getString(
				com.obbetia.connect.healthmanager.core.R.string.ScaleUserManagement_UserPrefrenece).equals(itemText)) {
			Intent activity = new Intent(this, Bf800UserSettings.class);
			activity.putExtra("mode", 0);
			activity.putExtra("From", from);
			startActivity(activity);
			
		}
		else if(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.ScaleUserManagement_UserMapping).equals(itemText)){
			Intent activity = new Intent(this, Bf800UserAllocation.class);
			activity.putExtra("mode", 0);
			activity.putExtra("From", from);
			startActivity(activity);
		}

	}

	private void prepereItemList() {
		sectionList = new ArrayList<String>();
		sectionList.clear();
		sectionList.add(getResources().getString(
				com.obbetia.connect.healthmanager.core.R.string.ScaleUserManagement_Header));
		getUserManagementList();
	}

	private void getUserManagementList() {
		// Clear the old list.
		userManagementListItem.clear();
		// The order of adding sets the list positions: user preference is at 1 and user mapping at
		// 2, after the heading at 0.
		ListItem userPreference = new ListItem();
		userPreference.text = getResources().getString(
				com.obbetia.connect.healthmanager.core.R.string.ScaleUserManagement_UserPrefrenece);
		userManagementListItem.add(userPreference);

		ListItem userMapping = new ListItem();
		userMapping.text = getResources().getString(
				com.obbetia.connect.healthmanager.core.R.string.ScaleUserManagement_UserMapping);
		userManagementListItem.add(userMapping);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mBleApi != null) {
			// Registering here and unregistering in onPause means the disconnect handler is
			// subscribed only while this activity is resumed.
			mBleApi.registerForNotifications(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mBleApi != null) {
			mBleApi.unRegisterForNotifications(this);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Set on every finish, including the one triggered by a disconnect event.
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * BleApi Notification Handler will close current activity when scale is getting disconnected.
	 * @param event
	 */
	@Subscribe
	public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
		// Posting to the UI thread means finish and the closing of the settings screens run on the
		// main thread, whatever thread delivers the event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Close scale settings activity.
				ApplicationMgmt.closebf800SelectedScaleSettings();
				finish();
			}
		});
	}

	/**
	 * ListItem will be assigned to {@link ListAdapter}
	 */
	private class ListItem {
		public String text;
	}

	/**
	 * ViewHolder will be assigned to {@link ListAdapter}
	 */
	private class ViewHolder {
		public TextView txtListItem;
	}

	/**
	 * ListAdapter
	 */
	private class ListAdapter extends ArrayAdapter<ListItem> {

		private LayoutInflater inflater = null;
		private List<ListItem> data = null;

		public ListAdapter(Context context, int textViewResourceId,
				List<ListItem> listItems) {
			super(context, textViewResourceId, listItems);
			data = listItems;
			// Get the Layout Inflater from System.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The extra section parameter makes this an overload, not the ArrayAdapter override, and
		 * SeparatedListAdapter calls it directly. It inflates a new row on every call, ignores
		 * convertView, and stores the holder as the row's tag.
		 */
		public View getView(int section, int position, View convertView,
				ViewGroup parent) {
			// Get the list item at given position.
			ListItem listItem = data.get(position);

			// Creation of ViewHolder.
			ViewHolder viewHolder = new ViewHolder();

			// Inflate list item for position given.
			convertView = inflater.inflate(R.layout.list_item_new, null);
			viewHolder.txtListItem = (TextView) convertView
					.findViewById(R.id.txtItemTextNew);
			convertView.setTag(viewHolder);
			viewHolder.txtListItem.setText(listItem.text);

			return convertView;
		}
	}

	/**
	 * SeparatedListAdapter
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public static final int TYPE_SECTION_HEADER = 0;

		/**
		 * LinkedHashMap keeps the sections in the order they were added. Adding a duplicate
		 * heading replaces the map entry, but headers still gains a second row.
		 */
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();

		public final ArrayAdapter<String> headers;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public List<Object> getItem(int position) {

			List<Object> list = new ArrayList<Object>();
			int section = 0;

			for (Object sectionName : sections.keySet()) {

				ListAdapter adapter = sections.get(sectionName);
				int size = adapter.getCount() + 1;
				if (position == 0)
					return list;
				if (position < size) {
					list.add(section);
					list.add(adapter.getItem(position - 1));
					return list;
				}
				position -= size;
				section++;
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
			int type = 1;
			for (Object sectionName : sections.keySet()) {
				ListAdapter adapter = sections.get(sectionName);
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
		public boolean isEnabled(int position) {
			// Heading rows are disabled, so ListView does not treat them as clickable.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;

			for (Object sectionName : sections.keySet()) {

				ListAdapter adapter = sections.get(sectionName);
				int size = adapter.getCount() + 1;
				if (position == 0) {
					// The heading at the start of each section is drawn by the headers adapter,
					// using the section number as its index.
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					return adapter.getView(sectionnum, position - 1,
							convertView, parent);
				}
				position -= size;
				sectionnum++;

			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The id is simply the merged position, counting heading rows.
			return position;
		}
	}

}
