/*
 * Builds a bar timeline of one night's sleep steps, read from SleepDataHelper for the record id
 * given in the arguments. Each step becomes one point in each of four parallel series. Only the
 * series for the step's own stage gets a non-zero height, so each time slot shows a single
 * coloured bar. The series order must match the colour array, and that is why the stage, series
 * and colour arrays are all written in the same order. The GraphView is set up in code and
 * returned as the fragment's whole view.
 */
package com.cydezo.healthcoach.overview;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalnenor.bleapi.SleepDetails;
import com.obbetia.connect.healthmanager.core.util.Enumeration.SleepType;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.gardedex.connect.HealthForYou.R;
import com.gardedex.connect.HealthForYou.logger.Logger;
import com.gardedex.connect.HealthForYou.logger.LoggerFactory;
import com.cydezo.healthcoach.widget.GraphTitle;
import com.cydezo.healthcoach.widget.GraphView;
import com.cydezo.healthcoach.widget.models.GraphData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Timeline of one night (the sleep record given as the "id" argument): a bar for each stored
 * sleep step, as high as its stage (deep 1, light 2, very light 3, awake 4) and in the stage's
 * colour, labelled with the hours.
 */
public class SleepTimeLineFragment extends Fragment {

    private static final String TAG = SleepTimeLineFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(SleepTimeLineFragment.class);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the record id 0 is queried.
        int sleepMasterId = getArguments() != null ? getArguments().getInt("id") : 0;
        GraphView timelineView = new GraphView(getActivity());
        timelineView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Steps are drawn in the order the helper returns them, one slot per step.
        ArrayList<SleepDetails> sleepDetails = new SleepDataHelper(getActivity()).selectSleepDetails(sleepMasterId);
        // One series per stage, in the order deep, light, very light, awake; a step shows only in
        // the series of its stage.
        int[] stages = {SleepType.DEEPSLEEP.getValue(), SleepType.LIGHTSLEEP.getValue(),
                SleepType.VERYLIGHTSLEEP.getValue(), SleepType.AWAKE.getValue()};
        // All four series get exactly one point per step, so their slots line up on the shared x
        // axis.
        JSONArray[] series = {new JSONArray(), new JSONArray(), new JSONArray(), new JSONArray()};
        // The stored time is parsed with the default locale, while labels always use English hour
        // and minute text.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SimpleDateFormat labelFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        for (SleepDetails sleepDetail : sleepDetails) {
            String label;
            try {
                // A time that does not parse still gets a bar, only with an empty label. The catch
                // is broad, so a null time is handled the same way.
                label = labelFormat.format(inputFormat.parse(sleepDetail.getDatetime()));
            } catch (Exception e) {
                Log.e(TAG, "onCreateView() " + sleepDetail.getDatetime(), e);
                log.error(TAG + " onCreateView() - " + e.getMessage());
                label = "";
            }
            // Example: a light-sleep step gives heights 0, 2, 0, 0 across the four series. Only
            // the second (light) series rises, and its height 2 equals its position plus one.
            for (int s = 0; s < stages.length; s++) {
                try {
                    JSONObject point = new JSONObject();
                    point.put("X", label);
                    // A sleep mode that matches none of the four stages gives 0 in every series,
                    // leaving an empty slot.
                    point.put("Yvalue", sleepDetail.getSleepMode() == stages[s] ? s + 1 : 0);
                    series[s].put(point);
                } catch (JSONException e) {
                    Log.e(TAG, "onCreateView()", e);
                }
            }
        }
        // The GraphData list keeps the series order, which is the order of the colours set below.
        ArrayList<GraphData> graphData = new ArrayList<GraphData>();
        for (JSONArray stageSeries : series) {
            graphData.add(new GraphData(stageSeries));
        }

        timelineView.setArrGraphData(graphData);
        timelineView.setColorsData(new int[]{R.color.sleep_graph_deep, R.color.sleep_graph_light,
                R.color.sleep_graph_very_light, R.color.sleep_graph_awake});
        timelineView.setPoint(false);
        // The 0 to 4 range fits the stage heights 1 to 4, so awake reaches the top of the graph.
        timelineView.setBarMinRange("0");
        timelineView.setBarMaxRange("4", 1);
        // Integer y labels fit the whole-number stage heights.
        timelineView.setyAxisNumberFormat("integer");
        // The steps are ten minutes apart: one label an hour.
        timelineView.setBarStepSkipfromX(5);
        timelineView.setLabelSize(getResources().getDimension(R.dimen.graph_axis_text));
        timelineView.setLabelColor(ContextCompat.getColor(getActivity(), R.color.graph_axis_text));
        timelineView.setGraphTitle(GraphTitle.SLEEP.toString());
        return timelineView;
    }
}
