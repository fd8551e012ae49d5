/*
 * Specialises the quiz listing for generated quizzes with a GAKGeneratedQuizAccess delegate and
 * QuizGeneratedViewHolder items.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.gak.ui.home.pages.base.BaseScreenAdapter;
import com.garrino.gak.ui.home.pages.quiz.viewHolder.QuizGeneratedViewHolder;
import com.garrino.genericak.ui.access.GAKGeneratedQuizAccess;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public abstract class BaseListingFragmentQuizGenerated<SA extends BaseScreenAdapter>
        extends BaseListingFragmentQuiz<SA> {

	@Override
	protected QuizListAccessDelegate buildQuizDelegate() {
		// Unlike the defined variant, the delegate also receives the generation type as an
		// ordinal, e.g. MINI is passed as 3.
		return new GAKGeneratedQuizAccess(this, dataType.isGeneratedQuiz(), dataType.getCategoryId(), dataType.getQuizMode().ordinal(), dataType.isCategoryWithExplanation(), dataType.getLessonId(), dataType.getQuizGenType().ordinal());
	}

	@Override
	public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
		return new QuizGeneratedViewHolder(parent, buildBundleViewHolder(), this);
	}

}
