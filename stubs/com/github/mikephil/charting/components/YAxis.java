// Stand-in for MPAndroidChart (not served here): settings of a value axis (left or right).
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis {

    /** Only RIGHT is needed here; a data set that never sets it uses the left axis. */
    public enum AxisDependency {
        RIGHT
    }

    private boolean mEnabled = true;
    private boolean mDrawLabels = true;
    private boolean mDrawGridLines = true;
    private int mTextColor = Color.BLACK;
    private boolean mStartAtZero = true;
    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;
    private int mLabelCount = 6;
    private YAxisValueFormatter mValueFormatter;

    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public void setDrawLabels(boolean enabled) { mDrawLabels = enabled; }
    public void setDrawGridLines(boolean enabled) { mDrawGridLines = enabled; }
    public void setTextColor(int color) { mTextColor = color; }
    /** When true and no minimum is set, the range always includes zero. */
    public void setStartAtZero(boolean enabled) { mStartAtZero = enabled; }
    public void setAxisMinValue(float min) { mAxisMinValue = min; }
    public void setAxisMaxValue(float max) { mAxisMaxValue = max; }

    /** The stand-in always spaces labels evenly, so force changes nothing. */
    public void setLabelCount(int count, boolean force) { mLabelCount = count; }

    public void setValueFormatter(YAxisValueFormatter formatter) { mValueFormatter = formatter; }

    public boolean isEnabled() { return mEnabled; }
    public boolean isDrawLabelsEnabled() { return mDrawLabels; }
    public boolean isDrawGridLinesEnabled() { return mDrawGridLines; }
    public int getTextColor() { return mTextColor; }
    public boolean isStartAtZeroEnabled() { return mStartAtZero; }
    /** NaN when not set. */
    public float getAxisMinValue() { return mAxisMinValue; }
    /** NaN when not set. */
    public float getAxisMaxValue() { return mAxisMaxValue; }
    public int getLabelCount() { return mLabelCount; }
    /** May be null; the chart then uses a plain one-decimal format. */
    public YAxisValueFormatter getValueFormatter() { return mValueFormatter; }
}
