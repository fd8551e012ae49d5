/*
 * Specialises the quiz listing for defined quizzes: it supplies a GAKQuizAccessDelegate built from
 * the data type's settings, and QuizDefinedViewHolder items that receive the mode and
 * generated-flag bundle.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.gak.ui.home.pages.base.recycler.RecyclerScreenAdapter;
import com.garrino.gak.ui.home.pages.quiz.viewHolder.QuizDefinedViewHolder;
import com.garrino.genericak.ui.access.GAKQuizAccessDelegate;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public abstract class BaseListingFragmentQuizDefined<SA extends RecyclerScreenAdapter>
		extends BaseListingFragmentQuiz<SA> {

	@Override
	protected QuizListAccessDelegate buildQuizDelegate() {
		// Runs from onCreate, before the explanation loader has finished: onClickViewHolder gives
		// the delegate the explanation flag the loader found.
		return new GAKQuizAccessDelegate(this, dataType.isGeneratedQuiz(), dataType.getCategoryId(), dataType.getQuizMode().ordinal(), dataType.isCategoryWithExplanation(), dataType.getLessonId());
	}

	@Override
	public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
		return new QuizDefinedViewHolder(parent, buildBundleViewHolder(), this);
	}

	@Override
    public void onUserStatusChanged() {
        // The view holder manager is rebuilt before notifyDataSetChanged so that every item is
        // rebound through the new manager.
        screenAdapter.initViewHolderManager();
        screenAdapter.notifyDataSetChanged();
    }

}
