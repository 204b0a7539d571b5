/*
 * Stand-in for the AChartEngine charting library (org.achartengine.util.MathHelper), which no
 * reachable registry serves. Written from the app's calls: minmax, getLabels and NULL_VALUE.
 */
package org.achartengine.util;

import java.util.ArrayList;
import java.util.List;

public class MathHelper {

    /** An axis bound set to this value counts as unset (this stand-in's renderer uses NaN). */
    public static final double NULL_VALUE = Double.NaN;

    private MathHelper() {
    }

    /**
     * Returns {min, max} of the values, or an empty array when there are none.
     */
    public static double[] minmax(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return new double[0];
        }
        double min = values.get(0);
        double max = min;
        for (Double value : values) {
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        return new double[]{min, max};
    }

    /**
     * Returns count + 1 evenly spaced values from start to end (count is the number of steps);
     * only start when count is 0 or less. The list may be changed by the caller.
     */
    public static List<Double> getLabels(double start, double end, int count) {
        List<Double> labels = new ArrayList<Double>();
        labels.add(start);
        if (count <= 0) {
            return labels;
        }
        double step = (end - start) / count;
        for (int i = 1; i <= count; i++) {
            labels.add(start + i * step);
        }
        return labels;
    }
}
