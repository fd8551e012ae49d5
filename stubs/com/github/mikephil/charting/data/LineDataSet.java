// Stand-in for MPAndroidChart (not served here): the points of one line and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private int mColor = Color.rgb(64, 128, 192);
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private int mCircleColor = Color.rgb(64, 128, 192);
    private float mCircleSize = 3f;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(64, 128, 192);
    private int mFillAlpha = 85;
    private float mValueTextSize = 10f;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    public void setColor(int color) { mColor = color; }
    /**
     * Stored as given in this stub, while MPAndroidChart clamps the width to 0.2–10 dp and
     * converts it to pixels.
     */
    public void setLineWidth(float width) { mLineWidth = width; }
    public void setDrawCircles(boolean enabled) { mDrawCircles = enabled; }
    public void setCircleColor(int color) { mCircleColor = color; }
    public void setCircleSize(float radiusDp) { mCircleSize = radiusDp; }
    public void setDrawFilled(boolean enabled) { mDrawFilled = enabled; }
    public void setFillColor(int color) { mFillColor = color; }
    public void setFillAlpha(int alpha) { mFillAlpha = alpha; }
    /**
     * Kept in dp in this stub; MPAndroidChart converts the value text size to pixels.
     */
    public void setValueTextSize(float sizeDp) { mValueTextSize = sizeDp; }

    public List<Entry> getEntries() { return mEntries; }
    public int getColor() { return mColor; }
    public float getLineWidth() { return mLineWidth; }
    public boolean isDrawCirclesEnabled() { return mDrawCircles; }
    public int getCircleColor() { return mCircleColor; }
    public float getCircleSize() { return mCircleSize; }
    public boolean isDrawFilledEnabled() { return mDrawFilled; }
    public int getFillColor() { return mFillColor; }
    public int getFillAlpha() { return mFillAlpha; }
    public float getValueTextSize() { return mValueTextSize; }
}
