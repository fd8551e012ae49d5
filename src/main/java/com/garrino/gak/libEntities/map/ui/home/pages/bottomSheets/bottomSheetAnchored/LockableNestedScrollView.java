package com.garrino.gak.libEntities.map.ui.home.pages.bottomSheets.bottomSheetAnchored;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * NestedScrollView whose scrolling can be switched off. While off it neither scrolls on touch nor
 * takes nested scrolls from its children, so touches go through to its children and parents.
 */
public class LockableNestedScrollView extends NestedScrollView
{
    private boolean scrollingEnabled = true;

    public LockableNestedScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setScrollingEnabled(boolean enabled)
    {
        scrollingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes)
    {
        return scrollingEnabled && super.onStartNestedScroll(child, target, nestedScrollAxes);
    }
}
