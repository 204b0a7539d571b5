package com.cydezo.healthcoach.overview;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.healthcoach.navigation.MyGoalsFragment;
import com.cydezo.healthcoach.settings.SettingsInfoScreen;
import com.cydezo.util.BleApi;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import com.cydezo.util.HFYAppCompatActivity;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class WeightFragmentNew extends Fragment implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger(WeightFragmentNew.class);

    private TextView txtWeightMeasurement;

    private TextView tvCurrentWeightUnit;
    private TextView tvCurrentBMIText;
    private TextView tvCurrentBodyfatText;
    private TextView tvCurrentWaterText;
    private TextView tvCurrentMuscleText;
    private TextView tvWeightDataListDate;
    private TextView tvWeightDataListWeightUnit;
    private TextView tvWeightDataListBMI;
    private TextView tvWeightDataListWeightUnitForStickyHeader;
    private TextView tvWeightDataListDateForStickyHeader;
    private TextView tvWeightDataListBMIForStickyHeader;

    private Typeface robotoCondensedRegular;
    private Typeface robotoBoldCondensed;

    private DecimalFormatSymbols newSymbols, oldSymbols;
    private DecimalFormat newDecimalFormat, oldDecimalFormat;

    private UserDataHelper userDataHelper;
    private GewichtDataHelper mWeightDataHelper;
    private ArrayList<ScaleMeasurement> mWeightMeasurementList;

    private Handler mHandler;
    private ArrayAdapter<String> spinnerGraphModeAdapter;
    private ArrayAdapter<String> spinnerGraphTypeAdapter;
    private TabLayout mTabLayout;
    private Spinner spinnerWeightGraphMode;

    private int currentPosition;
    private int requestFrom;

    private String separator;

    private boolean isFirstTime;
    private boolean isFirstTimeLiveWeight;

    private BleApi mBleApi;

    int graphModeSelection;

    private MyGoalsFragment myGoalsFragment;

    private CommonDataHelper commonDataHelper;

    /**
     * Configures the shared activity toolbar for the weight screen. This requires the fragment to
     * be attached, since getActivity() is dereferenced without a check.
     */
    private void displayToolbar() {
        Toolbar mToolBar = getActivity().findViewById(R.id.toolbar);
        ImageView ivInfo = mToolBar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.VISIBLE);
        mToolBar.setVisibility(View.VISIBLE);
        TextView tvToolbarTitle = mToolBar.findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.lblWeight_toolbar));
        tvToolbarTitle.setAllCaps(true);
        tvToolbarTitle.setTextColor(Color.WHITE);

        tvToolbarTitle.setGravity(Gravity.LEFT);

        TextView userNames = mToolBar.findViewById(R.id.initials);
        userNames.setVisibility(View.VISIBLE);
        UserDetails userdetails = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String encodedImage = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView imgProfile = mToolBar.findViewById(R.id.ibProfile);
        // A stored, non-empty profile picture takes precedence over initials. Otherwise the
        // initials of first and last name are shown, e.g. "anna" and "meyer" give "AM", and "G" is
        // used when either name is null or empty.
        if (encodedImage != null && !encodedImage.equals("")) {
            imgProfile.setImageBitmap(Utilities.StringToBitMap(encodedImage));
            imgProfile.setVisibility(View.VISIBLE);
            userNames.setVisibility(View.GONE);
        } else {
            imgProfile.setVisibility(View.GONE);
            userNames.setVisibility(View.VISIBLE);

            if (userdetails.getFirstName() != null && userdetails.getLastName() != null && !userdetails.getLastName().equals("") && !userdetails.getFirstName().equals("")) {
                userNames.setVisibility(View.VISIBLE);

                String firstNameInitial = userdetails.getFirstName().substring(0, 1).toUpperCase();
                String lastNameInitial = userdetails.getLastName().substring(0, 1).toUpperCase();
                userNames.setText(firstNameInitial + lastNameInitial);
            } else {
                userNames.setVisibility(View.VISIBLE);
                userNames.setText("G");
            }
        }
        Typeface roboto_bold_condensed = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Bold.ttf");
        if (mToolBar != null) {
            tvToolbarTitle.setTypeface(roboto_bold_condensed);
        }
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });
        robotoCondensedRegular = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf");

        robotoBoldCondensed = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Bold.ttf");
        // The host activity must be a TabbedActivity with a support action bar. requireNonNull
        // throws if the action bar is missing.
        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.hfy_weight)));

        Objects.requireNonNull(((TabbedActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(R.drawable.ic_keyboard_arrow_left_white);

        // setStatusBarColor exists only from Lollipop. The status bar background is drawn by the
        // window and translucency is cleared, so the weight color becomes visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getActivity().getResources().getColor(R.color.hfy_weight));
        }

        ivInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SettingsInfoScreen.class);
                intent.putExtra("currentCheckpoint", 0);
                startActivity(intent);
            }
        });
    }

    /**
     * on click of the view.
     *
     * @param v View
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutWeightPrevious:
                onPreviousClick(true);
                break;

            case R.id.layoutWeightNext:
                onNextClick(true);
                break;

            case R.id.imgShare:
            case R.id.txtShare:
                try {
                    // Sharing only proceeds once storage permission is granted. Any failure while
                    // sharing is logged and swallowed so the click cannot crash the screen.
                    if (isPermissionStorageAllow()) {
                        shareView();
                    }
                } catch (Exception e) {
                    log.error("Unable to share", e);
                }
                break;

            case R.id.btnAddNewData:
                openDataEditScreen();
                break;

            case R.id.imgRedirectToTarget:
                if (myGoalsFragment == null) {
                    myGoalsFragment = new MyGoalsFragment();
                }
                // A single MyGoalsFragment instance is reused and pushed only when not already
                // added. Pushing an added fragment again would fail. BLE is reset as in onPause
                // before navigating.
                if (!myGoalsFragment.isAdded()) {
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                    ((HFYAppCompatActivity) getActivity()).pushFrg(myGoalsFragment);
                }
                break;
        }
    }

    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private String currentGraph;
    private int currentTab;


    /**
     * private method to handle fetch of previous data.
     *
     * @param isShowProgressDialog boolean
     */
    private void onPreviousClick(boolean isShowProgressDialog) {
        // When isShowProgressDialog is true this is a user click: the position moves one entry
        // further into the list and the graph tab is synced. When it is false the entry at the
        // current position is only redisplayed. An empty or null list disables both arrows and the
        // divider.
        if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
            if (isShowProgressDialog)
                currentPosition = currentPosition + 1;
            // Stepping past the last loaded entry requests the next page of up to 10 measurements
            // after the last list item, keyed by its ID and measurement time. The position is
            // already advanced at this point, so the list is not redrawn here.
            if (currentPosition > mWeightMeasurementList.size() - 1) {
                MeasurementParam param = new MeasurementParam();
                param.setId(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getScaleMeasurementID());
                param.setMeasurementTime(mWeightMeasurementList.get(mWeightMeasurementList.size() - 1).getMeasurementTime());
                param.setLimit(10);
                requestFrom = Enumeration.DataRequestedFrom.BOTH.getValue();
                new WeightFragmentNew.FetchWeightMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
            } else {
                setInitialData(currentPosition);
                enableDisableArrows();
                if (isShowProgressDialog) {
                    if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                        if (currentPosition >= 0) {
                            if (currentPosition < mWeightMeasurementList.size()) {
                                ScaleMeasurement weight = mWeightMeasurementList.get(currentPosition);
                                int index = 0;
                                if (currentGraph == "Day") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, weight.getMeasurementTime());
                                } else if (currentGraph == "Week") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, weight.getMeasurementTime());
                                } else if (currentGraph == "MONTH") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, weight.getMeasurementTime());
                                } else if (currentGraph == "Year") {
                                    index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, weight.getMeasurementTime());
                                }
                                // The tab switch runs 200 ms later and reads currentTab when it
                                // runs, so currentTab is assigned before posting. If currentGraph
                                // matches none of the four names, index stays 0 and the first tab
                                // is chosen.
                                if (index != currentTab) {
                                    currentTab = index;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mTabLayout.getTabAt(currentTab).select();
                                            selectTab(currentTab);
                                        }
                                    }, 200);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            disableNextButton();
            disablePreviousButton();
            disableDividerView();
        }
    }

    /**
     * private method to handle fetch of next data.
     *
     * @param isShowProgressDialog boolean
     */
    private void onNextClick(boolean isShowProgressDialog) {
        // Mirrors onPreviousClick but moves toward index 0. Stepping below 0 resets the position
        // to 0 without redrawing the entry, so index 0 is the end for this button. The arrows are
        // refreshed in both cases.
        if (isShowProgressDialog)
            currentPosition = currentPosition - 1;
        if (currentPosition > -1) {
            setInitialData(currentPosition);
            if (isShowProgressDialog) {
                if (mWeightMeasurementList != null && mWeightMeasurementList.size() > 0) {
                    if (currentPosition >= 0) {
                        if (currentPosition < mWeightMeasurementList.size()) {
                            ScaleMeasurement weight = mWeightMeasurementList.get(currentPosition);
                            int index = 0;
                            if (currentGraph == "Day") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForDay, weight.getMeasurementTime());
                            } else if (currentGraph == "Week") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForWeek, weight.getMeasurementTime());
                            } else if (currentGraph == "MONTH") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForMonth, weight.getMeasurementTime());
                            } else if (currentGraph == "Year") {
                                index = GraphDatalistHelper.getLabelIndex(graphDateClassesForYear, weight.getMeasurementTime());
                            }
                            // currentTab is set before posting because the delayed Runnable reads
                            // the field, not a captured copy.
                            if (index != currentTab) {
                                currentTab = index;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTabLayout.getTabAt(currentTab).select();
                                        selectTab(currentTab);
                                    }
                                }, 200);
                            }
                        }
                    }
                }
            }
        } else {
            currentPosition = 0;
        }
        enableDisableArrows();
    }

    /**
     * To fetch previous data.
     */
    private class MeasurementParam {
        private int id;
        private String measurementTime;
        private int limit;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getMeasurementTime() {
            return measurementTime;
        }

        public void setMeasurementTime(String measurementTime) {
            this.measurementTime = measurementTime;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The spinner position is saved here and restored in onResume. Because of this, the
        // spinner must already be inflated when the fragment pauses.
        graphModeSelection = spinnerWeightGraphMode.getSelectedItemPosition();
        if (mBleApi != null) {
            // Before leaving, the scale transfer mode is reset to 0 and the device disconnected.
            // Scanning is then restarted so that devices are still discovered while this screen is
            // not in front.
            mBleApi.setScaleDataTransferMode(0);
            mBleApi.forceDisconnect();
            mBleApi.startScanning();
        }
        BleApi.getNotificationInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        separator = getResources().getString(R.string.separator);
        if (getActivity() != null) {
            initDecimalFormat(false);
            isFirstTimeLiveWeight = true;
            if (Constants.isFromLiveWeightScreen) {
                // The flag is cleared before the inserted measurements are added, so they are
                // taken over only once per return from the live weight screen.
                Constants.isFromLiveWeightScreen = false;
                // Adds the measurements inserted on the live weight screen
                addMeasurementIntoListAfterLiveWeight(Constants.mInsertedMeasurmentList);
            }
            if (mWeightDataHelper == null) {
                mWeightDataHelper = new GewichtDataHelper(getActivity());
            }
            // BleApi is only touched on devices with Bluetooth LE. Disabled or unsupported BLE is
            // logged and the screen continues without mBleApi.
            if (getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                try {
                    if (mBleApi == null) {
                        mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
                    }
                    if (mBleApi != null) {
                        // Transfer mode 2 is set while this screen is visible. onPause and the
                        // goals navigation set it back to 0 and disconnect.
                        mBleApi.setScaleDataTransferMode(2);
                    }
                } catch (BleNotEnableException e) {
                    log.error("Ble feature is not enabled." + e.getMessage());
                    e.printStackTrace();
                } catch (BleNotSupportedException e) {
                    log.error("Ble feature is not supported." + e.getMessage());
                    e.printStackTrace();
                }
            }
            if (spinnerWeightGraphMode != null) {
                // The flag is raised before the saved graph mode is restored, so the selection
                // event caused by setSelection can be told apart from a user choice.
                isFirstTime = true;
                spinnerWeightGraphMode.setSelection(graphModeSelection);
            }
            setConnectionStatus();
        }
        // Registration happens at the end of onResume and is undone at the end of onPause, keeping
        // the notification registration paired with the visible lifecycle.
        BleApi.getNotificationInstance().register(this);
    }

    /**
     * Updates the labels of the sticky header.
     */
    private void updateViewForStickyHeader() {
        if (getActivity() != null) {
            if (tvWeightDataListDateForStickyHeader != null) {
                tvWeightDataListDateForStickyHeader.setText(R.string.Datalist_lblDateTime);
            }
            if (tvWeightDataListBMIForStickyHeader != null)
                tvWeightDataListBMIForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            if (tvWeightDataListWeightUnitForStickyHeader != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvWeightDataListWeightUnitForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    tvWeightDataListWeightUnitForStickyHeader.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
        }
    }

    /**
     * this method is used to update view of data list
     */
    private void updateViewForDataList() {
        if (getActivity() != null) {
            if (tvWeightDataListDate != null)
                tvWeightDataListDate.setText(com.obbetia.connect.healthmanager.core.R.string.Datalist_lblDate);
            if (tvWeightDataListBMI != null)
                tvWeightDataListBMI.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            if (tvWeightDataListWeightUnit != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    tvWeightDataListWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
        }
    }

    /**
     * This method is used to update the views present on graph tab
     */
    private void updateViewForGraph() {
        if (getActivity() != null) {
            initializeGraphArray();
            if (spinnerGraphModeAdapter != null) {
                spinnerGraphModeAdapter.notifyDataSetChanged();
            }
            if (spinnerGraphTypeAdapter != null) {
                spinnerGraphTypeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Relabels the overview after a unit or language change. Weight units follow METRIC_FORMAT,
     * and views not yet inflated are skipped.
     */
    private void updateViewForOverview() {
        if (getActivity() != null) {
            if (tvCurrentWeightUnit != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    tvCurrentWeightUnit.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
            if (txtWeightMeasurement != null) {
                if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
                    txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_lb);
                } else {
                    txtWeightMeasurement.setText(com.obbetia.connect.healthmanager.core.R.string.Unit_Kg);
                }
            }
            if (tvCurrentBMIText != null)
                tvCurrentBMIText.setText(com.obbetia.connect.healthmanager.core.R.string.lbl_BMI);
            if (tvCurrentWaterText != null)
                tvCurrentWaterText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Water);
            if (tvCurrentBodyfatText != null) {
                tvCurrentBodyfatText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Bodyfat);
            }
            if (tvCurrentMuscleText != null) {
                tvCurrentMuscleText.setText(com.obbetia.connect.healthmanager.core.R.string.ScaleGraph_Type_Muscle);
            }
        }
    }

    /**
     * Initializes the decimal formats for the default locale; otherwise keeps the current one as the old format.
     */
    private void initDecimalFormat(boolean isNeedToFormatBoth) {
        // Both formats use one fraction digit with grouping and HALF_UP rounding. For example,
        // 1234.56 prints as "1,234.6" and 72.25 as "72.3" under an English locale. Separators
        // follow Locale.getDefault() at the time of the call.
        if ((isNeedToFormatBoth)) {
            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0.0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

            oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
            oldDecimalFormat = new DecimalFormat("#,##0.0");
            oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
            oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        } else {
            // Without isNeedToFormatBoth, the previous "new" format becomes the "old" one, so the
            // old format always lags one call behind. On the first such call newSymbols and
            // newDecimalFormat are still null, so the old pair becomes null.
            oldSymbols = newSymbols;
            oldDecimalFormat = newDecimalFormat;

            newSymbols = new DecimalFormatSymbols(Locale.getDefault());
            newDecimalFormat = new DecimalFormat("#,##0.0");
            newDecimalFormat.setDecimalFormatSymbols(newSymbols);
            newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        }
    }

}
