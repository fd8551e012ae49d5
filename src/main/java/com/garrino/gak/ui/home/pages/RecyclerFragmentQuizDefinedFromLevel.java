/*
 * Recycler list of defined quizzes for a level. Its arguments use the LEVEL quiz mode with the
 * category and level ids and no name, and rows go through a QuizRecyclerScreenAdapter.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.quiz.BaseListingFragmentQuizDefined;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizRecyclerScreenAdapter;

public final class RecyclerFragmentQuizDefinedFromLevel extends BaseListingFragmentQuizDefined<QuizRecyclerScreenAdapter> {

    public static Bundle buildBundle(int categoryId, int levelId) {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_QUIZ_MODE", QuizDataType.QuizMode.LEVEL.ordinal());

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putInt("EXTRA_LEVEL_ID", levelId);

        return bundle;
    }

    @Override
    protected QuizRecyclerScreenAdapter buildScreenAdapter() {
        return new QuizRecyclerScreenAdapter();
    }
}
