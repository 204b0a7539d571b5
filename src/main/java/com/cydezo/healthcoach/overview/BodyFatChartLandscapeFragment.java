package com.cydezo.healthcoach.overview;

import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.cydezo.healthcoach.widget.GraphView;

/**
 * Page of WeightChartLandscape: the graph of the body fat of the latest seven scale measurements.
 */
public class BodyFatChartLandscapeFragment extends LandscapeChartFragment {

    @Override
    void fillGraph(GraphView graphView) {
        fillScaleGraph(graphView, GewichtDataHelper.BODY_FAT);
    }
}
