// Stand-in for MPAndroidChart (not served here): settings of the axis carrying the x labels.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    /** Only BOTTOM is needed here; when never set, the labels go along the top. */
    public enum XAxisPosition {
        BOTTOM
    }

    private boolean mEnabled = true;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private float mTextSize = 10f;
    private int mTextColor = Color.BLACK;
    private XAxisPosition mPosition;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setTextSize(float sizeDp) { mTextSize = sizeDp; }
    public void setTextColor(int color) { mTextColor = color; }
    public void setPosition(XAxisPosition position) { mPosition = position; }

    public boolean isEnabled() { return mEnabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public float getTextSize() { return mTextSize; }
    public int getTextColor() { return mTextColor; }
    public XAxisPosition getPosition() { return mPosition; }
}
