/*
 * Extends the quiz list access delegate so that intents opening a quiz carry the generated-quiz
 * type. For generated quizzes of the LEVEL type, they also carry the quiz name level id read from
 * the cursor, under the same key GAKQuizService reads its level id from.
 */
package com.garrino.genericak.ui.access;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.services.GAKQuizService;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;

public class GAKGeneratedQuizAccess extends QuizListAccessDelegate
{

	/**
	 * Holds a QuizDataType.QuizGenType ordinal, which is compared against LEVEL.ordinal().
	 */
	protected int mTypeGeneratedQuiz;

	public GAKGeneratedQuizAccess(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int typeAccess,
			boolean isCategoryWithExplanation, int lessonId, int typeGeneratedQuiz)
	{
		super(fragment, isGeneratedQuiz, categoryId, typeAccess, isCategoryWithExplanation, lessonId);
		mTypeGeneratedQuiz = typeGeneratedQuiz;
	}

	public boolean isGeneratedQuiz()
	{
		return mIsGeneratedQuiz;
	}

	@Override
	public Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isQuizPending)
	{
		Intent intent = super.getQuizDetailIntent(quizId, userQuizId, isQuizPending);
		// This extra uses a plain string key rather than one of the service's key constants.
		intent.putExtra("EXTRA_QUIZ_GENERATED_TYPE", mTypeGeneratedQuiz);
		return intent;
	}

	@Override
	protected Intent getNewQuizDetailIntent(Cursor cursor)
	{
		Intent intent = super.getNewQuizDetailIntent(cursor);
		if (mIsGeneratedQuiz && mTypeGeneratedQuiz == QuizDataType.QuizGenType.LEVEL.ordinal()) {
			// Column 1 of the cursor is taken as the level id with no lookup by column name, so
			// the list query must place that value at index 1.
			intent.putExtra(GAKQuizService.EXTRA_QUIZ_NAME_LEVEL_ID, cursor.getInt(1));
		}
		return intent;
	}

	@Override
	protected Intent getQuizDetailIntent(Cursor cursor, int userQuizId)
	{
		Intent intent = super.getQuizDetailIntent(cursor, userQuizId);
		if (mIsGeneratedQuiz && mTypeGeneratedQuiz == QuizDataType.QuizGenType.LEVEL.ordinal()) {
			intent.putExtra(GAKQuizService.EXTRA_QUIZ_NAME_LEVEL_ID, cursor.getInt(1));
		}
		return intent;
	}



}
