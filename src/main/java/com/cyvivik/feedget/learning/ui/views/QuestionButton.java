/*
 * Follows the same pattern as the answer row, on a Button. setAnswerState stores the two flags and
 * refreshes, and onCreateDrawableState merges the matching custom state attributes, so selectors
 * in the button's background or text colour can react.
 */
package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.cyvivik.feedget.learning.R;

/**
 * Validate / next button of a question. Adds the state_answer_is_right and state_answer_is_wrong
 * drawable states, so its background and text colours can follow the result.
 */
public class QuestionButton extends Button {

    private static final int[] STATE_ANSWER_IS_RIGHT = {R.attr.state_answer_is_right};
    private static final int[] STATE_ANSWER_IS_WRONG = {R.attr.state_answer_is_wrong};

    protected boolean mIsRight;
    protected boolean mIsWrong;

    public QuestionButton(Context context) {
        super(context);
    }

    public QuestionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAnswerState(boolean isRight, boolean isWrong) {
        // The refresh is skipped when nothing changed, so the drawable state is not rebuilt on
        // every call; (false, false) clears both states.
        if (mIsRight != isRight || mIsWrong != isWrong) {
            mIsRight = isRight;
            mIsWrong = isWrong;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Room for two states is requested because right and wrong are merged independently and
        // can both be set.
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
