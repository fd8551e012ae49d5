/*
 * Tints a sub-question text view's background with the configured accent colour and recolours it
 * when the answer state changes: green if right, red if wrong, the accent colour if neither. The
 * state logic matches the editable field's version.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.views.SubQuestionTextView;

public class GAKSubQuestionTextView extends SubQuestionTextView {
    public GAKSubQuestionTextView(Context context) {
        super(context);
    }

    public GAKSubQuestionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAKSubQuestionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        getBackground().setColorFilter(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent(), PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setSubQuestionState(boolean isStateRight, boolean isStateWrong) {
        // Only an actual change in either flag triggers the recolouring and drawable refresh.
        if (mIsRight != isStateRight || mIsWrong != isStateWrong) {
            mIsRight = isStateRight;
            mIsWrong = isStateWrong;
            int colorResponseState = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
            // Right takes precedence, so both flags true gives green; both false returns to the
            // accent colour.
            if (mIsRight) {
                colorResponseState = getResources().getColor(R.color.itemGreen);
            } else if (mIsWrong) {
                colorResponseState = getResources().getColor(R.color.itemRed);
            }
            getBackground().setColorFilter(colorResponseState, PorterDuff.Mode.MULTIPLY);

            refreshDrawableState();
        }
    }
}
