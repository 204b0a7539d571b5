package com.cydezo.healthcoach.overview;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.google.gson.Gson;
import com.gardedex.connect.HealthForYou.R;
import com.dalnenor.bleapi.ASMeasurement;
import com.dalnenor.bleapi.SleepMeasurements;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.cydezo.TabbedActivity;
import com.cydezo.healthcoach.navigation.MyDevicesFragment;
import com.cydezo.util.HFYAppCompatActivity;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Overview screen that lists device categories as visible or hidden and formats the latest
 * measurement of each kind for display. The category lists, the adapter and the data helper are
 * static, so every instance of this fragment shares them.
 */
public class OverviewScreenNew extends Fragment {
    private static final String TAG;

    /**
     * Categories the user has hidden. They are persisted after the visible ones, with indexes that
     * continue from the visible list's size.
     */
    public static ArrayList<DeviceClassHFY> hiddenCategories;
    public static boolean isDeviceCetegorieListOpen = false;
    /**
     * Scratch list that is rebuilt on each change as visible categories followed by hidden ones.
     * It is sorted and then saved as JSON for the current user.
     */
    public static ArrayList<DeviceClassHFY> mergedDeviceClassList;
    public static CommonDataHelper commonDataHelper;
    private static FragmentTransaction fragmentTransaction;
    public static DialogFragment dialogaddcatagory;
    private static ArrayList<DeviceClassHFY> filteredListData;
    private static DataListAdapter adapter;
    UserDataHelper userDataHelper;
    private ArrayList<DeviceClassHFY> listData;
    private GewichtDataHelper gewichtDataHelper;
    private BlutDruckDataHelper blutDruckDataHelper;
    private ActivitySensorDataHelper activitySensorDataHelper;
    private SleepDataHelper sleepDataHelper;
    private PulseDataHelper pulseDataHelper;
    private TemperatureDataHelper tempretureDataHelper;
    private WaterDataHelper waterDataHelper;
    private ASMeasurement asMeasurement;
    private SleepMeasurements sleepMeasurements;
    private POMeasurements poMeasurements;
    private WaterMeasurements wmMeasurements;


    private DecimalFormat newDecimalFormatActivity;

    /**
     * Opens the add-category dialog under the tag "dialog". Any earlier fragment with that tag is
     * removed in the same transaction, so only one copy is shown.
     */
    private void OpenDailogForAddcategoryorDeviceClass() {

        // Sets global state before the dialog is created, so the dialog sees the new values as
        // soon as it starts.
        Constants.IS_NEW_TASK = true;
        Constants.activityContext = getActivity();
        Bundle bundle = new Bundle();
        final FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        // Adding this transaction to the back stack makes Back dismiss the dialog.
        fragmentTransaction.addToBackStack(null);

        dialogaddcatagory = Overview_Add_Device_Catagory.newInstance("activity");
        dialogaddcatagory.setArguments(bundle);
        dialogaddcatagory.show(fragmentTransaction, "dialog");
        // Sends the dialog's result back to this fragment with request code 1019.
        dialogaddcatagory.setTargetFragment(this, 1019);

        ArrayList<DeviceClassHFY> tempdeviceClassList = new ArrayList<>();


    }

    /**
     * Replaces any fragment tagged "dialog" with the devices screen. The host activity must be an
     * HFYAppCompatActivity.
     */
    private void setMydeviceFregmentDailog() {

        MyDevicesFragment newFragment=new MyDevicesFragment();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }
        ((HFYAppCompatActivity)getActivity()).pushFrg(newFragment);
    }

    // Sets up the toolbar title, back icon, profile picture or initials and the status bar color
    public void displayToolbarHideanCatagory() {

        Toolbar mToolBar;
        mToolBar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        ImageView ivInfo = (ImageView) mToolBar.findViewById(R.id.ivInfo);
        ivInfo.setVisibility(View.GONE);
        TextView mToolbarTitle = (TextView) mToolBar.findViewById(R.id.toolbar_title);

        mToolbarTitle.setText(getResources().getString(com.dalnenor.bleapi.R.string.app_name));

        mToolbarTitle.setGravity(Gravity.LEFT);
        TextView initialview = (TextView) mToolBar.findViewById(R.id.initials);
        UserDetails userdetail = userDataHelper.getCurrentUserDetails(Constants.USER_ID);
        String profilepicbase64 = commonDataHelper.getUserProfilePicbyUserId(Constants.USER_ID);
        ImageView profileimage = (ImageView) mToolBar.findViewById(R.id.ibProfile);
        if (profilepicbase64 != null && !profilepicbase64.equals("")) {

            Bitmap bitmap = Utilities.StringToBitMap(profilepicbase64);
            profileimage.setImageBitmap(bitmap);
            profileimage.setVisibility(View.VISIBLE);
            initialview.setVisibility(View.GONE);
            Constants.IS_PROFILE_PHOTO_UPLOAD = true;
        } else {
            Constants.IS_PROFILE_PHOTO_UPLOAD = false;
            profileimage.setVisibility(View.GONE);
            initialview.setVisibility(View.VISIBLE);
            // Both names must be non-null and non-empty to build initials. For example, "anna" and
            // "meier" give "AM". Otherwise the view shows "G". userdetail itself must not be null.
            if (userdetail.getFirstName() != null && userdetail.getLastName() != null
                    && !userdetail.getFirstName().equals("") && !userdetail.getLastName().equals("")) {
                initialview.setVisibility(View.VISIBLE);
                initialview.setText(userdetail.getFirstName().substring(0, 1).toUpperCase() + userdetail.getLastName().substring(0, 1).toUpperCase());
            } else {
                initialview.setVisibility(View.VISIBLE);
                initialview.setText("G");
            }
        }
        Typeface type = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        if (mToolBar != null) {
            mToolbarTitle.setTypeface(type);
        }
        ((TabbedActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ((TabbedActivity) getActivity()).getSupportActionBar().setTitle("");

        // Back-arrow handler. It checks the activity first because a click can arrive after the
        // fragment has been detached.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // setStatusBarColor exists only from API 21. The translucent-status flag has to be
        // cleared, and the system-bar-background flag set, for the colour to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getResources().getColor(R.color.overview_bp_who_grade_moderate_hypertension));

        }
    }


    /**
     * Moves the hidden category at index into the visible list, renumbers everything, saves the
     * result and refreshes. The index must be valid for hiddenCategories.
     */
    public void hideDataStoreFilterData(int index) {
        isDeviceCetegorieListOpen = false;
        mergedDeviceClassList.clear();
        DeviceClassHFY deviceClassListModel = hiddenCategories.get(index);
        Log.d("filteredListData", "1>>" + filteredListData.size() + "index" + String.valueOf(index));
        Log.d("filteredListData", ">>filteredListData" + filteredListData.toString());
        deviceClassListModel.setShowDevice(true);
        // The category is appended at the end of the visible list. The renumbering loop below then
        // sets its final index.
        deviceClassListModel.setIndex(filteredListData.size());
        filteredListData.add(deviceClassListModel);
        // The category is removed from hiddenCategories only after it has been added to the
        // visible list, so it is never in neither list.
        hiddenCategories.remove(index);
        boolean noneIndexFound = false;
        int CuurentPositon = 0;
        // Renumbers visible entries in list order. An entry named "none" (any case) takes no
        // number, and entries after it shift down by one. Example: names [A, none, B, C] get
        // indexes A=0, B=1, C=2, and "none" keeps its old index.
        for (int i = 0; i < filteredListData.size(); i++) {

            if (filteredListData.get(i).getName().equalsIgnoreCase("none")) {
                CuurentPositon = i;
                noneIndexFound = true;
            } else {
                if (!noneIndexFound) {
                    filteredListData.get(i).setIndex(i);
                } else {
                    filteredListData.get(i).setIndex(CuurentPositon);
                    CuurentPositon++;
                }
            }
        }

        // Hidden entries are numbered after the visible ones. Example: 4 visible and 2 hidden give
        // the hidden entries indexes 4 and 5.
        int totalsize = filteredListData.size() + hiddenCategories.size();
        Log.d("totalsize", totalsize + " filteredListData.size() =>" + filteredListData.size() + " hiddenCategories.size() => " + hiddenCategories.size());
        int tempindex = 0;
        for (int k = filteredListData.size(); k < totalsize; k++) {
            hiddenCategories.get(tempindex).setIndex(k);
            tempindex++;
        }


        for (int i = 0; i < filteredListData.size(); i++) {
            mergedDeviceClassList.add(filteredListData.get(i));
        }
        for (int i = 0; i < hiddenCategories.size(); i++) {
            mergedDeviceClassList.add(hiddenCategories.get(i));
        }

        // Entries named "none" are left out of the saved configuration.
        for (int i = 0; i < mergedDeviceClassList.size(); i++) {
            if (mergedDeviceClassList.get(i).getName().equalsIgnoreCase("none")) {
                mergedDeviceClassList.remove(i);

            }
        }


        // Sorting uses DeviceClassHFY's own compareTo. The resulting list is what gets saved.
        Collections.sort(mergedDeviceClassList);
        Gson gson = new Gson();
        String s = gson.toJson(mergedDeviceClassList);
        Log.d("deviceclassupdate", "" + s);
        commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, s);
        refreshView();
    }

    /**
     * Saves the current order after the user moves items. Unlike the hide and show paths, it
     * neither drops "none" entries nor refreshes the view. The parameter shadows the static list
     * of the same name.
     */
    private void afterChangePostionUpdateDeviceList(ArrayList<DeviceClassHFY> filteredListData) {
        mergedDeviceClassList.clear();
        for (int i = 0; i < filteredListData.size(); i++) {
            mergedDeviceClassList.add(filteredListData.get(i));
        }
        for (int i = 0; i < hiddenCategories.size(); i++) {

            mergedDeviceClassList.add(hiddenCategories.get(i));
        }
        Collections.sort(mergedDeviceClassList);
        Gson gson = new Gson();
        String s = gson.toJson(mergedDeviceClassList);

        commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, s);
    }

    /**
     * Hides the visible category at index. It keeps its old index and is appended to
     * hiddenCategories. The index must be valid for filteredListData.
     */
    private void removeDeviceClass(int index, int categoryindex) {
        mergedDeviceClassList.clear();
        DeviceClassHFY deviceClassListModel = filteredListData.get(index);
        deviceClassListModel.setShowDevice(false);
        hiddenCategories.add(deviceClassListModel);
        filteredListData.remove(index);
        Log.d("filteredListData", "hiddenCategories" + filteredListData.size());
        for (int i = 0; i < filteredListData.size(); i++) {
            mergedDeviceClassList.add(filteredListData.get(i));
        }
        for (int i = 0; i < hiddenCategories.size(); i++) {
            mergedDeviceClassList.add(hiddenCategories.get(i));
        }

        for (int i = 0; i < mergedDeviceClassList.size(); i++) {
            if (mergedDeviceClassList.get(i).getName().equalsIgnoreCase("none")) {
                mergedDeviceClassList.remove(i);

            }
        }


        Collections.sort(mergedDeviceClassList);
        Gson gson = new Gson();
        String s = gson.toJson(mergedDeviceClassList);

        commonDataHelper.updateDeviceClassConfigration(Constants.USER_ID, s);
        // The refresh and bottom view update run 100 ms later on this thread's looper, not inside
        // the current call.
        Handler handlermain = new Handler();
        handlermain.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView();
                displaybottomview();

            }
        }, 100);
    }


    /**
     * Returns the latest weight measurement date in Constants.DATE_FORMAT. getUserDateTime returns
     * [date "yyyy-MM-dd", time "yyyy-MM-dd HH:mm:ss"]. If both are empty, the empty date is
     * returned unchanged.
     */
    private String getWeightMeasurementDateTime() {

        String mDate = "";
        String mTime = "";

        String[] result = gewichtDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        // The block runs when either part is present. If the date fails to parse, the exception is
        // logged and the stored string is returned as is.
        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                // The time string must hold a full date and time, not just hours and minutes.
                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                // TIME_FORMAT starting with "24" gives "14:30", starting with "12" gives "02:30
                // PM". Any other value keeps the full stored pattern.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Same parsing as the date variant, but returns the formatted time. If the date fails to
     * parse, the time is returned unformatted. Each call queries the helper again.
     */
    private String getWeightMeasurementTime() {

        String mDate = "";
        String mTime = "";

        String[] result = gewichtDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mTime;

    }

    /**
     * Water counterpart of the weight date getter. The rules for empty input and parse failure are
     * the same.
     */
    private String getWaterMeasurtementDateTime() {

        String mDate = "";
        String mTime = "";

        String[] result = waterDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Temperature counterpart of the weight date getter. The rules for empty input and parse
     * failure are the same.
     */
    private String getTempretureMeasurementDate() {

        String mDate = "";
        String mTime = "";

        String[] result = tempretureDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Temperature counterpart of the weight time getter. The time is returned unformatted if
     * either part fails to parse.
     */
    private String getTempretureMeasurementTime() {

        String mDate = "";
        String mTime = "";

        String[] result = tempretureDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mTime;

    }

    /**
     * Blood pressure counterpart of the weight date getter. The rules for empty input and parse
     * failure are the same.
     */
    private String getBloodPressureMeasurementDateTime() {

        String mDate = "";
        String mTime = "";

        String[] result = blutDruckDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mDate;

    }

    /**
     * Blood pressure counterpart of the weight time getter. The time is returned unformatted if
     * either part fails to parse.
     */
    private String getBloodPressureMeasurementTime() {

        String mDate = "";
        String mTime = "";

        String[] result = blutDruckDataHelper.getUserDateTime();
        mDate = result[0];
        mTime = result[1];

        if (!mDate.equals("") || !mTime.equals("")) {
            SimpleDateFormat df1 = new SimpleDateFormat(
                    "yyyy-MM-dd", Locale.getDefault());
            Date dateMeasurement;
            try {
                dateMeasurement = df1.parse(mDate);
                SimpleDateFormat df2 = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                String dateText = df2.format(dateMeasurement);
                mDate = dateText;
                String timeText = "00:00";

                SimpleDateFormat df3 = new SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date timeMeasurement;

                timeMeasurement = df3.parse(mTime);
                SimpleDateFormat df4;
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    df4 = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    df4 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                } else {
                    df4 = df3;
                }

                timeText = df4.format(timeMeasurement);
                mTime = timeText;

            } catch (ParseException e) {
                Log.e(TAG, "setDateAndTime()", e);
            }
        }

        return mTime;

    }


    /**
     * Switches the shared adapter between edit and normal mode and reloads it with listData. The
     * adapter must already exist.
     */
    public void isInEditMode(boolean isInEditMode) {
        adapter.hideShowItems(isInEditMode);
        adapter.setData(listData);
        adapter.notifyDataSetChanged();
    }

    //---weight
    private Double getWeightData() {
        return gewichtDataHelper.getUserWeight();
    }

    //---water
    private int getWaterData() {
        // wmMeasurements must be set before this is called, because there is no null check here.
        return wmMeasurements.getGlassesConsumed();
    }

    //----blood pressure
    private int getSystolicValueBP() {

        return blutDruckDataHelper.getUserData("sys");
    }

    private int getDiastolicValueBP() {

        return blutDruckDataHelper.getUserData("dia");

    }

    //activity sensor
    private void setActivitySensorLastMeasurement() {
        // Uses the current timestamp as the query date and keeps only the first entry returned.
        // asMeasurement becomes null when there is none.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        ArrayList<ASMeasurement> asMeasurements = activitySensorDataHelper.getActivityMeasurmentListByMeasurementDate(-1, formattedDate, 1);
        if (asMeasurements != null && asMeasurements.size() > 0) {

            asMeasurement = asMeasurements.get(0);
        } else {
            asMeasurement = null;
        }
    }

    /**
     * Returns "" when there is no activity measurement. If the stored date cannot be parsed as
     * "yyyy-MM-dd", the stored text is returned unchanged.
     */
    private String getActivityMeasurementDate() {

        String str = "";
        if (asMeasurement != null) {
            String mDate = asMeasurement.getMeasurementDate();
            str = mDate;
            if (mDate != null && !mDate.equals("")) {
                SimpleDateFormat df1 = new SimpleDateFormat(
                        "yyyy-MM-dd", Locale.getDefault());
                Date dateMeasurement;

                try {
                    dateMeasurement = df1.parse(mDate);
                    SimpleDateFormat df2 = new SimpleDateFormat(
                            Constants.DATE_FORMAT, Locale.getDefault());
                    String dateText = df2.format(dateMeasurement);
                    mDate = dateText;
                    str = mDate;

                } catch (ParseException e) {
                    Log.e(TAG, "setDateAndTime()", e);
                }
            }
        }

        return str;

    }

    /**
     * Returns "" when there is no measurement and "--" when steps are zero or less.
     * newDecimalFormatActivity must be set before a positive count is formatted.
     */
    private String getTotalSteps() {
        String str = "";

        if (asMeasurement != null) {
            int steps = asMeasurement.getTotalSteps();

            if (steps > 0) {

                str = newDecimalFormatActivity.format(steps);
            } else {
                str = "--";
            }
        }

        return str;
    }

    /**
     * Rounds to two decimals in kilometres or miles, depending on METRIC_FORMAT. Example: 3.14159
     * becomes 314.159, which rounds to 314, giving 3.14. asMeasurement must not be null.
     */
    private Double getTotalDistance() {
        Double distance = null;
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            distance = Double.valueOf(String.valueOf(Math.round(asMeasurement.getTotalDistanceKm() * 100.0) / 100.0));
        } else {
            distance = Double.valueOf(String.valueOf(Math.round(asMeasurement.getTotalDistanceMiles() * 100.0) / 100.0));
        }

        return distance;
    }

    private void setSleepLastMeasurement() {
        // Sleep is queried by today's date without a time, unlike activity. The first entry is
        // kept, or null when the list is empty.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        ArrayList<SleepMeasurements> sleepMeasurements1 = sleepDataHelper.getSleepMeasurmentListByMeasurementDate(-1, formattedDate, 1);

        if (sleepMeasurements1 != null && sleepMeasurements1.size() > 0) {
            sleepMeasurements = sleepMeasurements1.get(0);

        } else {
            sleepMeasurements = null;
        }
    }

    /**
     * The latest pulse reading comes from the current user's ID, not from the date formatted
     * above.
     */
    private void setPulseLastMeasurement() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String formattedDate = df.format(c.getTime());

        poMeasurements = pulseDataHelper.getLastPOMeasurementByUserId(Constants.USER_ID);
    }
}
