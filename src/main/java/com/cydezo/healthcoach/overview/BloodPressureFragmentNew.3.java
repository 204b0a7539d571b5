package com.cydezo.healthcoach.overview;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import com.gardedex.connect.HealthForYou.R;
import com.cydezo.util.GraphDataClass;
import com.cydezo.util.GraphDateClass;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class BloodPressureFragmentNew extends Fragment implements View.OnClickListener{



    private String[] mGraphMode = new String[4];
    private String[] mGraphType = new String[2];
    private Spinner spinnerBloodpressureGraphMode=null;
    private Spinner spinnerBloodpressureGraphType=null;
    private LinearLayout graphLayout=null;
    private TabLayout mTabLayout=null;
    private ArrayAdapter<String> spinnerBloodpressureGraphModeAdapter=null;
    private ArrayAdapter<String> spinnerBloodpressureGraphTypeAdapter=null;

    private ArrayList<GraphDateClass> graphDateClassesForDay=null;
    private ArrayList<GraphDateClass> graphDateClassesForWeek=null;
    private ArrayList<GraphDateClass> graphDateClassesForMonth=null;
    private ArrayList<GraphDateClass> graphDateClassesForYear=null;

    private LinearLayout mOverviewLayout;
    private TextView  tvPulse;

    private String currentGraphType;
    private String currentGraph;
    private String currentGraphModeText;
    private int currentGraphMode;
    private boolean isGraphReset;
    private int currentTab;
    private boolean isFirstTime;
    private boolean isRecordUpdatedForGraphAndDatalist;
    private boolean isRecordDateUpdated;

   

    /*
     * show and initialize the chart
     *  initialize the spinner here to load the graph based on the spinner selection
     *
     */
    private void initializeGraphVariables() {

        initializeGraphArray();

        graphDateClassesForDay=new ArrayList<>();
        graphDateClassesForWeek=new ArrayList<>();
        graphDateClassesForMonth=new ArrayList<>();
        graphDateClassesForYear=new ArrayList<>();

            tvPulse= mOverviewLayout.findViewById(R.id.tvPulse);
            // The pulse label starts hidden.
            tvPulse.setVisibility(View.GONE);

        graphLayout= mOverviewLayout.findViewById(R.id.graphLayout);

        mTabLayout= mOverviewLayout.findViewById(R.id.slidingTabsBloodpressure);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                currentTab=Integer.valueOf(tab.getPosition());
                selectTab(currentTab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                // reload the tab only when a record has changed since the last load
                if(isRecordDateUpdated || isRecordUpdatedForGraphAndDatalist){
                    selectTab(currentTab);
                    isRecordDateUpdated=false;
                    isRecordUpdatedForGraphAndDatalist=false;
                }


            }
        });




        spinnerBloodpressureGraphMode= mOverviewLayout.findViewById(R.id.spinnerBloodpressureGraphMode);
        spinnerBloodpressureGraphType= mOverviewLayout.findViewById(R.id.spinnerBloodpressureGraphType);

        spinnerBloodpressureGraphModeAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_mode_bloodpressure,mGraphMode);
        spinnerBloodpressureGraphTypeAdapter=new ArrayAdapter<String>(getActivity(), R.layout.spinner_graph_type,mGraphType);

        spinnerBloodpressureGraphMode.setAdapter(spinnerBloodpressureGraphModeAdapter);
        spinnerBloodpressureGraphType.setAdapter(spinnerBloodpressureGraphTypeAdapter);

        // initalize the chart
        initializeChart();
        // spinner items clicks
        spinnerBloodpressureGraphMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {

                // When isFirstTime is set, the first selection callback starts no fetch: it moves
                // the spinner to Week (position 1) and clears the flag.
                if(isFirstTime==false) {
                    // Positions follow the order of mGraphMode: 0 Day, 1 Week, 2 Month, 3 Year.
                    // Only Year uses "MONTH" as the graph type; the other three use "Day".
                    if (position == 0) {

                        currentGraphType = "Day";
                        currentGraphModeText = "Day";
                        currentGraphMode = 0;

                        // This thread always overwrites currentGraphMode with -1; only the Year
                        // branch stores 2 instead.
                        Thread t1 = new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Day";
                                currentGraphMode = -1;
                            }
                        });

                        t1.start();
                    } else if (position == 1) {
                        currentGraphType = "Day";
                        currentGraphModeText = "Week";
                        currentGraphMode = 1;

                        Thread t1 = new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Week";
                                currentGraphMode = -1;
                            }
                        });

                        t1.start();

                    } else if (position == 2) {
                        currentGraphType = "Day";
                        // The text is upper case "MONTH", which fillData compares
                        // case-sensitively, so both spellings must change together.
                        currentGraphModeText = "MONTH";
                        currentGraphMode = 2;

                        Thread t1 = new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "MONTH";
                                currentGraphMode = -1;

                            }
                        });

                        t1.start();
                    } else if (position == 3) {
                        currentGraphType = "MONTH";
                        currentGraphModeText = "Year";
                        currentGraphMode = 3;

                        Thread t1 = new Thread(new Runnable() {
                            public void run() {
                                isGraphReset = true;
                                currentGraph = "Year";
                                currentGraphMode = 2;
                            }
                        });

                        t1.start();
                    }

                    String[] params = new String[]{
                            currentGraphType, currentGraphModeText
                    };

                    // The parameters carry only the type and mode text set above on this thread,
                    // so they do not depend on when the background thread runs.
                    new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
                }else{
                    spinnerBloodpressureGraphMode.setSelection(1);
                    isFirstTime=false;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void initializeGraphArray() {
        // The order of these entries fixes the spinner positions that onItemSelected maps to Day,
        // Week, Month and Year.
        mGraphMode[0] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Day);
        mGraphMode[1] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Week);
        mGraphMode[2] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Month);
        mGraphMode[3] = getResources().getString(com.obbetia.connect.healthmanager.core.R.string.GlucoseGraph_Sgmt_Year);

        String bloodP= getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPSystolic) +" / "+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.DataExport_PDF_BPDiastolic);
        mGraphType[0] = bloodP;
        // The second entry reads "systolic / diastolic + pulse", so it is the type that adds pulse
        // to the graph.
        mGraphType[1] = bloodP +" + "+ getResources().getString(com.obbetia.connect.healthmanager.core.R.string.BPGraph_Type_Pulse);
    }



    private void initializeChart() {
        loadChart();


    }

    public void loadChart() {

        currentGraphModeText = "Week";
        // currentGraphMode is set to -1 a few lines below, so the Week load ends with -1, the same
        // value the Week spinner branch's thread stores.
        currentGraphMode = 1;

        isGraphReset = true;
        currentGraph = "Week";
        currentGraphMode = -1;


        String[] params = new String[]{
                currentGraphType,  currentGraphModeText
        };

        new FetchGraphMeasurementTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[][]{params});
    }

    /*
    * sets the pulse label text for the current language
    */

    private void changeSeriesLanguage() {
            tvPulse.setText(com.obbetia.connect.healthmanager.core.R.string.BPDatalist_lblPulse);
    }

    /*
     * works out the date range for the current graph mode and tab and loads its graph data
     */

    public void fillData(String  selectedType) {

        String startDate="";
        String endDate="";

        // Locale.ENGLISH keeps the digits ASCII on any device locale, so the strings match the
        // yyyy-MM-dd pattern used for parsing.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);

        Calendar c=Calendar.getInstance();

        if (currentGraphModeText.equals("Day")) {
            if(graphDateClassesForDay!=null && graphDateClassesForDay.size()>0){
                try {
                    // Parsing and reformatting normalises the stored range to yyyy-MM-dd.
                    // currentTab must be a valid index into this mode's list.
                    startDate=format.format(format.parse(graphDateClassesForDay.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForDay.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    // A failed parse leaves one or both dates empty, and the check before the
                    // fetch then skips loading.
                    e.printStackTrace();
                }
            }else{
                // With no prepared ranges, Day covers only today.
                startDate=format.format(c.getTime());
                endDate=format.format(c.getTime());
            }
        }
        else if (currentGraphModeText.equals("Week")) {
            if(graphDateClassesForWeek!=null && graphDateClassesForWeek.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForWeek.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForWeek.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                endDate=format.format(c.getTime());
                // Calendar is lenient, so on the 3rd DATE becomes -4 and rolls back into the last
                // days of the previous month.
                c.set(Calendar.DATE, c.get(Calendar.DATE) - 7);
                startDate=format.format(c.getTime());
            }

        }
        else if (currentGraphModeText.equals("MONTH")) {

            if(graphDateClassesForMonth!=null && graphDateClassesForMonth.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForMonth.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForMonth.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // The end is set first. Both values stay in the current month, so the range runs
                // from its first day to its last (28 to 31 days).
                c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
                endDate=format.format(c.getTime());

                c.set(Calendar.DAY_OF_MONTH,c.getActualMinimum(Calendar.DAY_OF_MONTH));
                startDate=format.format(c.getTime());
            }
        }

        else if (currentGraphModeText.equals("Year")) {

            if(graphDateClassesForYear!=null && graphDateClassesForYear.size()>0){
                try {
                    startDate=format.format(format.parse(graphDateClassesForYear.get(currentTab).getStartDate()));
                    endDate=format.format(format.parse(graphDateClassesForYear.get(currentTab).getEndDate()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // The month moves to December before the day is maximised, which gives 31. Then
                // the month moves to January and the day to 1, so the range is the whole current
                // calendar year.
                c.set(Calendar.MONTH, c.getActualMaximum(Calendar.MONTH));
                c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
                endDate=format.format(c.getTime());

                c.set(Calendar.MONTH,c.getActualMinimum(Calendar.MONTH));
                c.set(Calendar.DATE, c.getActualMinimum(Calendar.DATE));
                startDate=format.format(c.getTime());
            }
        }


        // The fetch runs only when both dates are set. This drops an unknown mode text and any
        // range whose date failed to parse.
        if (!startDate.equals("") && !endDate.equals("")) {

            GraphDataClass graphDataClass=new GraphDataClass();
            // The mode text is passed as the type, so the data task receives "Day", "Week",
            // "MONTH" or "Year".
            graphDataClass.setType(currentGraphModeText);
            graphDataClass.setCurrentGraphMode(currentGraphMode);
            graphDataClass.setStartDate(startDate);
            graphDataClass.setEndDate(endDate);
            new FetchGraphDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, graphDataClass);
        }
    }



}
