/*
 * Lists the overview cards the user has hidden and lets one be tapped to show it again.
 * loadCategories reads the first stored card configuration, splits its entries into visible and
 * hidden lists sorted by "index", and shows the hidden titles in that same order. A list position
 * therefore maps directly to an entry of hiddenCategories. showCategory moves the tapped entry to
 * the end of the visible list, renumbers every entry (visible first, then hidden), and writes the
 * whole array back. Only after that does the click handler pop this fragment.
 */
package com.cydezo.healthcoach.overview;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.util.HFYAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The overview's hidden categories (cards removed from the overview by swiping them aside). Tapping
 * one puts it back on the overview, as the last card, and returns to the overview.
 * <p>
 * It works on the user's card configuration (DeviceClassConfiguration) in the form the overview
 * keeps it: a JSON array of {"name", "showDevice", "index"}, the visible cards numbered first and
 * the hidden ones after them, without the "none" entry.
 */
public class OverviewScreenHideCatagoryNew extends ListFragment {

    /**
     * Errors go to two places: the Android log under TAG and the app logger.
     */
    private static final String TAG = OverviewScreenHideCatagoryNew.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(OverviewScreenHideCatagoryNew.class);
    private static final String NONE = "none";

    private CommonDataHelper commonDataHelper = null;
    /**
     * Both lists are cleared and refilled on every loadCategories call; showCategory later changes
     * and renumbers the same JSONObject instances.
     */
    private final ArrayList<JSONObject> visibleCategories = new ArrayList<JSONObject>();
    private final ArrayList<JSONObject> hiddenCategories = new ArrayList<JSONObject>();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commonDataHelper = new CommonDataHelper(getActivity());
        // The title view belongs to the host activity, so it is looked up there. The instanceof
        // check also covers a layout without such a view, because it yields false for null.
        View toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
        if (toolbarTitle instanceof TextView) {
            ((TextView) toolbarTitle).setText(getString(R.string.overview_hidden_categories));
        }
        setEmptyText(getString(R.string.overview_no_hidden_categories));
        loadCategories();
    }

    /**
     * Reads the user's card configuration and lists the hidden cards.
     */
    private void loadCategories() {
        visibleCategories.clear();
        hiddenCategories.clear();
        // Only the first configuration string is read. An empty list or a null first entry leaves
        // both lists empty, and the empty text is shown.
        ArrayList<String> configurations = commonDataHelper.getUserDeviceConfigurations();
        if (configurations.size() > 0 && configurations.get(0) != null) {
            try {
                JSONArray categories = new JSONArray(configurations.get(0));
                for (int i = 0; i < categories.length(); i++) {
                    JSONObject category = categories.getJSONObject(i);
                    // getString throws when "name" is missing. Because the catch is outside the
                    // loop, that stops the loop, but the entries read so far are kept and still
                    // sorted and listed.
                    if (category.getString("name").equalsIgnoreCase(NONE)) {
                        continue;
                    }
                    // showDevice is compared as text, ignoring case. Any value other than "true"
                    // puts the card among the hidden ones.
                    if (category.getString("showDevice").equalsIgnoreCase("true")) {
                        visibleCategories.add(category);
                    } else {
                        hiddenCategories.add(category);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "loadCategories()", e);
                log.error(TAG + " loadCategories() USER_ID: " + Constants.USER_ID + " - " + e.getMessage());
            }
        }
        // optInt gives 0 when "index" is missing, so such cards sort first. Example: indexes 5 and
        // 2 give 5 - 2 = 3, which is positive, so the card with index 2 comes first.
        Comparator<JSONObject> byIndex = new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject first, JSONObject second) {
                return first.optInt("index") - second.optInt("index");
            }
        };
        // Collections.sort is stable, so cards with equal indexes keep their order from the stored
        // array.
        Collections.sort(visibleCategories, byIndex);
        Collections.sort(hiddenCategories, byIndex);

        // Titles are built in the order of hiddenCategories, which makes a row position equal to
        // the list index that showCategory removes.
        ArrayList<String> titles = new ArrayList<String>();
        for (JSONObject category : hiddenCategories) {
            titles.add(getCategoryTitle(category.optString("name")));
        }
        setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // The configuration is saved before the fragment is popped, so the overview finds the card
        // already visible. The cast requires the host activity to be an HFYAppCompatActivity.
        showCategory(position);
        ((HFYAppCompatActivity) getActivity()).popFrg();
    }

    /**
     * Makes the hidden card at position visible again as the last card, renumbers the cards
     * (visible ones first) and saves the configuration.
     */
    private void showCategory(int position) {
        try {
            JSONObject category = hiddenCategories.remove(position);
            category.put("showDevice", true);
            // The card is appended after the sorted visible cards, so it becomes the last one.
            visibleCategories.add(category);
            JSONArray configuration = new JSONArray();
            // Example: visible A (0) and B (1), hidden C (2) and D (3). Tapping D gives A 0, B 1,
            // D 2, C 3.
            int index = 0;
            for (JSONObject visible : visibleCategories) {
                visible.put("index", index++);
                configuration.put(visible);
            }
            for (JSONObject hidden : hiddenCategories) {
                hidden.put("index", index++);
                configuration.put(hidden);
            }
            // The whole renumbered array is written for the current user, replacing the stored
            // configuration.
            commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, configuration.toString());
        } catch (JSONException e) {
            // If a put throws, nothing is written, but the entry has already been taken out of
            // hiddenCategories in memory.
            Log.e(TAG, "showCategory()", e);
            log.error(TAG + " showCategory() - " + e.getMessage());
        }
    }

    /**
     * The title the overview card of the category carries.
     */
    private String getCategoryTitle(String name) {
        // Names are matched case-sensitively. A name not listed here is shown as stored.
        if (name.equals("Scale")) {
            return getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_scale);
        } else if (name.equals("BloodPressure")) {
            return getString(com.obbetia.connect.healthmanager.core.R.string.Btn_BP);
        } else if (name.equals("Activity")) {
            return getString(com.obbetia.connect.healthmanager.core.R.string.Btn_Activity);
        } else if (name.equals("Sleep")) {
            return getString(com.obbetia.connect.healthmanager.core.R.string.SleepDatalist_lblSleep);
        } else if (name.equals("PulseOximeter")) {
            return getString(com.obbetia.connect.healthmanager.core.R.string.DeviceSelection_Lbl_PO60);
        } else if (name.equals("Temperature")) {
            return getString(R.string.lblTempreture);
        } else if (name.equals("Water")) {
            return getString(R.string.lblWater);
        }
        return name;
    }
}
