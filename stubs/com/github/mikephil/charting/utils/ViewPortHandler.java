// Stand-in for MPAndroidChart (not served here): placeholder type named in ValueFormatter; the charts pass null.
package com.github.mikephil.charting.utils;

public final class ViewPortHandler {

    private ViewPortHandler() {
    }
}
