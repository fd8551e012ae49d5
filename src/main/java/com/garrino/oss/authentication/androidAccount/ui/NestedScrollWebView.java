/*
 * Lets a WebView act as a nested-scrolling child, so a scrolling parent can move together with the
 * page. Every NestedScrollingChild method delegates to a NestedScrollingChildHelper that each
 * constructor creates. onTouchEvent turns vertical finger movement into scroll dispatches. It
 * offers each move to the parent first, then passes on whatever the page cannot scroll when
 * scrolling up past the top. It also tracks how far the view itself has moved in the window and
 * shifts the touch events by that amount, so WebView sees steady coordinates.
 */
package com.garrino.oss.authentication.androidAccount.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    public static final String TAG = NestedScrollWebView.class.getSimpleName();
    private NestedScrollingChildHelper childHelper;

    /**
     * Finger Y of the previous event in view coordinates, corrected for any window shift the
     * parent caused.
     */
    private int lastMotionY;

    /**
     * Reused out-arrays for the helper: scrollOffset receives how far this view moved in its
     * window, and scrollConsumed receives how much of a pre-scroll the parent took.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];

    /**
     * Total window shift since the gesture's ACTION_DOWN; it is added to each event so coordinates
     * stay consistent while the view itself moves.
     */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        initNestedScrolling();
    }

    public NestedScrollWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initNestedScrolling();
    }

    public NestedScrollWebView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initNestedScrolling();
    }

    private void initNestedScrolling() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;

        // Copy of the event that the MOVE branch shifts and hands to WebView.
        MotionEvent vtev = MotionEvent.obtain(event);

        int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // y is read before the offset below is applied, so delta tracking uses raw view
        // coordinates.
        int y = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                lastMotionY = y;

                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up; for example, lastMotionY 500 and y 480 give
                // deltaY 20, which scrolls the content down.
                int deltaY = lastMotionY - y;

                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // If the parent took 15 of those 20 pixels, only 5 are left for the page.
                    deltaY -= scrollConsumed[1];
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }

                int oldY = getScrollY();
                int newScrollY = oldY + deltaY;

                lastMotionY = y - scrollOffset[1];

                // Only upward scrolls (finger moving down) are shared after the fact: the page can
                // scroll no higher than Y 0, and the rest goes to the parent. For example,
                // getScrollY 10 and deltaY -30 give newY 0, deltaConsumed -10 and deltaUnconsumed
                // -20.
                if (deltaY < 0) {
                    int newY = Math.max(0, newScrollY);
                    final int deltaConsumed = newY - oldY;
                    final int deltaUnconsumed = deltaY - deltaConsumed;
                    if (dispatchNestedScroll(0, deltaConsumed, 0, deltaUnconsumed, scrollOffset)) {
                        lastMotionY -= scrollOffset[1];
                        vtev.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }
                }

                // WebView does its own scrolling from the shifted copy, which is recycled right
                // after.
                result = super.onTouchEvent(vtev);
                vtev.recycle();
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends the nested scroll when the gesture ends, is cancelled, or a second finger
                // touches down.
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
        }

        return result;
    }

    // Nested Scroll implements

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
