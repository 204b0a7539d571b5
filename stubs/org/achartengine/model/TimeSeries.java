/*
 * Stand-in for the AChartEngine charting library (org.achartengine.model.TimeSeries), which no
 * reachable registry serves. Written from the app's calls: a titled list of (x, y) points kept in
 * x order; a Date x is stored as its milliseconds.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimeSeries {

    private final String mTitle;
    private final List<double[]> mPoints = new ArrayList<double[]>();

    public TimeSeries(String title) {
        mTitle = title;
    }

    public synchronized void add(Date x, double y) {
        add(x.getTime(), y);
    }

    /** Inserts the point after any points with the same or a smaller x. */
    public synchronized void add(double x, double y) {
        int index = mPoints.size();
        while (index > 0 && mPoints.get(index - 1)[0] > x) {
            index--;
        }
        mPoints.add(index, new double[]{x, y});
    }

    public synchronized void clear() {
        mPoints.clear();
    }

    public synchronized int getItemCount() {
        return mPoints.size();
    }

    public synchronized double getX(int index) {
        return mPoints.get(index)[0];
    }

    public synchronized double getY(int index) {
        return mPoints.get(index)[1];
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
