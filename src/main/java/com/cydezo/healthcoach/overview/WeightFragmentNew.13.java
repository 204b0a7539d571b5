package com.cydezo.healthcoach.overview;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.google.android.material.tabs.TabLayout;
import com.cydezo.healthcoach.helper.GraphDatalistHelper;
import com.cydezo.util.Enumeration;
import com.cydezo.util.GraphDateClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class WeightFragmentNew extends Fragment implements View.OnClickListener
{
    private LinearLayout mLayoutWhite;
    private ArrayList<GraphDateClass> graphDateClassesForDay;
    private ArrayList<GraphDateClass> graphDateClassesForWeek;
    private ArrayList<GraphDateClass> graphDateClassesForMonth;
    private ArrayList<GraphDateClass> graphDateClassesForYear;
    private GewichtDataHelper mWeightDataHelper;
    private String currentSelectedGraph;
    private String currentGraphModeText;
    private int lastSelectedTab;
    private boolean isNoDataForGraphAndDatalist;
    private boolean isGraphReset;
    private ArrayList<ScaleMeasurement> mWeightMeasurementList;
    private int currentPosition;
    private int noOfMeasurements;
    private TabLayout mTabLayout;
    private TextView mFooterButton;
    boolean isTargetLineDisplay;
    private int overViewCurrentMeasurementId;
    private int requestFrom;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;
    private ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> graphDatas;

    /**
     * Loads graph header ranges for the from/to strings in params[0][0] and params[0][1], then
     * rebuilds the tab strip and per-mode date lists.
     */
    private class FetchGraphMeasurementTask extends AsyncTask<String[], Void, ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData>>
    {

        @Override
        protected ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> doInBackground(String[]... params) {

            // A missing helper yields null, which onPostExecute handles the same as an empty
            // result.
            if (mWeightDataHelper != null)
                return mWeightDataHelper.getScaleGraphHeaderRanges(Constants.USER_ID, params[0][0], params[0][1]);
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<com.obbetia.connect.healthmanager.data.datahelper.GraphData> weightMeasurements) {

            // The four per-mode lists and the tabs are cleared on every run, so repeated loads
            // never accumulate stale entries.
            if (graphDateClassesForDay == null)
            {
                graphDateClassesForDay = new ArrayList<>();
            }
            else
            {
                graphDateClassesForDay.clear();
            }

            if (graphDateClassesForWeek == null)
            {
                graphDateClassesForWeek = new ArrayList<>();
            }
            else
            {
                graphDateClassesForWeek.clear();
            }

            if (graphDateClassesForMonth == null)
            {
                graphDateClassesForMonth = new ArrayList<>();
            }
            else
            {
                graphDateClassesForMonth.clear();
            }

            if (graphDateClassesForYear == null)
            {
                graphDateClassesForYear = new ArrayList<>();
            }
            else
            {
                graphDateClassesForYear.clear();
            }

            if (mTabLayout == null)
            {
                mTabLayout = new TabLayout(getActivity());
            }
            else
            {
                mTabLayout.removeAllTabs();
            }

            // Locale.ENGLISH keeps the "now" timestamp in fixed ASCII digits whatever the device
            // locale is.
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            if (weightMeasurements != null && weightMeasurements.size() > 0)
            {
                ArrayList<String> prevWeightRecordDate = mWeightDataHelper
                        .getWeightDates(Constants.USER_ID);

                ArrayList<GraphDateClass> newTmpList = new ArrayList<>();
                newTmpList.addAll(GraphDatalistHelper.generateTabLabelsForRecords(currentGraphModeText, weightMeasurements.get(0).getDate(), displayFormat.format(Calendar.getInstance().getTime()), prevWeightRecordDate));

                // Tabs are added in reverse, but each tab's tag keeps its index in newTmpList.
                // With 3 entries the tabs carry tags 2, 1, 0, so tab position size-1 selects
                // newTmpList.get(0).
                for (int index = (newTmpList.size() - 1); index > -1; index--)
                {
                    // Mode strings are matched case-sensitively, and "MONTH" differs in case from
                    // the others. Any other text adds the tab but fills no per-mode list.
                    if (currentGraphModeText.equals("Day"))
                    {
                        graphDateClassesForDay.add(newTmpList.get(index));
                    }
                    else if (currentGraphModeText.equals("Week"))
                    {
                        graphDateClassesForWeek.add(newTmpList.get(index));
                    }
                    else if (currentGraphModeText.equals("MONTH"))
                    {
                        graphDateClassesForMonth.add(newTmpList.get(index));
                    }
                    else if (currentGraphModeText.equals("Year"))
                    {
                        graphDateClassesForYear.add(newTmpList.get(index));
                    }

                    TabLayout.Tab tab = mTabLayout.newTab();
                    tab.setTag(index);
                    tab.setText(newTmpList.get(index).getShowDate());
                    mTabLayout.addTab(tab, false);
                }

                //Selected Tab
                if (isNoDataForGraphAndDatalist)
                {
                    // After an empty load, the next load always selects the last tab position.
                    lastSelectedTab = (newTmpList.size() - 1);
                }
                else
                {
                    if (isRecordUpdatedForGraphAndDatalist || isRecordDateUpdated)
                    {
                        // After an edit, the previous tab is kept unless it lies past the list
                        // size. Otherwise the last tab position is chosen.
                        if (lastSelectedTab > newTmpList.size())
                        {
                            lastSelectedTab = (newTmpList.size() - 1);
                        }
                    }
                    else
                    {
                        lastSelectedTab = (newTmpList.size() - 1);
                    }
                }

                if (lastSelectedTab < 0)
                {
                    lastSelectedTab = 0;
                }
                // onPostExecute runs on the UI thread, so this Handler posts back to the main
                // looper.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The selection runs 50 ms after this callback returns, so the index is
                        // clamped again against the tab count at that moment.
                        if (lastSelectedTab >= mTabLayout.getTabCount())
                        {
                            lastSelectedTab = (mTabLayout.getTabCount() - 1);
                        }

                        if (lastSelectedTab < 0)
                        {
                            lastSelectedTab = 0;
                        }

                        mTabLayout.getTabAt(lastSelectedTab).select();
                        isGraphReset = true;

                        setGoalValue();
                        fillData(currentSelectedGraph);
                    }
                }, 50);

                // Cleared only after the selection is scheduled. The runnable does not read this
                // flag.
                isNoDataForGraphAndDatalist = false;
            }
            else
            {
                // With no data the fragment shows its empty state. graphDatas, mFooterButton and
                // mLayoutWhite must already exist.
                isNoDataForGraphAndDatalist = true;
                lastSelectedTab = 0;

                graphDatas.clear();
                isTargetLineDisplay = false;

                mFooterButton.setVisibility(View.GONE);
                mLayoutWhite.setVisibility(View.VISIBLE);

                emptyGraphViewData();
            }

        }
    }

    /**
     * Holds the arguments for FetchWeightMeasurementTask. Only params[0] is read.
     */
    private class MeasurementParam
    {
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

    /**
     * Fetches measurements by ID, time and limit, and adds them to the current list.
     */
    private class FetchWeightMeasurementTask extends AsyncTask<MeasurementParam, Void, ArrayList<ScaleMeasurement>>
    {

        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(MeasurementParam... params) {

            if (mWeightDataHelper != null)
                return mWeightDataHelper.getScaleMeasurmentListByMeasurementTime(params[0].getId(), params[0].getMeasurementTime(), params[0].getLimit());
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurement> weightMeasurements) {

            if (weightMeasurements != null && weightMeasurements.size() > 0)
            {
                // Appends to the existing list rather than replacing it, so mWeightMeasurementList
                // must already be non-null here.
                mWeightMeasurementList.addAll(weightMeasurements);
                if (requestFrom == Enumeration.DataRequestedFrom.OVERVIEW.getValue() || requestFrom == Enumeration.DataRequestedFrom.BOTH.getValue())
                {
                    if (overViewCurrentMeasurementId != -1)
                    {
                        // The first measurement whose ID matches the overview ID decides the start
                        // index. The loop stops at that match.
                        for (ScaleMeasurement obj : mWeightMeasurementList)
                        {
                            if (obj.getScaleMeasurementID() == overViewCurrentMeasurementId)
                            {
                                setInitialData(mWeightMeasurementList.indexOf(obj));
                                break;
                            }
                            else
                            {
                                setInitialData(currentPosition);
                            }
                        }
                    }
                    else
                    {
                        setInitialData(currentPosition);
                    }
                }
            }
            else
            {
                disablePreviousButton();
                // Nothing was loaded, so the position is stepped back by one.
                currentPosition = currentPosition - 1;
            }

            enableDisableArrows();

            if (mWeightMeasurementList.size() <= 0)
            {
                hideTextViewForNoData();
            }

            // Reset so that a later load does not repeat the overview-driven start selection.
            requestFrom = -1;
        }
    }

    /**
     * Fetches all measurements in a tab's date range and restores the position of the overview
     * measurement.
     */
    private class FetchWeightMeasurementTaskBetweenDates extends AsyncTask<GraphDateClass, Void, ArrayList<ScaleMeasurement>>
    {

        @Override
        protected ArrayList<ScaleMeasurement> doInBackground(GraphDateClass... params) {

            if (mWeightDataHelper != null)
                return mWeightDataHelper.getScaleMeasurmentListFromStartDateToEndDate(params[0].getStartDate(), params[0].getEndDate(), -1);
            else
                return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ScaleMeasurement> weightMeasurements) {

            if (weightMeasurements != null && weightMeasurements.size() > 0)
            {
                noOfMeasurements = weightMeasurements.size();

                if (mWeightMeasurementList == null) {
                    mWeightMeasurementList = new ArrayList<>();
                }
                // Replaces the whole list, unlike FetchWeightMeasurementTask, which appends.
                mWeightMeasurementList.clear();
                mWeightMeasurementList.addAll(weightMeasurements);

                boolean isIdFound = false;
                for (ScaleMeasurement obj : mWeightMeasurementList)
                {
                    if (obj.getScaleMeasurementID() == overViewCurrentMeasurementId)
                    {
                        isIdFound = true;
                        currentPosition = mWeightMeasurementList.indexOf(obj);
                        setInitialData(mWeightMeasurementList.indexOf(obj));
                        break;
                    }
                }

                // When the overview ID is absent, the position steps back one, unless it is
                // already 0, and is capped at the last index. With 5 results, position 5 becomes
                // 4, and 7 becomes 6 and is then capped to 4.
                if (!isIdFound)
                {
                    if (noOfMeasurements == 1)
                        currentPosition = 0;
                    else if (noOfMeasurements > 1)
                    {
                        if (currentPosition != 0)
                        {
                            currentPosition--;
                            if (currentPosition >= noOfMeasurements) {
                                currentPosition = noOfMeasurements - 1;
                            }
                        }
                    }

                    setInitialData(currentPosition);
                }
            }
            else
            {
                noOfMeasurements = 0;
            }

            enableDisableArrows();

            if (mWeightMeasurementList.size() <= 0)
            {
                hideTextViewForNoData();
            }

            requestFrom = -1;
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
