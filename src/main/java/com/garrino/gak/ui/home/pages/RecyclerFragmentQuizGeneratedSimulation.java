/*
 * Recycler list of generated quizzes of the MEGA type. Its default arguments use quiz mode 1,
 * category 0 and the generated flag, the same type that OneGeneratedQuizFragment loads.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.quiz.BaseListingFragmentQuizGenerated;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizRecyclerScreenAdapter;

public final class RecyclerFragmentQuizGeneratedSimulation extends BaseListingFragmentQuizGenerated<QuizRecyclerScreenAdapter> {

    public static Bundle buildDefaultBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_QUIZ_MODE", 1);
        bundle.putInt("EXTRA_QUIZ_GENERATED_TYPE", QuizDataType.QuizGenType.MEGA.ordinal());
        bundle.putInt("EXTRA_CATEGORY_ID", 0);

        bundle.putBoolean("EXTRA_IS_GENERATED_QUIZ", true);

        return bundle;
    }

    /**
     * Same refresh as the mini list: the view holder manager is rebuilt before the data change is
     * announced, so rows rebind through it.
     */
    @Override
    public void onUserStatusChanged() {
        screenAdapter.initViewHolderManager();
        screenAdapter.notifyDataSetChanged();
    }

    @Override
    protected QuizRecyclerScreenAdapter buildScreenAdapter() {
        return new QuizRecyclerScreenAdapter();
    }
}
