/*
 * Specialises a sub-question text field: the background is tinted with the configured accent
 * colour, and keyboard actions move through the fields. "Next" and "Done" both move focus to the
 * nearest EditText below, or hide the keyboard when there is none. Answer state changes recolour
 * the background: green for right, red for wrong, the accent colour otherwise.
 */
package com.garrino.genericak.ui.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.views.SubQuestionEditText;

public class GAKSubQuestionEditText extends SubQuestionEditText {
    public GAKSubQuestionEditText(Context context) {
        super(context);
    }

    public GAKSubQuestionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GAKSubQuestionEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void init() {
        int colorAccent = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
        // MULTIPLY blends the accent colour into the background drawable, so its shape and shading
        // stay visible.
        getBackground().setColorFilter(colorAccent, PorterDuff.Mode.MULTIPLY);
        this.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_NEXT:
                    case EditorInfo.IME_ACTION_DONE:
                        // Searches downward from this field, so the order follows the layout, not
                        // the order in which the fields were created.
                        View nextFocus = GAKSubQuestionEditText.this.focusSearch(FOCUS_DOWN);
                        // A found view that is not an EditText is treated like having none, and
                        // the keyboard is hidden.
                        if (nextFocus != null && nextFocus instanceof EditText) {
                            nextFocus.requestFocus();
                        } else {
                            closeKeyboard(v.getWindowToken());
                        }
                        // Returning true consumes the action, so the IME does not apply its own
                        // next or done handling.
                        handled = true;
                        break;
                    default:
                        break;
                }
                return handled;
            }
        });
    }

    private void closeKeyboard(IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whatever way it was opened.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    @Override
    public void setSubQuestionState(boolean isStateRight, boolean isStateWrong) {
        // Skips the recolouring when neither flag changes, so repeated calls with the same state
        // do nothing.
        if (mIsRight != isStateRight || mIsWrong != isStateWrong) {
            mIsRight = isStateRight;
            mIsWrong = isStateWrong;
            int colorResponseState = GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent();
            // Right is checked first, so when both flags are true the field turns green.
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
