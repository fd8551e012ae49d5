package com.cyvivik.feedget.learning.ui.access;

import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;

/**
 * Access to the next quiz from the end page of a quiz. The cursor is the next quiz cursor
 * (NextQuizCursorLoader or NextGeneratedQuizCursorLoader), read on its current row.
 */
public class QuizEndAccessDelegate extends QuizListAccessDelegate {

    public QuizEndAccessDelegate(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int quizListMode,
                                 boolean isCategoryWithExplanation) {
        super(fragment, isGeneratedQuiz, categoryId, quizListMode, isCategoryWithExplanation, -1);
    }

    public ContentAccessBundleObject getContentAccessBundleObjectForQuiz(Cursor cursor) {
        return createContentAccessBundleObjectForQuiz(cursor);
    }
}
