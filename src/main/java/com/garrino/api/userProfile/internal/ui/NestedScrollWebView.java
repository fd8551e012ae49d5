/*
 * A WebView that takes part in nested scrolling, so a scrolling parent can move along with the
 * page. onTouchEvent turns vertical finger movement into pre-scroll and scroll calls. These let
 * the parent take distance first, then hand it what the page's own scroll cannot use. The parent
 * may shift this view on screen during a gesture, so the running shift is added back to later
 * events and the WebView sees steady coordinates. The NestedScrollingChild methods all delegate to
 * one NestedScrollingChildHelper.
 */
package com.garrino.api.userProfile.internal.ui;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * nested version of the default {@link WebView}.
 */

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public static final String TAG = NestedScrollWebView.class.getSimpleName();
    /**
     * Reused on each dispatch and filled by the helper. Index 1 holds how far the parent moved
     * this view vertically in the window.
     */
    private final int[] scrollOffset = new int[2];
    /**
     * Index 1 holds how much of the offered vertical distance the parent took during pre-scroll.
     */
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;
    /**
     * Finger y of the previous event, less any window shift, so the next delta measures real
     * finger travel.
     */
    private int lastY;
    /**
     * Total vertical shift of this view during the current gesture, added to each incoming event.
     */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        initialize();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defaultId) {
        super(context, attrs, defaultId);
        initialize();
    }

    /**
     * initialize {@link NestedScrollingChildHelper}.
     */
    private void initialize() {
        childHelper = new NestedScrollingChildHelper(this);
        // The helper must exist before this call, since the override forwards to it.
        setNestedScrollingEnabled(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean touched = false;
        // Copy sent on ACTION_MOVE, so its location can be shifted without changing the caller's
        // event.
        MotionEvent clone = MotionEvent.obtain(event);
        int action = MotionEventCompat.getActionMasked(event);

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the offset below, so deltas use the finger's position within the view as it
        // now sits.
        int eventY = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = eventY;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                touched = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, in the same sign as a scroll toward lower
                // content.
                int deltaY = lastY - eventY;
                // The parent gets the first chance at the distance. What it takes is removed from
                // deltaY, and how far it moved this view is added to the copy and to the running
                // shift.
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    clone.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                lastY = eventY - scrollOffset[1];
                // only upward scrolls are forwarded to the nested parent
                if (deltaY < 0) {
                    // Clamps at the top. With oldY 30 and deltaY -50, newScrollY is 0, the page
                    // consumes -30, and the remaining -20 is offered to the parent as unconsumed.
                    int newScrollY = Math.max(0, oldY + deltaY);
                    deltaY = deltaY - (newScrollY - oldY);

                    if (dispatchNestedScroll(0, newScrollY - oldY, 0, deltaY, scrollOffset)) {
                        lastY -= scrollOffset[1];
                        clone.offsetLocation(0, scrollOffset[1]);
                        nestedOffsetY += scrollOffset[1];
                    }
                }
                // The WebView scrolls using the shifted copy, not the original event.
                touched = super.onTouchEvent(clone);
                clone.recycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
                stopNestedScroll();
                touched = super.onTouchEvent(event);
                break;
        }
        // Any action not listed, such as a secondary pointer lifting, skips the switch and returns
        // false without reaching WebView.
        return touched;
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    /**
     * {@inheritDoc}
     *
     * @see NestedScrollingChildHelper
     */
    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
