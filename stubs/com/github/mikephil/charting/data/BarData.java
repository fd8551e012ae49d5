// Stand-in for MPAndroidChart (not served here): row labels plus the bar data set of a bar chart.
package com.github.mikephil.charting.data;

public class BarData {

    private final String[] mXVals;
    private final BarDataSet mDataSet;

    public BarData(String[] xVals, BarDataSet dataSet) {
        mXVals = xVals == null ? new String[0] : xVals.clone();
        mDataSet = dataSet;
    }

    public String[] getXVals() { return mXVals; }
    public BarDataSet getDataSet() { return mDataSet; }
}
