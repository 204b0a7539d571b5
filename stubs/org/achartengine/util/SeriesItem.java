/*
 * Stand-in for the AChartEngine charting library (org.achartengine.util.SeriesItem), which no
 * reachable registry serves. Written from the app's calls: a legend entry description (type,
 * text, colour, text size) that the app fills in.
 */
package org.achartengine.util;

public class SeriesItem {

    private int mType;
    private String mText;
    private int mColor;
    private float mTextSize;

    public void setType(int type) {
        mType = type;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public void setTextSize(float textSize) {
        mTextSize = textSize;
    }
}
