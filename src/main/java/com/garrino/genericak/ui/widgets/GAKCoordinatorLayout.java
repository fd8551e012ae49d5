/*
 * A CoordinatorLayout whose nested scrolling and touch interception are both controlled by one
 * flag, which starts out false. While the flag is off, neither override calls the parent
 * behaviour, so no nested scroll starts and touches pass straight to the children.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class GAKCoordinatorLayout extends CoordinatorLayout {

    private boolean allowToScroll = false;

    public GAKCoordinatorLayout(Context context) {
        super(context);
    }

    public GAKCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAKCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // The flag is checked first, so super is not called while scrolling is off.
        return isAllowedToScroll() && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }

    public boolean isAllowedToScroll() {
        return allowToScroll;
    }

    public void setAllowToScroll(boolean allowToScroll) {
        this.allowToScroll = allowToScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch event to the child views.
        return allowToScroll && super.onInterceptTouchEvent(ev);
    }
}
