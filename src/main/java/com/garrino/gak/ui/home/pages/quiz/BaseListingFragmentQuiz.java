/*
 * Base for quiz listing screens: it reads its settings from a QuizDataType, has a subclass build
 * the QuizListAccessDelegate that opens a quiz, and sends each item click through an access check
 * before giving the selected row to that delegate. The delegate is created and restored in
 * onCreate and saved in onSaveInstanceState, so the click and save paths rely on onCreate having
 * run. The category name serves as the title, and the fragment reports a custom app bar when that
 * name is present and the screen adapter can show a subtitle.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.garrino.gak.configuration.others.QuizAccessor;
import com.garrino.gak.ui.home.pages.base.BaseListingFragment;
import com.garrino.gak.ui.home.pages.base.BaseScreenAdapter;
import com.garrino.gak.ui.home.pages.base.SubTitleSetter;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;

public abstract class BaseListingFragmentQuiz<SA extends BaseScreenAdapter>
		extends BaseListingFragment<QuizDataType, SA>
		implements GAKFragmentDelegate.TitlePublisher {

	/**
	 * Set only in onViewCreated; stays false when the title is empty or null, or when the adapter
	 * does not implement SubTitleSetter.
	 */
	private boolean hasCustomAppBar;
	protected QuizListAccessDelegate quizListAccessDelegate;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		quizListAccessDelegate = buildQuizDelegate();
		quizListAccessDelegate.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (!TextUtils.isEmpty(getTitle()) && screenAdapter != null && screenAdapter instanceof SubTitleSetter) {
			SubTitleSetter adapter = (SubTitleSetter) screenAdapter;
			adapter.showSubTitleTv();
			hasCustomAppBar = true;
		}
	}

	@Override
	public boolean hasCustomAppBar() {
		return hasCustomAppBar;
	}

	protected abstract QuizListAccessDelegate buildQuizDelegate();

	@Override
	public void onSaveInstanceState(Bundle outState) {
		quizListAccessDelegate.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected QuizDataType buildDataType() {
		return new QuizDataType();
	}

	/**
	 * These keys and the ordinal encoding match what QuizDataType.initData reads, e.g.
	 * QuizMode.LEVEL is stored as 3 and read back as QuizMode.values()[3].
	 */
	protected Bundle buildBundleViewHolder() {
		Bundle bundle = new Bundle();
		bundle.putInt("EXTRA_QUIZ_MODE", dataType.getQuizMode().ordinal());
		bundle.putBoolean("EXTRA_IS_GENERATED_QUIZ", dataType.isGeneratedQuiz());
		return bundle;
	}

	@Override
	public void onClickViewHolder(int position) {
		final Cursor cursor = screenAdapter.getCursorSwapper().getCursor();
		// moveToPosition fails for a position outside the cursor, and the click is then ignored.
		if (cursor != null && cursor.moveToPosition(position)) {
			final int quizId = (int) screenAdapter.getCursorSwapper().getItemId(position);
			final int levelId;
			final int quizType;
			// Generated and defined quizzes come from different loaders, so the level sits in a
			// different column; the quiz type is read from column 3 in both cases.
			if (dataType.isGeneratedQuiz()) {
				levelId = cursor.getInt(1);
				quizType = cursor.getInt(3);
			} else {
				levelId = cursor.getInt(20);
				quizType = cursor.getInt(3);
			}
            // The delegate is touched only inside onAccessQuiz, so the quiz opens only if
            // QuizAccessor calls that method back.
            QuizAccessor.checkAccessForQuizByLevel(getActivity(), quizType, isQuizPending(cursor), dataType.isGeneratedQuiz(), levelId, new QuizAccessor.QuizAccessorListener() {
                @Override
                public void onAccessQuiz() {
                    // The explanation flag is pushed first so the intent is prepared with the
                    // latest result from the explanation loader.
                    quizListAccessDelegate.setCategoryWithExplanation(dataType.isCategoryWithExplanation());
                    quizListAccessDelegate.prepareIntentRestartOrContinue(cursor, quizId);
                    quizListAccessDelegate.accessItemClick();
                }
            });
		}
	}

	private boolean isQuizPending(Cursor cursor) {
		return quizListAccessDelegate.isQuizPending(cursor);
	}

	@Override
	public CharSequence getTitle() {
        return dataType.getQuizCategoryName();
    }
}
