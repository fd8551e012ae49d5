/*
 * Turns app bar scroll offsets into EXPANDED, COLLAPSED or IDLE callbacks and keeps a visible
 * percentage for subclasses. Each offset first updates percentageVisible, then is classified: zero
 * is expanded, an absolute offset at or past the total scroll range is collapsed, and anything
 * between is idle. Expanded and collapsed are reported only on entering them, while idle is
 * reported on every intermediate offset.
 */
package com.garrino.genericak.listeners;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    private State mCurrentState = State.IDLE;
    private float maxVerticalOffset = -1;
    protected float percentageVisible;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        computePercentageVisible(verticalOffset);
        if (verticalOffset == 0) {
            if (maxVerticalOffset == -1) {
                // Set only once, at the first fully expanded offset. A total scroll range of 200
                // gives -200.
                maxVerticalOffset = -appBarLayout.getTotalScrollRange();
            }
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, verticalOffset);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                maxVerticalOffset = verticalOffset;
                onStateChanged(appBarLayout, State.COLLAPSED, verticalOffset);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            onStateChanged(appBarLayout, State.IDLE, verticalOffset);
            mCurrentState = State.IDLE;
        }
    }

    private void computePercentageVisible(int verticalOffset) {
        // This is float division because maxVerticalOffset is a float: an offset of -50 with a max
        // of -200 gives 100 - 25 = 75.
        percentageVisible = 100 - (verticalOffset * 100 / maxVerticalOffset);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset);
}
