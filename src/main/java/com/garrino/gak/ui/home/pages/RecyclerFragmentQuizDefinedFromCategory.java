/*
 * Recycler list of defined quizzes for one category, shown through a QuizRecyclerScreenAdapter.
 * Its arguments use the CATEGORY quiz mode with the category id and name, and the one-argument
 * builder leaves the name null.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.quiz.BaseListingFragmentQuizDefined;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizRecyclerScreenAdapter;

public final class RecyclerFragmentQuizDefinedFromCategory extends BaseListingFragmentQuizDefined<QuizRecyclerScreenAdapter> {

    public static Bundle buildBundle(int categoryId) {
        return buildBundle(categoryId, null);
    }

    public static Bundle buildBundle(int categoryId, String categoryName) {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_QUIZ_MODE", QuizDataType.QuizMode.CATEGORY.ordinal());

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putString("EXTRA_CATEGORY_NAME", categoryName);

        return bundle;
    }

    @Override
    protected QuizRecyclerScreenAdapter buildScreenAdapter() {
        return new QuizRecyclerScreenAdapter();
    }
}
