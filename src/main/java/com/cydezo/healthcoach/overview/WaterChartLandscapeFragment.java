package com.cydezo.healthcoach.overview;

import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.cydezo.healthcoach.widget.GraphView;

/**
 * Page of WeightChartLandscape: the graph of the water of the latest seven scale measurements.
 */
public class WaterChartLandscapeFragment extends LandscapeChartFragment {

    @Override
    void fillGraph(GraphView graphView) {
        fillScaleGraph(graphView, GewichtDataHelper.WATER);
    }
}
