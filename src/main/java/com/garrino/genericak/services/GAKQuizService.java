/*
 * Passes a generated-quiz request from the service's extras to the app's quiz generator engine.
 * Nothing happens if the extras are null, if the quiz is not flagged as generated, or if the quiz
 * id or user quiz id is missing (-1). The LEVEL generation type uses the level-based engine call.
 * Any other type selects by categories when at least one category is given, and otherwise uses the
 * generic call with two null filters.
 */
package com.garrino.genericak.services;

import android.content.ContentResolver;
import android.os.Bundle;

import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.GAKQuizGeneratorEngine;
import com.garrino.genericak.GenericAKApplication;
import com.cyvivik.feedget.learning.task.QuizService;

public class GAKQuizService extends QuizService {

	public static final String EXTRA_QUIZ_NAME_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID";
	public static final String EXTRA_QUIZ_TYPE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_TYPE";
	public static final String EXTRA_SELECTED_CATEGORIES = "com.cyvivik.feedget.learning.EXTRA_SELECTED_CATEGORIES";


	public GAKQuizService() {
		super();
	}

	@Override
	protected void selectQuestionForGeneratedQuiz(Bundle extras, ContentResolver quizResolver) {
		if (extras != null) {
			boolean isGeneratedQuiz = extras.getBoolean(QuizService.EXTRA_IS_GENERATED_QUIZ, false);
			if (isGeneratedQuiz) {
				int quizId = extras.getInt(QuizService.EXTRA_QUIZ_ID, -1);
				if (quizId != -1) {
					int userQuizId = extras.getInt(QuizService.EXTRA_USER_QUIZ_ID, -1);
					if (userQuizId != -1) {
						int quizNameLevelId = extras.getInt(EXTRA_QUIZ_NAME_LEVEL_ID, -1);
						int typeGenQuiz = extras.getInt(EXTRA_QUIZ_TYPE, -1);
						String[] selectedCategories = extras.getStringArray(EXTRA_SELECTED_CATEGORIES);
						// The engine is cast to the app's own engine class, so the application
						// must return a GAKQuizGeneratorEngine here or the cast throws
						// ClassCastException.
						GAKQuizGeneratorEngine quizGeneratorEngine =(GAKQuizGeneratorEngine) GenericAKApplication.getInstance().getQuizGeneratorEngine();
						// The type is compared to the enum ordinal, so a missing type extra (-1)
						// never equals LEVEL and falls into the category or generic branch.
						if (!(typeGenQuiz == QuizDataType.QuizGenType.LEVEL.ordinal())) {
							if (selectedCategories != null && selectedCategories.length > 0) {
								quizGeneratorEngine.selectQuestionsForGeneratedQuizByCategories(quizResolver, quizId, userQuizId,
										typeGenQuiz, selectedCategories);
							} else {
								quizGeneratorEngine.selectQuestionsForGeneratedQuiz(quizResolver, quizId, userQuizId, typeGenQuiz, null, null);
							}
						} else {
							// The level id is passed on as read, so it is -1 when the extra was
							// absent.
							quizGeneratorEngine.selectQuestionsForGeneratedQuiz(quizResolver, quizId, userQuizId,
									quizNameLevelId);
						}
					}
				}
			} 
		}
	}

	


}
