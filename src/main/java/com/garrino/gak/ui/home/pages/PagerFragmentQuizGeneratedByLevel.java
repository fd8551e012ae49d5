/*
 * Pager page listing quizzes generated by level. Its default arguments mark the list as generated,
 * with quiz mode 1, the LEVEL generation type and category 0, and each item gets a
 * QuizGeneratedByLevelViewHolder that is handed this fragment.
 */
package com.garrino.gak.ui.home.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.gak.ui.home.pages.base.pager.QuizGeneratedByLevelViewHolder;
import com.garrino.gak.ui.home.pages.quiz.BaseListingFragmentQuizGenerated;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.gak.ui.home.pages.quiz.QuizPagerScreenAdapter;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public final class PagerFragmentQuizGeneratedByLevel extends BaseListingFragmentQuizGenerated<QuizPagerScreenAdapter> {

    public static Bundle buildDefaultBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_QUIZ_MODE", 1);
        bundle.putInt("EXTRA_QUIZ_GENERATED_TYPE", QuizDataType.QuizGenType.LEVEL.ordinal());
        bundle.putInt("EXTRA_CATEGORY_ID", 0);

        bundle.putBoolean("EXTRA_IS_GENERATED_QUIZ", true);

        return bundle;
    }

    /**
     * Left empty, so unlike the mini and simulation lists this page keeps its view holders when
     * the user status changes.
     */
    @Override
    public void onUserStatusChanged() {

    }

    @Override
    protected QuizPagerScreenAdapter buildScreenAdapter() {
        return new QuizPagerScreenAdapter();
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        return new QuizGeneratedByLevelViewHolder(viewGroup, this);
    }
}
