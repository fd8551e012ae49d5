/*
 * Recycler list of defined quizzes tied to a lesson. Its arguments use the LESSON quiz mode with
 * the category and lesson ids and no name, and rows are shown through a QuizRecyclerScreenAdapter.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.quiz.BaseListingFragmentQuizDefined;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizRecyclerScreenAdapter;

public final class RecyclerFragmentQuizDefinedFromLesson extends BaseListingFragmentQuizDefined<QuizRecyclerScreenAdapter> {

    public static Bundle buildBundle(int categoryId, int lessonId) {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_QUIZ_MODE", QuizDataType.QuizMode.LESSON.ordinal());

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putInt("EXTRA_LESSON_ID", lessonId);

        return bundle;
    }

    @Override
    protected QuizRecyclerScreenAdapter buildScreenAdapter() {
        return new QuizRecyclerScreenAdapter();
    }
}
