/*
 * Holds the quiz listing's settings read from fragment arguments and drives two cursor loaders:
 * one for the quiz list and one that checks whether the category has explanations. onCreateLoader
 * chooses the list source from the mode, the generated flag and the generation type.
 * onLoadFinished gives the list cursor to the CursorSwapper and turns the explanation cursor into
 * a boolean, and onLoaderReset undoes both. The enums travel through bundles as ordinals, so their
 * declaration order is part of the passed format.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.garrino.gak.ui.home.pages.base.BaseDataType;
import com.cyvivik.feedget.learning.loaders.CategoryIdExplanationCursorLoader;
import com.cyvivik.feedget.learning.loaders.GeneratedQuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizListFromLessonCursorLoader;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;
import com.cyvivik.feedget.learning.utils.Utils;

public class QuizDataType extends BaseDataType {

	/**
	 * The create, finish and reset callbacks all switch on these two ids to tell the list loader
	 * from the explanation loader.
	 */
	protected static final int LOADER_ID_QUIZ = 1;
	protected static final int LOADER_ID_QUIZ_EXPLANATION = 2;

	protected int categoryId;
	protected int lessonId;
	protected int levelId;
	protected String name;
	protected boolean isCategoryWithExplanation;
	protected boolean isGeneratedQuiz;

	protected QuizMode quizMode;
	protected QuizGenType quizGenType;

	protected String quizCategoryName;

	@Override
	public void initData(Bundle args) {
		// With null args every field keeps its default, including null quizMode and quizGenType,
		// and onCreateLoader then returns the explanation loader for the list id.
		if (args != null) {
			categoryId = args.getInt("EXTRA_CATEGORY_ID", 0);
			levelId = args.getInt("EXTRA_LEVEL_ID", -1);
			lessonId = args.getInt("EXTRA_LESSON_ID", -1);
			// A missing mode defaults to UNDEFINED, and an ordinal outside the enum's range makes
			// values()[...] throw.
			int quizMode = args.getInt("EXTRA_QUIZ_MODE", QuizMode.UNDEFINED.ordinal());
			this.quizMode = QuizMode.values()[quizMode];
			int quizType = args.getInt("EXTRA_QUIZ_GENERATED_TYPE", QuizGenType.UNDEFINED.ordinal());
			this.quizGenType = QuizGenType.values()[quizType];
			this.quizCategoryName = args.getString("EXTRA_CATEGORY_NAME");
			this.isGeneratedQuiz = args.getBoolean("EXTRA_IS_GENERATED_QUIZ", false);
		}
	}

	@Override
	public void startLoader(Fragment fragment, LoaderManager.LoaderCallbacks<Cursor> loaderCallback) {
		// Starts the list and explanation loaders together; their results arrive separately
		// through onLoadFinished.
		Utils.restartLoaderInFragment(fragment, LOADER_ID_QUIZ, null, loaderCallback);
		Utils.restartLoaderInFragment(fragment, LOADER_ID_QUIZ_EXPLANATION, null, loaderCallback);
	}

	@Override
	public void stopLoader(Fragment fragment) {
		Utils.destroyLoaderInFragment(fragment, LOADER_ID_QUIZ);
		Utils.destroyLoaderInFragment(fragment, LOADER_ID_QUIZ_EXPLANATION);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle, Fragment fragment) {
		switch (id) {
		case LOADER_ID_QUIZ:
			if (quizMode == QuizMode.LESSON) {
				return new QuizListFromLessonCursorLoader(fragment.getContext(), lessonId, levelId);
			} else if (quizMode == QuizMode.LEVEL || quizMode == QuizMode.CATEGORY) {
				if (isGeneratedQuiz) {
					// MEGA and MINI also keep rows that have no type, e.g. MINI gives the
					// selection generated_quiz.type=3 OR generated_quiz.type is NULL, sorted by
					// question count and then id.
					if (quizGenType == QuizGenType.MEGA || quizGenType == QuizGenType.MINI) {
						String descriptionSelection = "generated_quiz.type=" + quizGenType.ordinal() + " OR generated_quiz.type is NULL";
						String descriptionSortOrder = "generated_quiz.nb_question, generated_quiz.id ASC";
						return new GeneratedQuizListCursorLoader(fragment.getContext(), descriptionSelection, null, descriptionSortOrder);
					} else if (quizGenType == QuizGenType.LEVEL) {
						String descriptionSelection = "generated_quiz.type=" + quizGenType.ordinal();
						String descriptionSortOrder = "generated_quiz.name, generated_quiz.id ASC";
						return new GeneratedQuizListCursorLoader(fragment.getContext(), descriptionSelection, null, descriptionSortOrder);
					} else {
						// Any other generation type, including UNDEFINED and null, uses the
						// loader's default query.
						return new GeneratedQuizListCursorLoader(fragment.getContext());
					}
				} else {
					return new QuizListCursorLoader(fragment.getContext(), categoryId, levelId);
				}
			}
			// Other quiz modes fall through to the explanation loader
		case LOADER_ID_QUIZ_EXPLANATION:
			return new CategoryIdExplanationCursorLoader(fragment.getContext(), categoryId);
		default:
			break;
		}
		return null;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader, CursorSwapper cursorSwapper) {
		// Resetting the list loader makes the adapter drop the cursor the loader is releasing;
		// resetting the explanation loader falls back to no explanation.
		switch (loader.getId()) {
		case LOADER_ID_QUIZ:
			cursorSwapper.swapCursor(null);
			break;
		case LOADER_ID_QUIZ_EXPLANATION:
			isCategoryWithExplanation = false;
			break;
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data, CursorSwapper cursorSwapper) {
		switch (loader.getId()) {
		case LOADER_ID_QUIZ:
			cursorSwapper.swapCursor(data);
			break;
		case LOADER_ID_QUIZ_EXPLANATION:
			// A category has explanations exactly when the explanation cursor has at least one
			// row; a null cursor counts as none.
			isCategoryWithExplanation = data != null && data.moveToFirst();
			break;
		}
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getLessonId() {
		return lessonId;
	}

	public int getLevelId() {
		return levelId;
	}

	public boolean isCategoryWithExplanation() {
		return isCategoryWithExplanation;
	}

	public boolean isGeneratedQuiz() {
		return isGeneratedQuiz;
	}

	public QuizMode getQuizMode() {
		return quizMode;
	}

	public QuizGenType getQuizGenType() {
		return quizGenType;
	}

	public String getQuizCategoryName() {
		return quizCategoryName;
	}

	/**
	 * Passed through bundles by ordinal, so the order of the constants must stay stable.
	 */
	public enum QuizMode {
		UNDEFINED, CATEGORY, LESSON, LEVEL;
	}

	/**
	 * These ordinals also reach the generated_quiz.type SQL filter, e.g. MEGA is 1 and LEVEL is 5.
	 */
	public enum QuizGenType {
		UNDEFINED, MEGA, SIMPLE, MINI, CATEGORY, LEVEL;
	}

	public enum QuizDefType {
		UNDEFINED, UNKNOWN, FREE, PREMIUM;
	}
}
