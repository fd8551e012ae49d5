/*
 * Wraps ViewPager so that both touch entry points are gated by one flag. When the flag is false,
 * touches are neither intercepted from children nor handled, so no drag can start.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off; pages can still be changed in code with
 * setCurrentItem.
 */
public class BlockableViewPager extends ViewPager {

    protected boolean mIsPagingEnabled = true;

    public BlockableViewPager(Context context) {
        super(context);
    }

    public BlockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsPagingEnabled(boolean isPagingEnabled) {
        mIsPagingEnabled = isPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, the short-circuit skips the ViewPager logic entirely, so children still
        // receive every touch.
        return mIsPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mIsPagingEnabled && super.onTouchEvent(event);
    }
}
