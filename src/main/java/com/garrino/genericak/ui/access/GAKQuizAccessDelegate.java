/*
 * Quiz list access delegate that counts each quiz start on the application's user engine before
 * handing the intent to the base class.
 */
package com.garrino.genericak.ui.access;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.GenericAKUserEngine;
import com.cyvivik.feedget.learning.ui.access.QuizListAccessDelegate;

public class GAKQuizAccessDelegate extends QuizListAccessDelegate
{


	public GAKQuizAccessDelegate(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int quizAction,
			boolean isCategoryWithExplanation, int lessonId)
	{
		super(fragment, isGeneratedQuiz, categoryId, quizAction, isCategoryWithExplanation, lessonId);
	}

	@Override
	protected void startQuizWithIntent(Intent intent)
	{
		GenericAKUserEngine userEngine = GenericAKApplication.getInstance().getUserEngine();
		// The counter is incremented before the base start runs, so it rises even if starting the
		// quiz then throws.
		userEngine.incrementUserQuizAccess();
		super.startQuizWithIntent(intent);
	}



}
