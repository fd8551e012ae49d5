// Stand-in for MPAndroidChart (not served here): the bars of a bar chart and how to draw them.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet {

    private final List<BarEntry> mEntries;
    private final String mLabel;
    private int[] mColors = new int[]{Color.rgb(64, 128, 192)};
    private float mValueTextSize = 10f;
    private ValueFormatter mValueFormatter;
    private YAxis.AxisDependency mAxisDependency;
    private float mBarSpacePercent = 15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<BarEntry>() : yVals;
        mLabel = label;
    }

    /** Colours used in turn for the values of each stack. */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            mColors = colors.clone();
        }
    }

    public void setValueTextSize(float sizeDp) { mValueTextSize = sizeDp; }
    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }
    /** Which axis gives the value range; left when never set. */
    public void setAxisDependency(YAxis.AxisDependency dependency) { mAxisDependency = dependency; }
    /** Share of each row left empty around its bar, in percent. */
    public void setBarSpacePercent(float percent) { mBarSpacePercent = percent; }

    public List<BarEntry> getEntries() { return mEntries; }
    public int[] getColors() { return mColors; }
    public float getValueTextSize() { return mValueTextSize; }
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
    public YAxis.AxisDependency getAxisDependency() { return mAxisDependency; }
    public float getBarSpacePercent() { return mBarSpacePercent; }
}
