package com.cyvivik.feedget.learning.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ScrollView;

/**
 * Scroll view holding one question view, able to scroll to any view nested in it.
 */
public class QuestionScrollView extends ScrollView {

    public QuestionScrollView(Context context) {
        super(context);
    }

    public QuestionScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuestionScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Smoothly brings the top of the given descendant to the top of this view. The offset is
     * measured after the pending layout pass, so views that just changed are placed right; a view
     * that is no longer inside this one is ignored.
     */
    public void scrollTo(final View view) {
        post(new Runnable() {
            @Override
            public void run() {
                int top = view.getTop();
                ViewParent parent = view.getParent();
                while (parent instanceof View && parent != QuestionScrollView.this) {
                    top += ((View) parent).getTop();
                    parent = parent.getParent();
                }
                if (parent == QuestionScrollView.this) {
                    smoothScrollTo(0, top);
                }
            }
        });
    }
}
