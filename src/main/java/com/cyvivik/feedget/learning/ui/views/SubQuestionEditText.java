package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.cyvivik.feedget.learning.R;

/**
 * Input field of a sub question. After validation it carries the state_answer_is_right or state_answer_is_wrong
 * drawable state; subclasses may restyle it in setSubQuestionState and set it up in init().
 */
public class SubQuestionEditText extends EditText {

    private static final int[] STATE_ANSWER_IS_RIGHT = {R.attr.state_answer_is_right};
    private static final int[] STATE_ANSWER_IS_WRONG = {R.attr.state_answer_is_wrong};

    protected boolean mIsRight;
    protected boolean mIsWrong;

    public SubQuestionEditText(Context context) {
        super(context);
        init();
    }

    public SubQuestionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SubQuestionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called once by every constructor, after the view is built.
     */
    public void init() {
    }

    public void setSubQuestionState(boolean isStateRight, boolean isStateWrong) {
        if (mIsRight != isStateRight || mIsWrong != isStateWrong) {
            mIsRight = isStateRight;
            mIsWrong = isStateWrong;
            refreshDrawableState();
        }
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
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
