package com.cydezo.healthcoach.overview;

import com.cydezo.healthcoach.widget.GraphView;

/**
 * Page of ActivitySensorChartLandscape: the graph of the calories of the last seven days with activity sensor data.
 */
public class CalorieChartLandscapeFragment extends LandscapeChartFragment {

    @Override
    void fillGraph(GraphView graphView) {
        fillActivityGraph(graphView, "Calorie");
    }
}
