package com.cydezo.healthcoach.overview;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.navigation.NavigationView;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.events.OverviewDataUpdateEvent;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;
import com.cydezo.healthcoach.widget.cs_swipable.SwipeHorizontalMenuLayout;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;

public class OverviewScreenNew extends Fragment {

    private final Logger log = LoggerFactory.getLogger(OverviewScreenNew.class);
    /**
     * Static, so the adapter and the filtered list are shared by every instance of this fragment.
     */
    private static DataListAdapter adapter;
    private static ArrayList<DeviceClassHFY> filteredListData;
    /**
     * Shared by every instance of this fragment and read by the update handler by position.
     */
    public static ArrayList<DeviceClassHFY> hiddenCategories;

    /**
     * Rebuilds the filtered list and rebinds the adapter on the UI thread, since RecyclerView
     * adapters may only be changed from the main thread. It does nothing while the fragment is
     * detached.
     */
    private void refreshView() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Failures while rebuilding are logged and swallowed, so a bad update cannot take
                // down the bus dispatch or the UI thread.
                try {
                    initializeLists();
                    // The adapter keeps its own copy of the list, so it must be handed the new
                    // list and notified after every rebuild.
                    adapter.setData(filteredListData);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    log.error(e.getMessage());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Otto bus handler. It can arrive on a non-UI thread, so list and adapter work is posted to
     * the activity's UI thread. hiddenCategories must be non-null before the first event arrives,
     * because the loop reads its size.
     */
    @Subscribe
    public void onOverviewDataUpdate(OverviewDataUpdateEvent event) {
        boolean update = false;
        int hdCategoryStausIndex = 0;
        // A settings change reformats values, so it forces a refresh even when no measurement data
        // changed.
        if (event.isSettingsUpdated()) {
            initDecimalFormatForActivity(false);
            update = true;
        }
        // For each data type flagged in the event, finds the hidden category with the matching
        // name and passes its position in hiddenCategories to hideDataStoreFilterData. The names
        // compared here are the same strings that getViewType uses.
        for (hdCategoryStausIndex = 0; hdCategoryStausIndex < hiddenCategories.size(); hdCategoryStausIndex++) {
            if (event.isTemperatureDataUpdated()) {
                // Uses a constant-first equals, so a null category name does not throw here.
                boolean btnStaus = "Temperature".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                }
            }
            System.out.println("hdCategoryStausIndex" + hdCategoryStausIndex);

            if (event.isBloodPressureDataUpdated()) {
                boolean btnStaus = "BloodPressure".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                }
            }

            if (event.isActivityDataUpdated()) {
                boolean btnStaus = "Activity".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                }
            }

            if (event.isScaleDataUpdated()) {
                boolean btnStaus = "Scale".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                }
            }

            if (event.isGlucoseDataUpdated()) {
            }

            if (event.isPulseDataUpdated()) {
                boolean btnStaus = "PulseOximeter".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                }
            }

            if (event.isSleepDataUpdated()) {
                boolean btnStaus = "Sleep".equals(hiddenCategories.get(hdCategoryStausIndex).getName());
                if (btnStaus) {
                    hideDataStoreFilterData(hdCategoryStausIndex);
                }
            }
        }
        // Any flagged data type forces a refresh. The temperature flag is not part of this list,
        // so a temperature-only event refreshes the view only when the settings flag is also set.
        update = event.isActivityDataUpdated() ? true : update;
        update = event.isBloodPressureDataUpdated() ? true : update;
        update = event.isGlucoseDataUpdated() ? true : update;
        update = event.isScaleDataUpdated() ? true : update;
        update = event.isSleepDataUpdated() ? true : update;
        update = event.isPulseDataUpdated() ? true : update;

        // Skips the refresh when the fragment is detached, because getActivity() is then null.
        if (update) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refreshView();
                    }
                });
            }
        }
    }


    /**
     * Describes one overview card. The int constants are the RecyclerView view types and must stay
     * equal to the values getViewType returns for each name, because onCreateViewHolder compares
     * against these constants.
     */
    private static class DeviceClassHFY implements Comparable<DeviceClassHFY> {
        public static final int WEIGHT = 0;
        public static final int BLOODPRESSURE = 1;
        public static final int BLOODGLUCOSE = 2;
        public static final int ACTIVITY = 3;
        public static final int SLEEP = 4;
        public static final int PULSE = 5;
        public static final int TEMPRETURE = 6;
        public static final int WATER = 7;

        public static final int NONE = 8;

        /**
         * index is the sort key used by compareTo, and showDevice is a flag carried with each
         * card.
         */
        private String name;
        private boolean showDevice;
        private int index;

        @Override
        public String toString() {
            return "DeviceClassHFY{" +
                    "name='" + name + '\'' +
                    ", showDevice=" + showDevice +
                    ", index=" + index +
                    '}';
        }

        public DeviceClassHFY(String name, boolean showDevice, int index) {
            this.name = name;
            this.showDevice = showDevice;
            this.index = index;
        }

        /**
         * Leaves name null, so setName must be called before getViewType.
         */
        public DeviceClassHFY() {

        }


        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isShowDevice() {
            return showDevice;
        }

        public void setShowDevice(boolean showDevice) {
            this.showDevice = showDevice;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * Maps the card name to its view type. The match is exact and case-sensitive, so "Scale"
         * gives 0 (WEIGHT) and "none" gives 8 (NONE). Any other name gives -1, which matches none
         * of the constants checked in onCreateViewHolder. The name must be set first, since equals
         * is called on it.
         */
        public int getViewType() {
            if (name.equals("Scale")) {
                return 0;
            } else if (name.equals("BloodPressure")) {
                return 1;
            } else if (name.equals("BloodGlucose")) {
                return 2;
            } else if (name.equals("Activity")) {
                return 3;
            } else if (name.equals("Sleep")) {
                return 4;
            } else if (name.equals("PulseOximeter")) {
                return 5;
            } else if (name.equals("Temperature")) {
                return 6;
            } else if (name.equals("Water")) {
                return 7;
            } else if (name.equals("none")) {
                return 8;
            } else {
                return -1;
            }
        }

        /*
         * Orders items by their index
         */
        @Override
        public int compareTo(DeviceClassHFY deviceClassHFY) {
            // Sorts ascending by index. For example, with index 2 against index 5 the result is 2
            // - 5 = -3, so the card with index 2 comes first.
            return (this.index - deviceClassHFY.index);
        }


    }

    /**
     * Colours the action bar, the status bar and the drawer header after the first card in the
     * list. An empty list leaves all colours unchanged. The host activity must be a TabbedActivity
     * with a navigation_view whose first header holds drawerRelative. Any failure, including a
     * wrong cast, is caught and printed here.
     */
    public void setStatusBarColor(ArrayList<DeviceClassHFY> filteredListData) throws Exception {
        try {
            // Only the first card decides the colour scheme.
            if (filteredListData.size() > 0) {
                if (filteredListData.get(0).getName().equals("PulseOximeter")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    // Window.setStatusBarColor exists only from API 21. The window must also draw
                    // the system bar backgrounds and must not have a translucent status bar,
                    // otherwise the colour is not shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    // Index 0 is the first header view of the navigation drawer.
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_pulse);
                } else if (filteredListData.get(0).getName().equals("Activity")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_activity)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_activity));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_activity);
                } else if (filteredListData.get(0).getName().equals("BloodPressure")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_bloodpressure)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_bloodpressure));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_bloodpressure);
                } else if (filteredListData.get(0).getName().equals("Scale")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_weight)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_weight));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_weight);
                } else if (filteredListData.get(0).getName().equals("Sleep")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_sleep)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_sleep));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_sleep);
                } else if (filteredListData.get(0).getName().equals("Temperature")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_temp));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_temp);
                } else if (filteredListData.get(0).getName().equals("Water")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_water)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_water));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_water);
                } else {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));
                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View hView = navigationView.getHeaderView(0);
                    RelativeLayout drawerRel = (RelativeLayout) hView.findViewById(R.id.drawerRelative);
                    drawerRel.setBackgroundResource(R.color.hfy_bloodpressure);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called by a card when the user starts dragging it, so the owner can hand the holder to an
     * item touch helper for reordering.
     */
    public interface OnStartDragListener {
        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /****
     * Adapter class for the overview list
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

        private ArrayList<DeviceClassHFY> data;
        private View cardView = null;
        private final OnStartDragListener mDragStartListener;
        private RelativeLayout addMesurementLayout;
        SwipeHorizontalMenuLayout itemView;

        /**
         * Copies the given list, so later changes to the caller's list appear only after setData.
         */
        public DataListAdapter(Context context, ArrayList<DeviceClassHFY> data, OnStartDragListener dragListener) {
            this.data = new ArrayList<>();
            this.data.addAll(data);
            mDragStartListener = dragListener;
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type comes from the card's name, not from its position.
            return data.get(position).getViewType();
        }

        public DeviceClassHFY getItem(int position) {
            return data.get(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // The weight card is the one named "Scale".
            if (viewType == DeviceClassHFY.WEIGHT) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_weight_main, parent, false);
                holder = new WeightViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.BLOODPRESSURE) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_bloodpressure_main, parent, false);
                holder = new BloodpressureViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.BLOODGLUCOSE) {

            } else if (viewType == DeviceClassHFY.ACTIVITY) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_activity_main, parent, false);
                holder = new ActivityViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.SLEEP) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_sleep_main, parent, false);
                holder = new SleepViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.PULSE) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_pulse_main, parent, false);
                holder = new PulseViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.TEMPRETURE) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_temperature_main, parent, false);
                holder = new TempretureViewHolder(cardView);
            } else if (viewType == DeviceClassHFY.WATER) {
                cardView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.recycler_list_item_water_main, parent, false);
                holder = new WaterViewHolder(cardView);
            }
            return holder;
        }


    }

}
