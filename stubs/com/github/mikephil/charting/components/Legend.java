// Stand-in for MPAndroidChart (not served here): legend settings; the stand-in charts draw no legend.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
