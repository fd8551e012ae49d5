/*
 * Shows a quiz name taken from a cursor row, after reading a generated-quiz flag and a list mode
 * from a Bundle passed at construction.
 */
package com.cyvivik.feedget.learning.ui.viewHolder;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class OLDQuizCursorViewHolder extends AbstractCursorViewHolder {
    
    public static final String BUNDLE_GENERATED_QUIZ = "com.cyvivik.feedget.learning.ui.viewHolder.BUNDLE_GENERATED_QUIZ";
    public static final String BUNDLE_MODE_QUIZ = "com.cyvivik.feedget.learning.ui.viewHolder.BUNDLE_MODE_QUIZ";

    protected boolean mIsGeneratedQuiz;
    protected int mQuizListMode;
    private TextView mName;

    public OLDQuizCursorViewHolder(View itemView, Bundle dataPassed, ViewHolderListener viewHolderListener) {
        super(itemView, viewHolderListener);
        setDataFromBundle(dataPassed);
        mName = (TextView) itemView.findViewById(R.id.row_title_tv);
    }

    /**
     * Bundle getters return false and 0 for an absent key, so a bundle without these keys gives a
     * non-generated quiz in mode 0.
     */
    protected void setDataFromBundle(Bundle bundle) {
        mIsGeneratedQuiz = bundle.getBoolean(BUNDLE_GENERATED_QUIZ);
        mQuizListMode = bundle.getInt(BUNDLE_MODE_QUIZ);
    }

    @Override
    public void setData(Cursor cursor) {
        // Every branch picks column index 1, so the name always comes from the second column of
        // the cursor's current row.
        int nameIndex;
        if (mQuizListMode == 2) {
            nameIndex = 1;
        } else if (mIsGeneratedQuiz) {
            nameIndex = 1;
        } else {
            nameIndex = 1;
        }

        mName.setText(cursor.getString(nameIndex));
    }
}
