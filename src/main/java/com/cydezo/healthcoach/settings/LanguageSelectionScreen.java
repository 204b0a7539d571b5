/*
 * Shows a one-section list of languages read from the LookupDetails table, with the active one
 * checked. Tapping a row applies that locale at once and rebuilds the list, so the header and
 * language names appear in the new language. The choice is only written when the screen finishes:
 * the Settings row gets the new Language, a JSON copy of the row is queued in
 * SynchronizationQueue, and an upload is attempted for non-guest users with internet. The same
 * languagesItemList object backs both adapters, while language and flag carry the pending choice
 * from the click handler to finish.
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
import com.obbetia.connect.healthmanager.core.util.Utilities;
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
 * <p>
 * Provides activity for language selection.
 * </p>
 */
public class LanguageSelectionScreen extends BaseActivity {

    /**
     * Section header titles, one per section; this screen only ever fills one.
     */
    private List<String> sectionList = new ArrayList<>();
    /**
     * Language rows, cleared and refilled in place by prepereSectionList, so languageListAdapter,
     * which holds this same list, never has to be recreated.
     */
    private List<ListItem> languagesItemList = new ArrayList<>();
    private ListAdapter languageListAdapter = null;
    private SeparatedListAdapter separatedListAdapter;
    private ListView listView = null;
    private String TAG = LanguageSelectionScreen.class.getSimpleName();
    /**
     * Culture value of the last tapped row, null until a tap; getLanguageData uses it in place of
     * the stored language once set.
     */
    private String language = null;
    /**
     * Set by a tap and cleared in finish, so the choice is persisted at most once per tap
     * sequence.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_setting_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        // remove default logo
        actionBar.setDisplayShowHomeEnabled(false);

        prepereSectionList();
        // The row layout passed here is only the ArrayAdapter default; rows are actually built by
        // the four-argument getView overload.
        languageListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, languagesItemList);
        separatedListAdapter = new SeparatedListAdapter(this);
        for (String sectionName : sectionList) {
            separatedListAdapter.addSection(sectionName, languageListAdapter);
        }
        listView = findViewById(R.id.systemSettingListView);
        listView.setAdapter(separatedListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                // position 0 is the section header, so list items start at 1
                for (int i = 1; i <= languagesItemList.size(); i++) {
                    if (position == i) {
                        languagesItemList.get(i - 1).selected = true;
                    } else {
                        languagesItemList.get(i - 1).selected = false;
                    }
                }
                languageListAdapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
                flag = true;
                // position - 1 maps the list position to an item index only because there is a
                // single section whose header sits at 0; for example, position 3 picks
                // languagesItemList.get(2).
                language = languagesItemList.get(position - 1).value;
                updateLanguageList(language);
            }
        });
        // A failure to read the stored setting only leaves the rows as getLanguageData marked
        // them, instead of aborting the screen.
        try {
            setInitialData();
        } catch (Exception ex) {
            Log.e(TAG, "Error in set initial data : " + ex.getMessage());
        }
    }

    /**
     * Re-checks the row whose value equals the Language column of the user's Settings row,
     * compared case-sensitively, unlike the case-insensitive marking in getLanguageData. It
     * returns early when no Settings row exists and stops at the first match.
     */
    private void setInitialData() {
        String query = "Select * From Settings where UserId=" + Constants.USER_ID;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursorSettings = database.rawQuery(query, null);

        if (cursorSettings == null) {
            cursorSettings.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }

        if (cursorSettings.getCount() == 0) {
            cursorSettings.close();
            DatabaseManager.getInstance().closeDatabase();
            return;
        }

        if (cursorSettings.moveToFirst()) {
            List<ListItem> list = languageListAdapter.data;
            for (int i = 0; i < list.size(); i++) {
                ListItem item = list.get(i);
                String value = item.value;
                if (value.equals(cursorSettings.getString(cursorSettings.getColumnIndex("Language")))) {
                    languagesItemList.get(i).selected = true;
                    languageListAdapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
        cursorSettings.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    private void prepereSectionList() {
        sectionList.clear();
        sectionList.add(getResources().getString(com.obbetia.connect.healthmanager.core.R.string.Settings_lbl_Languages));
        languagesItemList.clear();
        languagesItemList.addAll(getLanguageData());
    }

    /**
     * Rows come back ordered by Sequence, with DisplayText in the current culture, so the same
     * languages show translated names after each switch. If no rows match, an empty list is
     * returned and the section shows only its header.
     */
    private ArrayList<ListItem> getLanguageData() {
        ArrayList<ListItem> data = new ArrayList<>();
        // The culture is the language just picked, else the user's stored language (a form such as
        // "de-DE", the form of the Culture and Value columns, which are compared case-insensitively).
        String currentCulture = language != null ? language : Constants.LANGUAGE;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"Value", "DisplayText"};
        String whereClause = "LookupMasterId=9 AND IsDeleted=0 AND UPPER(Culture)=UPPER(?)";
        Cursor cursor = db.query("LookupDetails", columns, whereClause, new String[]{currentCulture}, null, null, "Sequence ASC");
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ListItem item = new ListItem();
                item.text = cursor.getString(cursor.getColumnIndex("DisplayText"));
                String value = cursor.getString(cursor.getColumnIndex("Value"));
                // Marks the row for the current culture, so after a tap the rebuilt list checks
                // the tapped language again.
                if (value.equalsIgnoreCase(currentCulture)) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                item.value = value;
                data.add(item);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return data;
    }

    /**
     * Persists the chosen language for the current user and raises the refresh flags other screens
     * read. The queued history entry is written only when the update changed at least one row.
     */
    public void updateLanguage(String value) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from Settings Where UserId=" + Constants.USER_ID;
        Cursor cur = database.rawQuery(query, null);
        int recordUpdated = 0;

        Date currentDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The new UpdatedSource is the app type and version plus the device id, followed by the
        // old Source from "SET" onward. For example, an old Source of "xSET7" contributes "SET7".
        String deviceName = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
        // The single & means moveToFirst runs even when the count is zero; it just returns false
        // there.
        if (cur != null && cur.getCount() != 0 & cur.moveToFirst()) {
            String existingDeviceName = cur.getString(cur.getColumnIndex("Source"));
            // Source must contain "SET"; otherwise indexOf gives -1 and substring throws.
            existingDeviceName = existingDeviceName.substring(existingDeviceName.indexOf("SET"), existingDeviceName.length());
            deviceName += existingDeviceName;

            ContentValues updateValues = new ContentValues();
            updateValues.put("Language", value);
            // UpdatedDate uses the default time zone while GlobalTime below is UTC. In a UTC+1
            // zone, UpdatedDate reads one hour later than GlobalTime for the same instant.
            updateValues.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault()).format(currentDate));
            updateValues.put("GlobalTime", dateFormat.format(currentDate));
            updateValues.put("UpdatedSource", deviceName);
            recordUpdated = database.update("Settings", updateValues, "UserId=" + Constants.USER_ID, null);
        }

        // The in-memory language and the refresh flags below are set even when no Settings row
        // existed to update.
        Constants.LANGUAGE = value;

        Constants.IS_LANGUAGE = true;

        //for overview screen
        Constants.isOverviewScreenUpdate = true;

        //for gewicht screen
        Constants.isGewichtDataFragmentUpdate = true;

        //for glucose screen
        Constants.isGlucoseDataFragmentUpdate = true;

        //for blutdruck screen
        Constants.isBlutDruckDataFragmentUpdate = true;

        //for medication screen
        Constants.isMedicationDataActivityUpdate = true;

        //for Activity Screen
        Constants.isActivityDataFragmentUpdate = true;
        Constants.isActivityGraphNeedToUpdate = true;

        //for sleep screen
        Constants.isSleepDataFragmentUpdate = true;
        Constants.isSleepTimelineGraphNeedToUpdate = true;

        cur.close();
        DatabaseManager.getInstance().closeDatabase();
        if (recordUpdated > 0) {
            manageHistory();
        }
    }

    /**
     * Must run after the update in updateLanguage so the JSON snapshot of the Settings row already
     * holds the new language.
     */
    private void manageHistory() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String query = "Select * from Settings Where UserId=" + Constants.USER_ID;
        Cursor cursorSettings = database.rawQuery(query, null);
        String jsonData = CommonDataHelper.getJSONString(this, cursorSettings);
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("TableName", "Settings");
        values.put("RecordData", jsonData);
        database.insert("SynchronizationQueue", null, values);
        cursorSettings.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * After setLocale, prepereSectionList re-reads the header string and language names in the new
     * locale. A fresh SeparatedListAdapter is then built so the changed header text is picked up.
     */
    private void updateLanguageList(String cultureName) {
        Utilities.setLocale(cultureName, this);
        prepereSectionList();

        // Detaching the old adapter first makes the ListView drop its rows before the new adapter
        // is attached.
        listView.setAdapter(null);
        separatedListAdapter = new SeparatedListAdapter(this);
        for (String sectionName : sectionList) {
            separatedListAdapter.addSection(sectionName, languageListAdapter);
        }
        listView.setAdapter(separatedListAdapter);
    }

    @Override
    public void finish() {
        // Even with no pending choice, IS_NEW_TASK is set on every finish.
        super.finish();
        Constants.IS_NEW_TASK = true;
        if (flag) {
            updateLanguage(language);
            if (!Constants.IS_GUEST) {
                boolean isInternet = haveInternet();
                if (isInternet) {
                    callSyncUploadRequest(Constants.activityContext);
                }
            }
            // Cleared after persisting so a repeated finish call does not update or queue the
            // change again.
            flag = false;
        }
    }

    /**
     * Flattens sections into one position space: each section takes one header position followed
     * by its item count. Section names must be unique, because headers appends every name while
     * the map keeps only one entry per name, which would misalign header indexes.
     */
    private class SeparatedListAdapter extends BaseAdapter {
        public static final int TYPE_SECTION_HEADER = 0;
        public final ArrayAdapter<String> headers;
        /**
         * LinkedHashMap keeps insertion order, so the n-th key lines up with the n-th entry in
         * headers.
         */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<>();

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<>(context, R.layout.list_header);
        }

        public void addSection(String section, ListAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        /**
         * Returns [section number, item] for an item row, an empty list for any header row and
         * null past the end. For one section of three items, position 2 gives [0, item 1].
         */
        public List<Object> getItem(int position) {
            List<Object> object = new ArrayList<>();
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0) return object;
                if (position < size) {
                    object.add(sectionnum);
                    position--;
                    object.add(adapter.getItem(position));
                    return object;
                }
                position -= size;
                sectionnum++;
            }
            return null;
        }

        @Override
        public int getCount() {
            // total together all sections, plus one for each section header
            int total = 0;
            // For example, one section of three languages gives 4 positions.
            for (ListAdapter adapter : this.sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        @Override
        public int getViewTypeCount() {
            // assume that headers count as one, then total all sections
            int total = 1;
            // With ArrayAdapter's default of one type per section, a single section yields 2
            // types: headers and language rows.
            for (ListAdapter adapter : this.sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        /**
         * Header rows return 0, and item types are offset by the types of earlier sections.
         * Because headers and rows have distinct types, ListView never hands a header view as
         * convertView to a row, or the reverse.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 1;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) return TYPE_SECTION_HEADER;
                if (position < size) return type + adapter.getItemViewType(position - 1);

                position -= size;
                type += adapter.getViewTypeCount();
            }
            // Positions past the end return -1, the value ListView treats as a type to ignore.
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disabling header rows keeps taps on them from reaching onItemClick, which relies on
            // position 0 never arriving.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0)
                    return headers.getView(sectionnum, convertView, parent);
                if (position < size)
                    return adapter.getView(sectionnum, (--position), convertView, parent);
                position -= size;
                sectionnum++;
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the flat position as the id, because items carry no id of their own.
            return position;
        }
    }

    private class ListAdapter extends ArrayAdapter<ListItem> {

        /**
         * Same list object as languagesItemList, so in-place refills are visible here without
         * re-adding items.
         */
        private List<ListItem> data;
        private LayoutInflater inflater;

        public ListAdapter(Context context, int textViewResourceId,
                           List<ListItem> data) {
            super(context, textViewResourceId, data);

            this.data = data;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Reuses convertView when given, otherwise inflates without a parent. The checkbox always
         * mirrors ListItem.selected, so selection lives in the items, not in the views.
         */
        public View getView(int position, int posSection, View convertView,
                            ViewGroup parent) {

            final ListItem item = data.get(posSection);
            final View rowView;
            if (convertView == null) {
                rowView = inflater.inflate(R.layout.list_item_new_checkbox, null);
            } else {
                rowView = convertView;
            }

            TextView textView = rowView.findViewById(R.id.lblLanguageName);
            CheckBox chk = rowView.findViewById(R.id.chkLanguage);
            textView.setText(item.text);
            chk.setChecked(item.selected);
            return rowView;
        }
    }

    /**
     * text is the shown name, selected drives the checkbox, and value is the culture string stored
     * in Settings.Language.
     */
    private class ListItem {

        public String text;
        public boolean selected;
        public String value;
    }
}
