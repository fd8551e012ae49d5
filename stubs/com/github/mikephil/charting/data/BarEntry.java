// Stand-in for MPAndroidChart (not served here): a stacked bar, several values at one x index.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float[] mVals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        mVals = vals == null ? new float[0] : vals.clone();
    }

    /** The stack values in the order given; negative values stack left of zero. */
    public float[] getVals() {
        return mVals;
    }

    private static float sum(float[] vals) {
        float total = 0f;
        if (vals != null) {
            for (float v : vals) {
                total += v;
            }
        }
        return total;
    }
}
