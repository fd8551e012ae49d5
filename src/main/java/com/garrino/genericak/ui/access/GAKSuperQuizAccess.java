/*
 * Generated-quiz access that adds the selected categories to both its new and continue intents,
 * and that never allows a restart. prepareIntentRestartOrContinue must be called before
 * accessItemClick, which relies on the two intents it stores. When a new-quiz intent exists, the
 * user quiz named in the continue intent's URI goes to eraseUserQuiz. Without that intent, or
 * without a user quiz id in the URI, the continue intent is started.
 */
package com.garrino.genericak.ui.access;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.garrino.genericak.services.GAKQuizService;
import com.cyvivik.feedget.learning.provider.LearningContract;

public class GAKSuperQuizAccess extends GAKGeneratedQuizAccess
{

	public GAKSuperQuizAccess(Fragment fragment, boolean isGeneratedQuiz, int categoryId, int typeAccess,
			boolean isCategoryWithExplanation, int lessonId, int typeGeneratedQuiz) {
		super(fragment, isGeneratedQuiz, categoryId, typeAccess, isCategoryWithExplanation, lessonId, typeGeneratedQuiz);
	}

	@Override
	public boolean canRestartQuiz() {
		return false;
	}

	public void prepareIntentRestartOrContinue(Cursor cursor, int userQuizId, String[] selectedCategories) {
		// Both intents are built from the same cursor row, and the private builders call the
		// parent's versions, so the LEVEL level-id extra is added as well.
		mQuizDetailIntentRestartOrNew = getNewQuizDetailIntent(cursor, selectedCategories);
		mQuizDetailIntentContinue = getQuizDetailIntent(cursor, userQuizId,selectedCategories);
	}

	private Intent getNewQuizDetailIntent(Cursor cursor, String[] selectedCategories) {
		Intent intent = super.getNewQuizDetailIntent(cursor);
		intent.putExtra(GAKQuizService.EXTRA_SELECTED_CATEGORIES, selectedCategories );
		return intent;
	}

	private Intent getQuizDetailIntent(Cursor cursor, int userQuizId, String[] selectedCategories) {
		Intent intent = super.getQuizDetailIntent(cursor, userQuizId);
		intent.putExtra(GAKQuizService.EXTRA_SELECTED_CATEGORIES, selectedCategories );
		return intent;
	}

	@Override
	public void accessItemClick() 
	{
		if (mQuizDetailIntentRestartOrNew != null) {
			resetQuizAndStartAnother();
		} else {
			// When no new-quiz intent was prepared, the continue intent must be non-null, because
			// it is started directly.
			startQuizWithIntent(mQuizDetailIntentContinue);
		}
	}

	private void resetQuizAndStartAnother() 
	{
		Uri uri = mQuizDetailIntentContinue.getData();
		String quizIdStr = LearningContract.QuizTable.getQuizId(uri);
		String userQuizIdStr = LearningContract.QuizTable.getUserQuizIdFromParam(uri);
		// Ids missing from the URI become -1. For example, a URI without a user quiz parameter
		// gives userQuizId -1, so the continue intent is started instead of being erased. A
		// non-numeric id makes parseInt throw.
		int quizId = quizIdStr == null ? -1 : Integer.parseInt(quizIdStr);
		int userQuizId = userQuizIdStr== null ? -1 : Integer.parseInt(userQuizIdStr);
		boolean isGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(uri);
		if(userQuizId>-1)
	    {
	    
	    	eraseUserQuiz(quizId, userQuizId,isGeneratedQuiz);
	    }
	    else
	    {
	    	startQuizWithIntent(mQuizDetailIntentContinue);
	    }
	}
}
