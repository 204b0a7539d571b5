package com.cydezo.healthcoach.overview;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.core.controls.OnAS80NormalDurationTimePicker;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.controls.OnTimeSetListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.google.android.material.navigation.NavigationView;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.helper.ItemTouchHelperAdapter;
import com.cydezo.healthcoach.helper.ItemTouchHelperViewHolder;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.util.BleApi;
import com.cydezo.util.HFYAppCompatActivity;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Overview fragment whose adapter has one view holder per category. The static fields below are
 * shared by every instance and by the nested static dialog class, which cannot reach instance
 * fields. They outlive any single fragment and must be set before the dialog touches them.
 */
public class OverviewScreenNew extends Fragment {

    private Typeface rRobotoTypeFace;
    private Typeface mDigitalTypeFace;
    /**
     * Static view reference. It stays reachable after the fragment's view is destroyed, until it
     * is reassigned.
     */
    public static CardView cvAddDeviceView;
    /**
     * Static, but it holds a reference to the fragment instance that created it. The dialog's
     * addcatagory calls it, so it has to be assigned before that code runs.
     */
    private static DataListAdapter adapter;
    public static boolean isDeviceCetegorieListOpen;
    private static ArrayList<DeviceClassHFY> filteredListData;
    public static ArrayList<DeviceClassHFY> hiddenCategories;

    /**
     * Shared handle that onClick uses to dismiss the dialog. A null value is tolerated there.
     */
    public static DialogFragment dialogaddcatagory;

    /**
     * Inner (non-static) adapter, so every holder it creates reads the enclosing fragment's
     * typefaces and resources. It must be created by an attached OverviewScreenNew.
     */
    private class DataListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
            implements ItemTouchHelperAdapter {

        /**
         * Holder for an activity row. Every findViewById result that is dereferenced below must
         * exist in the row layout, or the constructor throws NullPointerException.
         */
        private class ActivityViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            private RelativeLayout removeDeviceClass;
            public TextView lblActivity = null;
            public TextView lblActivitytv = null;
            public TextView lblActivityMeasurementDate = null;
            public TextView lblActivityData = null;
            public TextView lblMetricData = null;
            public TextView lblActivitySteps = null;
            public TextView lblMatricSteps = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private View btOpen;
            private final View view;
            private final TextView activitylbl;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            private RelativeLayout addMesurementLayout;

            public ActivityViewHolder(View view) {
                super(view);
                lblActivity = (TextView) view.findViewById(R.id.tvActivity);
                lblActivitytv = (TextView) view.findViewById(R.id.activity);
                lblActivityMeasurementDate = (TextView) view.findViewById(R.id.tvActivityMeasurementDate);
                this.view = view.findViewById(R.id.view);
                lblActivityData = (TextView) view.findViewById(R.id.tvActivityData);
                lblMatricSteps = (TextView) view.findViewById(R.id.tvKm);
                activitylbl = (TextView) view.findViewById(R.id.activitylbl);
                lblMetricData = (TextView) view.findViewById(R.id.metrix);
                // The typefaces are read when the holder is built. Rows bound before the fragment
                // assigns them keep whatever was set then. A null typeface gives the default font.
                lblMetricData.setTypeface(mDigitalTypeFace);
                lblActivityData.setTypeface(mDigitalTypeFace);
                lblMatricSteps.setTypeface(mDigitalTypeFace);
                lblActivitytv.setTypeface(rRobotoTypeFace);
                lblActivitySteps = (TextView) view.findViewById(R.id.tvSteps);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_activity_menu);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
                // This replaces the background set a few lines above with the resolved colour
                // value. Fragment.getResources() throws IllegalStateException when the fragment is
                // not attached to a context.
                removeDeviceClass.setBackgroundColor(getResources().getColor(R.color.hfy_activity_menu));
            }

            /**
             * Drag selection and release leave the row's appearance unchanged. The same holds for
             * every holder below.
             */
            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

        /**
         * Holder for a blood pressure row. Only the systolic and diastolic values use the digital
         * typeface. The unit labels keep the layout's font.
         */
        private class BloodpressureViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView lblBloodpressure = null;
            public TextView lblBloodpressuretv = null;
            public TextView lblBloodpressureMeasurementDateTime = null;
            public TextView lblBloodpressureMeasurementTime = null;
            public TextView lblSys = null;
            public TextView lblBloodpressureDataSys = null;
            public TextView lblBloodpressureDataUnitSys = null;
            public TextView lblDia = null;
            public TextView lblBloodpressureDataDia = null;
            public TextView lblBloodpressureDataUnitDia = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private View btOpen;
            private RelativeLayout removeDeviceClass;
            private final TextView bplbl;
            private final View viewbp;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            private RelativeLayout addMesurementLayout;

            public BloodpressureViewHolder(View view) {
                super(view);
                lblBloodpressure = (TextView) view.findViewById(R.id.tvBloodPressure);
                lblBloodpressuretv = (TextView) view.findViewById(R.id.bloodpressure);
                lblBloodpressureMeasurementDateTime = (TextView) view.findViewById(R.id.tvBloodPressureMeasurementDateTime);
                lblBloodpressureMeasurementTime = (TextView) view.findViewById(R.id.tvBloodPressureMeasurementTime);
                lblSys = (TextView) view.findViewById(R.id.tvSys);
                bplbl = (TextView) view.findViewById(R.id.bplbl);
                lblBloodpressureDataSys = (TextView) view.findViewById(R.id.tvBloodPressureDataSys);
                lblBloodpressureDataSys.setTypeface(mDigitalTypeFace);
                lblBloodpressureDataUnitSys = (TextView) view.findViewById(R.id.tvBloodPressureDataUnitSys);
                lblDia = (TextView) view.findViewById(R.id.tvDia);
                lblBloodpressureDataDia = (TextView) view.findViewById(R.id.tvBloodPressureDataDia);
                lblBloodpressureDataDia.setTypeface(mDigitalTypeFace);
                viewbp = view.findViewById(R.id.view);
                lblBloodpressuretv.setTypeface(rRobotoTypeFace);
                lblBloodpressureDataUnitDia = (TextView) view.findViewById(R.id.tvBloodPressureDataUnitDia);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                // Each category tints its removeDeviceClass area with its own menu colour, so the
                // colour identifies the row type.
                removeDeviceClass.setBackgroundResource(R.color.hfy_bloodpressure_menu);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

        /**
         * Holder for a weight row. It is public, unlike the other holders, so it can be named
         * outside the adapter.
         */
        public class WeightViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView lblWeight = null;
            public TextView lblWeighttv = null;
            public TextView lblWeightMeasurementDateTime = null;
            public TextView lblWeightMeasurementTime = null;
            public TextView lblWeightData = null;

            public TextView lblWeightDataUnit = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private View btOpen;
            private View btshow;
            private RelativeLayout removeDeviceClass;
            private final TextView weightlbl;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            private RelativeLayout addMesurementLayout;

            public WeightViewHolder(View view) {
                super(view);
                lblWeight = (TextView) view.findViewById(R.id.tvWeight);
                lblWeighttv = (TextView) view.findViewById(R.id.weighttv);
                lblWeightMeasurementDateTime = (TextView) view.findViewById(R.id.tvWeightMeasurementDateTime);
                lblWeightMeasurementTime = (TextView) view.findViewById(R.id.tvWeightMeasurementTime);
                lblWeightData = (TextView) view.findViewById(R.id.tvWeightData);
                lblWeightData.setTypeface(mDigitalTypeFace);
                weightlbl = (TextView) view.findViewById(R.id.weightlbl);
                lblWeighttv.setTypeface(rRobotoTypeFace);
                lblWeightDataUnit = (TextView) view.findViewById(R.id.tvWeightDataUnit);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_scale_menu);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

        /**
         * Holder for a sleep row. Only the main sleep value uses the digital typeface. The minute
         * and total labels keep the layout's font.
         */
        private class SleepViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
            public TextView tvSleepDataMin;
            public TextView tvTotalSleepMin;
            public TextView lblSleep = null;
            public TextView lblSleeptv = null;
            public TextView lblSleepMeasurementDate = null;
            public TextView lblSleepData = null;
            private final TextView sleeplbl;
            public TextView lblTotalSleep = null;
            public LinearLayout rootLayout = null;
            public ImageView ivModule = null;
            private RelativeLayout removeDeviceClass;
            private RelativeLayout addMesurementLayout;
            private View btOpen;

            public RelativeLayout getRemoveDeviceClass() {
                return removeDeviceClass;
            }

            public SleepViewHolder(View view) {
                super(view);
                tvSleepDataMin = null;
                tvTotalSleepMin = null;
                lblSleep = (TextView) view.findViewById(R.id.tvSleep);
                lblSleeptv = (TextView) view.findViewById(R.id.sleeptv);
                lblSleepMeasurementDate = (TextView) view.findViewById(R.id.tvSleepMeasurementDate);
                sleeplbl = (TextView) view.findViewById(R.id.sleeplbl);
                lblSleepData = (TextView) view.findViewById(R.id.tvSleepData);
                tvSleepDataMin = (TextView) view.findViewById(R.id.tvSleepDataMin);
                lblSleepData.setTypeface(mDigitalTypeFace);
                lblSleeptv.setTypeface(rRobotoTypeFace);
                lblTotalSleep = (TextView) view.findViewById(R.id.tvTotalSleep);
                tvTotalSleepMin = (TextView) view.findViewById(R.id.tvTotalSleepMin);
                ivModule = (ImageView) view.findViewById(R.id.imageViewModule);
                rootLayout = (LinearLayout) view.findViewById(R.id.rootLayout);
                removeDeviceClass = (RelativeLayout) view.findViewById(R.id.removeDeviceClass);
                removeDeviceClass.setBackgroundResource(R.color.hfy_sleep_menu);
            }

            @Override
            public void onItemSelected() {
            }

            @Override
            public void onItemClear() {
            }
        }

    }

    private BleApi mBleApi;

    /**
     * Dialog offering "hide category" and "add device". It is a static nested class so the
     * FragmentManager can recreate it through its no-argument constructor. For that reason it only
     * reads the outer class's static fields.
     */
    public static class Overview_Add_Device_Catagory extends DialogFragment implements View.OnClickListener,
            OnDateSetListener, OnDateCancelListener, OnTimeSetListener, OnAS80NormalDurationTimePicker {
        private TextView tvCatagory = null;
        private TextView add_device = null;
        private TextView tvCancel = null;
        private ScrollView scrollView;
        private FragmentTransaction fragmentTransaction;
        private SharedPreferences deviceClassSharedPreferences;
        /**
         * This field is never assigned in this class, so each use below is guarded by a null
         * check.
         */
        private BleApi mBleApi = null;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With a non-null container, this two-argument inflate attaches the layout to
            // container and returns container instead of the layout root.
            View view = inflater.inflate(R.layout.overview_add_device_catagory, container);
            return view;
        }

        /**
         * The title goes into the arguments Bundle under "title", so it survives when the dialog
         * is recreated.
         */
        static Overview_Add_Device_Catagory newInstance(String title) {
            Overview_Add_Device_Catagory frag = new Overview_Add_Device_Catagory();
            Bundle args = new Bundle();
            args.putString("title", title);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // A transparent window background leaves only the inflated layout's own background
                // visible around the content.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The locale is applied to the application context before the views are looked up and
            // wired.
            com.cydezo.util.Utilities.setLocale(Constants.LANGUAGE, getActivity().getApplicationContext());
            scrollView = (ScrollView) view.findViewById(R.id.scrollViewActivityUpdate);
            // Always starts the dialog scrolled to the top, even when it is restored with an
            // earlier scroll position.
            scrollView.smoothScrollTo(0, 0);

            tvCatagory = (TextView) view.findViewById(R.id.tvCatagory);
            add_device = (TextView) view.findViewById(R.id.add_device);
            tvCancel = (TextView) view.findViewById(R.id.tvCancel);

            tvCatagory.setOnClickListener(this);
            add_device.setOnClickListener(this);
            tvCancel.setOnClickListener(this);

            getArguments();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Results are looked at only for request codes 1009 and 1010, and only on RESULT_OK.
            // Every other code is ignored.
            switch (requestCode) {
                case 1009:
                    if (resultCode == Activity.RESULT_OK) {
                        data.getExtras();
                    }
                    break;
                case 1010:
                    if (resultCode == Activity.RESULT_OK) {
                        data.getExtras();
                    }
                    break;
                default:
                    break;

            }

        }

        @Override
        public void onDateCancel() {

        }

        @Override
        public void onDateSet(int year, int month, int day) {

        }


        /**
         * Both navigation cases dismiss the shared static dialog before pushing the next screen.
         * They also set the scale transfer mode to 0 when a BleApi is present. The host activity
         * must be an HFYAppCompatActivity, or the cast throws ClassCastException.
         */
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tvCatagory:
                    if (dialogaddcatagory != null) {
                        dialogaddcatagory.dismiss();
                    }
                    OverviewScreenHideCatagoryNew overviewScreenHideCatagory = new OverviewScreenHideCatagoryNew();
                    if (mBleApi != null)
                        mBleApi.setScaleDataTransferMode(0);

                    ((HFYAppCompatActivity) getActivity()).pushFrg(overviewScreenHideCatagory);
                    break;
                case R.id.add_device:
                    if (dialogaddcatagory != null) {
                        dialogaddcatagory.dismiss();
                    }
                    MyDevicesFragment myDevicesFragment = new MyDevicesFragment();
                    if (mBleApi != null)
                        mBleApi.setScaleDataTransferMode(0);
                    ((HFYAppCompatActivity) getActivity()).pushFrg(myDevicesFragment);
                    // The static flag is raised only on the add-device path and only after the
                    // push. Code that reads it later can tell that MyDevicesFragment was opened
                    // from this dialog.
                    Constants.isCommingFromDailog = true;
                    break;
                case R.id.tvCancel:
                    // Cancel dismisses this instance's own dialog. The other two cases go through
                    // the static dialogaddcatagory reference, which may point to a different
                    // instance.
                    getDialog().dismiss();
                    break;
            }
        }


        @Override
        public void onTimeSet(int hour, int minute) {

        }

        @Override
        public void onTimeSet(int hour, int minute, boolean flag) {


        }

        /**
         * Order matters here. Both lists are sorted first, so setStatusBarColor colours the bars
         * after whichever hidden category sorts first. DeviceClassHFY must therefore be
         * Comparable. The dialog is dismissed before the adapter is switched to hiddenCategories.
         * hiddenCategories, filteredListData, cvAddDeviceView and adapter must all be non-null, or
         * this throws.
         */
        private void addcatagory() {

            Log.d("hiddenCategories", "size" + hiddenCategories.size());
            Log.d("hiddenCategories", "size" + hiddenCategories.toString());
            cvAddDeviceView.setVisibility(View.GONE);
            {
                // Collections.sort uses the element's compareTo and keeps equal elements in their
                // current order.
                Collections.sort(filteredListData);
                Collections.sort(hiddenCategories);
                adapter.notifyDataSetChanged();

                isDeviceCetegorieListOpen = true;
                setStatusBarColor(hiddenCategories);
                getDialog().dismiss();
                // From here on the adapter shows the hidden categories rather than the filtered
                // list. isDeviceCetegorieListOpen records that switch.
                adapter.setData(hiddenCategories);
                adapter.notifyDataSetChanged();
                // Every branch makes the same notify call, so one full rebind is requested per
                // hidden category.
                for (int i = 0; i < hiddenCategories.size(); i++) {
                    if (!hiddenCategories.get(i).isShowDevice()) {
                        adapter.notifyDataSetChanged();

                    } else {
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        }

        /**
         * Recolours the action bar, the status bar and the drawer header from the name of the
         * first list entry. An empty list leaves all three unchanged. Names are matched exactly
         * and case-sensitively. Any name not listed takes the pulse colour for the action bar and
         * status bar. The host must be a TabbedActivity with R.id.navigation_view whose first
         * header contains R.id.drawerRelative. Otherwise a cast or null dereference throws.
         */
        public void setStatusBarColor(ArrayList<DeviceClassHFY> hidenCategoriesData) {
            if (hidenCategoriesData.size() > 0) {
                // getName() is dereferenced directly, so a null name on the first entry throws
                // NullPointerException.
                if (hidenCategoriesData.get(0).getName().equals("PulseOximeter")) {
                    Log.d("setdata", "pulse");
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    // Window.setStatusBarColor exists only from API 21. It takes effect only while
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and FLAG_TRANSLUCENT_STATUS is
                    // cleared, which is why both flag calls come first.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));


                    }
                    // getHeaderView(0) returns null when the drawer has no header view, and the
                    // next line would then throw.
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_pulse);
                } else if (hidenCategoriesData.get(0).getName().equals("Activity")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_activity)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_activity));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_activity);
                } else if (hidenCategoriesData.get(0).getName().equals("BloodPressure")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_bloodpressure)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_bloodpressure));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_bloodpressure);
                } else if (hidenCategoriesData.get(0).getName().equals("Scale")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_weight)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_weight));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_weight);
                } else if (hidenCategoriesData.get(0).getName().equals("Sleep")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_sleep)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_sleep));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_sleep);
                } else if (hidenCategoriesData.get(0).getName().equals("Temperature")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_temp)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_temp));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_temp);
                } else if (hidenCategoriesData.get(0).getName().equals("Water")) {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_water)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_water));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_water);
                } else {
                    ((TabbedActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_pulse)));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        Window window = getActivity().getWindow();
                        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                        window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_pulse));


                    }
                    NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
                    View linearLayout = navigationView.getHeaderView(0);
                    RelativeLayout relativeLayout = (RelativeLayout) linearLayout.findViewById(R.id.drawerRelative);
                    relativeLayout.setBackgroundResource(R.color.hfy_bloodpressure);
                }

            }
        }

    }

}
