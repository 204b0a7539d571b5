package com.cydezo.healthcoach.overview;

import com.cydezo.healthcoach.widget.GraphView;

/**
 * Page of ActivitySensorChartLandscape: the graph of the duration of the last seven days with activity sensor data.
 */
public class DurationChartLandscapeFragment extends LandscapeChartFragment {

    @Override
    void fillGraph(GraphView graphView) {
        fillActivityGraph(graphView, "Duration");
    }
}
