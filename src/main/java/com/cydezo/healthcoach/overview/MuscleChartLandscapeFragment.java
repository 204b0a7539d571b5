package com.cydezo.healthcoach.overview;

import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.cydezo.healthcoach.widget.GraphView;

/**
 * Page of WeightChartLandscape: the graph of the muscle of the latest seven scale measurements.
 */
public class MuscleChartLandscapeFragment extends LandscapeChartFragment {

    @Override
    void fillGraph(GraphView graphView) {
        fillScaleGraph(graphView, GewichtDataHelper.MUSCLE);
    }
}
