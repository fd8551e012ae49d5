// Stand-in for MPAndroidChart (not served here): x labels plus the line data sets of a LineChart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> mXVals;
    private final List<LineDataSet> mDataSets;
    private ValueFormatter mValueFormatter;

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        mXVals = xVals == null ? new ArrayList<String>() : xVals;
        mDataSets = dataSets == null ? new ArrayList<LineDataSet>() : dataSets;
    }

    public void setValueFormatter(ValueFormatter formatter) { mValueFormatter = formatter; }

    public List<String> getXVals() { return mXVals; }
    public List<LineDataSet> getDataSets() { return mDataSets; }
    /** May be null; the chart then uses a plain one-decimal format. */
    public ValueFormatter getValueFormatter() { return mValueFormatter; }
}
