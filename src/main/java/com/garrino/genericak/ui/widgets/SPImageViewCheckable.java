/*
 * Adds a checked flag to SPImageView. setChecked and toggle store the flag and, only when it
 * changes, call refreshDrawableState. That makes the view call onCreateDrawableState again, which
 * appends state_checked while the flag is true.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.garrino.silhouetteProgressView.SPImageView;

/**
 * Silhouette image that can be checked; the checked state is exposed as android:state_checked, so
 * tint lists and selectors can follow it.
 */
public class SPImageViewCheckable extends SPImageView implements Checkable {

    /**
     * This is one static array shared by all instances, and it is only read when merged.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean mChecked;

    public SPImageViewCheckable(Context context) {
        super(context);
    }

    public SPImageViewCheckable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SPImageViewCheckable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setChecked(boolean checked) {
        // The refresh is skipped when the value is unchanged, so repeated calls do not rebuild the
        // drawable state.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // The extra slot reserves room for the single checked state; without it,
        // mergeDrawableStates could find the array too small.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (mChecked) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
