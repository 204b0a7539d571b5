package com.cydezo.healthcoach.overview;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.healthcoach.widget.CustomGauge;
import com.cydezo.healthcoach.widget.GraphView;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class WaterFragmentNew extends BaseGraphFragment implements View.OnClickListener {
    int water_list_position;
    ArrayList<WaterMeasurements> dataList;
    private TextView tvTargetValue, tvCounterWater, tvTargetWater, tvMeasurementTimestamp, tvWaterMeasurementDate;
    private TextView tvLastConnectedDeviceText, tvLastConnectedDeviceTimestamp;
    private RelativeLayout connectionStatusLayoutWater;
    private ImageView imgLastConnectedDeviceIndicator, imgRedirectToTarget;
    private LinearLayout mOverviewLayout, mDataHeaderLayout, mDataGridHeader;
    private ListView mWaterList;
    private List<WaterItem> mWaterItems;
    private WaterListAdapter mAdapter;
    private TextView tvWaterDataListDate, tvWaterDataListDateForStickyHeader;
    private ImageButton btnAddNewData;
    private RelativeLayout linMeasurmentDateLay, rlShareView;
    private LinearLayout lnrShare;
    private TextView txtWaterTargetDesc, txtRemainingWaterTargetValue, tvWaterType;
    private ImageView imgShare;
    private ImageView imgLeftArrow, imgRightArrow;
    private TextView txtShare, tvShareMeasurment;
    private CustomGauge gauge1;
    private double getTargetWater, remTarget;
    List<Integer> weights;
    private ImageView imgScrollToTop;
    private List<Integer> mStepsColorList;
    private TextView tvWaterHeaderValue;
    private TextView txtWaterTargetValueUnit;
    private TextView txtWaterTargetValue;
    private TextView txtHeaderValueType;
    private TextView tvWaterMeasurementTime;
    private LinearLayout layoutWaterPrevious, layoutWaterNext;
    private Handler mHandler;
    private Typeface robotoCondensedRegular;
    LinearLayout includeHeader;
    private CommonDataHelper commonDataHelper;
    private UserDataHelper userDataHelper;
    private View waterFragment;
    private String currentGraphType;
    private int currentPosition, noOfMeasurements;
    private boolean isRecordDateUpdated;
    LinearLayout lnrWaterGraphMainLayout, relWaterLabelsLayout;

    /**
     * Applies a delete or edit broadcast to both the paged overview data (dataList) and the list
     * rows (mWaterItems). Constants.Water_record_delete selects which one.
     */
    private void UpdateWaterRecordEffects(Intent broadcastIntent) {
        if (Constants.Water_record_delete) {
            // The flag is cleared before handling, so the next broadcast takes the edit path
            // unless the flag is set again.
            Constants.Water_record_delete = false;
            if (dataList != null && dataList.size() > 0) {
                // A missing extra gives id 0. If no entry has that id, position stays -1 and the
                // list and count are left as they are.
                int deletedMeasurementId = broadcastIntent.getIntExtra("DeletedRecordId", 0);
                try {
                    if (dataList != null) {
                        int position = -1;
                        for (WaterMeasurements model :
                                dataList) {
                            if (model.getWaterMeasurementID() == deletedMeasurementId) {
                                position = dataList.indexOf(model);
                                break;
                            }
                        }
                        if (position > -1) {
                            dataList.remove(position);
                            noOfMeasurements--;
                        }
                        if (noOfMeasurements > 0) {
                            // Only deleting the entry on screen moves the view: it steps to the
                            // previous index unless it was at 0. For example, removing shown index
                            // 3 of 5 shows index 2; removing index 0 shows the entry that shifted
                            // into 0.
                            if (position == currentPosition) {
                                if (position > 0) {
                                    currentPosition--;
                                }
                                setInitialData(currentPosition);
                            }
                        } else {
                            hideTextViewForNoData();
                        }
                        enableDisableArrows();
                    }
                    // Marks the graph for rebuilding; the fetch below reloads it for
                    // currentGraphType.
                    isRecordDateUpdated = true;

                    // Any exception here, including an index out of range, is caught below, which
                    // also skips the adapter refresh and graph reload.
                    mWaterItems.remove(water_list_position);
                    mAdapter.notifyDataSetChanged();
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            Bundle extras = broadcastIntent.getExtras();
            // This default of 0 is used only when no row in mWaterItems has the edited
            // measurement's id.
            int position = extras.getInt("dataListPosition", 0);
            WaterMeasurements measurements = extras.getParcelable("CurrentMeasurement");
            if (measurements != null) {
                if (dataList != null && dataList.size() > 0) {
                    // Measurement times must match "yyyy-MM-dd HH:mm:ss". A ParseException skips
                    // the overview update but not the list-row update below.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    try {
                        Date addDate = sdf.parse(measurements.getMeasurementTime());
                        // dataList is ordered newest first: index 0 holds the most recent time and
                        // the last index the oldest loaded. Both bounds are read before the edited
                        // entry is removed, so they still include its old time.
                        Date latestDate = sdf.parse(dataList.get(dataList.size() - 1).getMeasurementTime());
                        Date recentDate = sdf.parse(dataList.get(0).getMeasurementTime());
                        int updatedItemPosition = -1;
                        for (int i = 0; i < dataList.size(); i++) {
                            if (dataList.get(i).getWaterMeasurementID() == measurements.getWaterMeasurementID()) {
                                updatedItemPosition = i;
                                break;
                            }
                        }
                        // The edited entry is taken out and re-placed by its new time. If its id
                        // is not in dataList, nothing is added.
                        if (updatedItemPosition > -1) {
                            dataList.remove(updatedItemPosition);
                            noOfMeasurements--;
                            if (dataList.size() > 0) {
                                // A time newer than the newest entry goes to the front, which
                                // keeps newest-first order without sorting.
                                if (addDate.getTime() > recentDate.getTime()) {
                                    dataList.add(0, measurements);
                                    noOfMeasurements++;
                                } else if (addDate.getTime() < latestDate.getTime()) {
                                    // For a time older than the oldest loaded entry: when the size
                                    // after removal is a multiple of 10 and differs from
                                    // noOfMeasurements, the entry is not re-added here.
                                    if (dataList.size() % 10 == 0 && dataList.size() != noOfMeasurements) {
                                    } else {
                                        // The insert index only matters until the sort below puts
                                        // the entry in time order.
                                        dataList.add(dataList.size() - 1, measurements);
                                        noOfMeasurements++;
                                        dataList = sortListByTime(dataList);
                                    }
                                } else if (dataList.size() % 10 != 0) {
                                    dataList.add(measurements);
                                    noOfMeasurements++;
                                    dataList = sortListByTime(dataList);
                                }
                            } else {
                                // The edited entry was the only one, so it is added back alone.
                                dataList.add(measurements);
                                noOfMeasurements++;
                            }
                        }
                        setInitialData(currentPosition);
                        enableDisableArrows();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // update the list item
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                // Finds the row by id; rows without a measurement are skipped. With no match, the
                // position from the broadcast is used.
                for (int i = 0; i < mWaterItems.size(); i++) {
                    if (mWaterItems.get(i).measurement != null) {
                        if (mWaterItems.get(i).measurement.getWaterMeasurementID() == measurements.getWaterMeasurementID()) {
                            position = i;
                            break;
                        }
                    }
                }
                try {
                    mWaterItems.get(position).measurement = measurements;
                    mAdapter.notifyDataSetChanged();
                    // update graph data if data time is updated
                    if (format.parse(measurements.getMeasurementTime()).getTime() == (format.parse(mWaterItems.get(position).measurement.getMeasurementTime()).getTime()) && measurements.getWaterMeasurementID() == mWaterItems.get(position).measurement.getWaterMeasurementID()) {
                        // Posting defers the goal and graph refresh until after this method
                        // returns, on the handler's thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setGoalUnitAndValue();
                                fillData();
                            }
                        });
                        mWaterItems.get(position).measurement = measurements;
                        mAdapter.notifyDataSetChanged();
                    } else {
                        isRecordDateUpdated = true;
                        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentGraphType);
                        mAdapter.notifyDataSetChanged();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setGoalUnitAndValue() {
        // Reads the global water settings at call time, so a posted refresh sees any later change
        // to them.
        goal = Constants.currentUserWaterSettings.getTargetWater();
    }

    private void displayToolbar() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        ImageView ivInfo = (ImageView) toolbar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        TextView toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.lblWater));
        toolbarTitle.setAllCaps(true);
        toolbarTitle.setTextColor(Color.WHITE);
        ivInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 7);
                startActivity(intent);
            }
        });

        UserDetails currentUserDetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String profilePic = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        TextView tvInitials = (TextView) toolbar.findViewById(R.id.initials);
        ImageView ibProfile = (ImageView) toolbar.findViewById(R.id.ibProfile);
        // A stored picture takes priority over initials; an empty string counts as no picture.
        if (profilePic != null && !profilePic.equals("")) {
            ibProfile.setImageBitmap(Utilities.StringToBitMap(profilePic));
            ibProfile.setVisibility(View.VISIBLE);
            tvInitials.setVisibility(View.GONE);
        } else {
            ibProfile.setVisibility(View.GONE);
            tvInitials.setVisibility(View.VISIBLE);
            // Initials need both names non-empty. A first name starting with a and a last name
            // starting with b give "AB".
            if (currentUserDetails.getFirstName() != null && currentUserDetails.getLastName() != null
                    && !currentUserDetails.getFirstName().equals("") && !currentUserDetails.getLastName().equals("")) {
                tvInitials.setVisibility(View.VISIBLE);
                tvInitials.setText(currentUserDetails.getFirstName().substring(0, 1).toUpperCase()
                        + currentUserDetails.getLastName().substring(0, 1).toUpperCase());
            } else {
                tvInitials.setVisibility(View.VISIBLE);
                // "G" is shown when either name is missing or empty.
                tvInitials.setText("G");
            }
        }

        Typeface robotoBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold.ttf");
        if (toolbar != null) {
            toolbarTitle.setTypeface(robotoBold);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        ((TabbedActivity) getActivity()).getSupportActionBar()
                .setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_water)));
        ActionBar supportActionBar = ((TabbedActivity) getActivity()).getSupportActionBar();
        // Fails with NullPointerException if the activity has no support action bar.
        Objects.requireNonNull(supportActionBar).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);

        // setStatusBarColor exists from API 21. System bar backgrounds must be drawn and
        // translucent status cleared for the color to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_water));
        }

        // This font is set only here, so code that uses it must run after displayToolbar.
        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
    }

    /**
     * Requires mOverviewLayout to be inflated, since every view is looked up inside it.
     */
    private void initializeOverviewVariables() {
        gauge1 = (CustomGauge) mOverviewLayout.findViewById(R.id.gauge1);

        mStepsColorList = new ArrayList<>();
        mStepsColorList.add(ContextCompat.getColor(getActivity(), R.color.hfy_water));
        // This gives one color per gauge step: the water color first, then grey.
        mStepsColorList.add(Color.parseColor("#bdbdbd"));

        // The gauge spans 0 to the target with two steps and weights [0, target]. For example, a
        // target of 8 gives end value 8 and weights [0, 8]. It starts empty.
        gauge1.setStartValue(0);
        gauge1.setEndValue(Constants.currentUserWaterSettings.getTargetWater());
        gauge1.setSteps(2);

        gauge1.setIsRoundCorner(true);
        gauge1.setStepsColorList(mStepsColorList);

        gauge1.setTotalWeight(Constants.currentUserWaterSettings.getTargetWater());
        weights = new ArrayList<>();
        weights.add(0);
        weights.add(Constants.currentUserWaterSettings.getTargetWater());

        gauge1.setWeightList(weights);

        gauge1.setValue(0);

        tvMeasurementTimestamp = (TextView) mOverviewLayout.findViewById(R.id.tvWaterCurrentTimestamp);

        btnAddNewData = (ImageButton) mOverviewLayout.findViewById(R.id.btnAddNewData);

        imgShare = (ImageView) mOverviewLayout.findViewById(R.id.imgShare);
        imgShare.setImageDrawable(
                com.cydezo.util.Utilities.getShareIconChange(getActivity(), getResources().getColor(R.color.hfy_water)));
        txtShare = (TextView) mOverviewLayout.findViewById(R.id.txtShare);
        txtShare.setTextColor(getResources().getColor(R.color.hfy_water));
        rlShareView = (RelativeLayout) mOverviewLayout.findViewById(R.id.rlShareView);
        lnrShare = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrShare);

        imgShare.setOnClickListener(this);
        txtShare.setOnClickListener(this);

        includeHeader = (LinearLayout) mOverviewLayout.findViewById(R.id.includeHeader);

        // The share view starts hidden.
        handleShareView(false);

        tvCounterWater = (TextView) mOverviewLayout.findViewById(R.id.tvCounterWater);
        tvTargetWater = (TextView) mOverviewLayout.findViewById(R.id.tvTargetWater);

        linMeasurmentDateLay = (RelativeLayout) mOverviewLayout.findViewById(R.id.linMeasurmentDateLay);

        imgRedirectToTarget = (ImageView) mOverviewLayout.findViewById(R.id.imgRedirectToTarget);

        TextView kgContent = (TextView) mOverviewLayout.findViewById(R.id.kgContent1);

        tvWaterMeasurementDate = (TextView) mOverviewLayout.findViewById(R.id.tvWaterMeasurementDate);
        tvWaterMeasurementDate.setVisibility(View.VISIBLE);

        tvWaterHeaderValue = (TextView) mOverviewLayout.findViewById(R.id.lblBigBubbleHeaderValue);
        txtWaterTargetValueUnit = (TextView) mOverviewLayout.findViewById(R.id.txtWaterTargetValueUnit);
        txtHeaderValueType = (TextView) mOverviewLayout.findViewById(R.id.txtHeaderValueType);

        tvWaterMeasurementTime = (TextView) mOverviewLayout.findViewById(R.id.tvWaterMeasurementTime);
        tvShareMeasurment = (TextView) mOverviewLayout.findViewById(R.id.tvShare);
        imgLeftArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgLeftArrow);
        imgLeftArrow.setOnClickListener(this);

        imgRightArrow = (ImageView) mOverviewLayout.findViewById(R.id.imgRightArrow);
        imgRightArrow.setOnClickListener(this);
        txtWaterTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtActivitytTargetValue);

        layoutWaterPrevious = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWaterPrevious);
        layoutWaterNext = (LinearLayout) mOverviewLayout.findViewById(R.id.layoutWaterNext);
        lnrWaterGraphMainLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.lnrWaterGraphMainLayout);
        relWaterLabelsLayout = (LinearLayout) mOverviewLayout.findViewById(R.id.relWaterLabelsLayout);
        relWaterLabelsLayout.setVisibility(View.VISIBLE);

        tvTargetValue = (TextView) mOverviewLayout.findViewById(R.id.tvTargetValue);

        txtRemainingWaterTargetValue = (TextView) mOverviewLayout.findViewById(R.id.txtRemainingWaterTargetValue);

        txtWaterTargetDesc = (TextView) mOverviewLayout.findViewById(R.id.txtWaterTargetDesc);

        tvWaterType = (TextView) mOverviewLayout.findViewById(R.id.tvWaterType);

        // Both branches build the target text with the same conversion; only the unit label
        // differs between metric and imperial.
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            txtRemainingWaterTargetValue.setText("" + GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater())));

            // The comma is replaced so Double.parseDouble accepts a decimal comma, e.g. "1,5"
            // becomes 1.5.
            Double weightCulturCurrentNewWeightScreen =
                    Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), remTarget).replace(",", "."));

            txtWaterTargetValueUnit.setText(getString(R.string.liter_unit));

            txtHeaderValueType.setText(getString(R.string.liter_unit));

            tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater()))
                    + " " + getString(R.string.liter_unit));

            Double weightCulturCurrentNewWeightScreenInitial =
                    Double.parseDouble(GewichtCalculations.getCulturedNoWater(getActivity(), getTargetWater).replace(",", "."));

            tvWaterType.setText(getString(R.string.liter_unit));
        } else {
            txtRemainingWaterTargetValue.setText("" + GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater())));

            tvTargetValue.setText(GewichtCalculations.getCulturedNoWater(getActivity(),
                    com.cydezo.util.Utilities.getUnitWaterFromGlassesConsumed(
                            Constants.currentUserWaterSettings.getTargetWater()))
                    + " " + getString(R.string.imp_unit));

            txtHeaderValueType.setText(getString(R.string.imp_unit));

            txtWaterTargetValueUnit.setText(getString(R.string.imp_unit));

            tvWaterType.setText(getString(R.string.imp_unit));
        }

        btnAddNewData.setOnClickListener(this);
        imgRedirectToTarget.setOnClickListener(this);

        layoutWaterPrevious.setOnClickListener(this);
        layoutWaterNext.setOnClickListener(this);

        graphView = (GraphView) mOverviewLayout.findViewById(R.id.graphView);

        // Starts the graph with an empty data list.
        graphJsonDataList = new ArrayList<>();
    }

    private void initializeConnectionStatusVariables() {
        connectionStatusLayoutWater = (RelativeLayout) waterFragment.findViewById(R.id.connectionStatusLayoutWater);
        tvLastConnectedDeviceText = (TextView) waterFragment.findViewById(R.id.tvLastConnectedDeviceText);
        tvLastConnectedDeviceTimestamp = (TextView) waterFragment.findViewById(R.id.tvLastConnectedDeviceTimeStamp);
        imgLastConnectedDeviceIndicator = (ImageView) waterFragment.findViewById(R.id.imgConnectionIndicatorDevice);
        // mDataGridHeader must be assigned before initializeStickyDataListVariable, which looks up
        // its date view inside it.
        mDataGridHeader = (LinearLayout) waterFragment.findViewById(R.id.dataGridHeader);
        imgScrollToTop = (ImageView) waterFragment.findViewById(R.id.img_scroll_to_top);

        /**
         * To initialize the sticky data list header
         */
        initializeStickyDataListVariable();

        // The sticky header and scroll-to-top button start hidden.
        mDataGridHeader.setVisibility(View.GONE);
        imgScrollToTop.setVisibility(View.GONE);
        imgScrollToTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWaterList.setSelection(0);
            }
        });
    }

    private void initializeStickyDataListVariable() {
        // Both headers use the id tvWaterDataListDate, so each lookup is scoped to its own parent
        // to get two distinct views.
        tvWaterDataListDateForStickyHeader = (TextView) mDataGridHeader.findViewById(R.id.tvWaterDataListDate);
        updateViewForStickyHeader();
    }

    /**
     * Requires mDataHeaderLayout to be set before the date view is looked up.
     */
    private void initializeDatalistVariables() {

        tvWaterDataListDate = (TextView) mDataHeaderLayout.findViewById(R.id.tvWaterDataListDate);
        updateViewForDataList();
    }
}
