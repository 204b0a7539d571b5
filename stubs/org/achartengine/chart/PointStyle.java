/*
 * Stand-in for the AChartEngine charting library (org.achartengine.chart.PointStyle), which no
 * reachable registry serves. Written from the app's calls: only the circle style is used.
 */
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
