/*
 * Adds two custom drawable states to a RelativeLayout. setAnswerState records the right and wrong
 * flags and asks for the drawable state to be rebuilt, and onCreateDrawableState then merges the
 * matching attributes into the array the platform builds, so selectors in backgrounds can react.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.cyvivik.feedget.learning.R;

/**
 * Row of one answer. Besides the selected state it carries the state_answer_is_right and
 * state_answer_is_wrong drawable states; children that use android:duplicateParentState="true"
 * show them too.
 */
public class AnswerLayout extends RelativeLayout {

    private static final int[] STATE_ANSWER_IS_RIGHT = {R.attr.state_answer_is_right};
    private static final int[] STATE_ANSWER_IS_WRONG = {R.attr.state_answer_is_wrong};

    protected boolean mIsRight;
    protected boolean mIsWrong;

    public AnswerLayout(Context context) {
        super(context);
    }

    public AnswerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnswerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * (false, false) clears both states.
     */
    public void setAnswerState(boolean isRight, boolean isWrong) {
        // The drawable state is rebuilt only on a real change, so repeated calls with the same
        // pair cost nothing.
        if (mIsRight != isRight || mIsWrong != isWrong) {
            mIsRight = isRight;
            mIsWrong = isWrong;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved because both states are merged independently; (true, true)
        // sets both.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (mIsRight) {
            mergeDrawableStates(drawableState, STATE_ANSWER_IS_RIGHT);
        }
        if (mIsWrong) {
            mergeDrawableStates(drawableState, STATE_ANSWER_IS_WRONG);
        }
        return drawableState;
    }
}
