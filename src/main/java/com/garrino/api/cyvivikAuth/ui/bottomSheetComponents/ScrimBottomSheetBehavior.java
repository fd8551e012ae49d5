/*
 * A bottom sheet behavior that dims the content behind the sheet with a fixed scrim opacity of
 * 0.3, whatever the parent, child or slide position.
 */
package com.garrino.api.cyvivikAuth.ui.bottomSheetComponents;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class ScrimBottomSheetBehavior extends BottomSheetBehavior {
    public ScrimBottomSheetBehavior() {
        super();
    }

    public ScrimBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public float getScrimOpacity(CoordinatorLayout parent, View child) {
        return 0.3f;
    }
}
