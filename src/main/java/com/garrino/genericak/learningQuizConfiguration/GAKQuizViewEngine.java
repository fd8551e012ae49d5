/*
 * Supplies the quiz framework with this app's own view wrappers. Each of the three factory
 * overrides takes the model object, the parent ViewGroup and the quiz configuration, and passes
 * them unchanged to the matching GAK wrapper constructor. Answer, media and question views are
 * therefore built and styled by the subclasses in this package.
 */
package com.garrino.genericak.learningQuizConfiguration;

import android.view.ViewGroup;

import com.garrino.genericak.learningQuizConfiguration.learningViewWrappers.GAKAnswerViewWrapper;
import com.garrino.genericak.learningQuizConfiguration.learningViewWrappers.GAKMediaViewWrapper;
import com.garrino.genericak.learningQuizConfiguration.learningViewWrappers.GAKQuestionViewWrapper;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;

public class GAKQuizViewEngine extends QuizViewEngine {
	@Override
	public AnswerViewWrapper createAnswerViewWrapper(Answer answer, ViewGroup parent, QuizConfiguration quizConfiguration, SubQuestion.Type subQuestionType, SubQuestion.DisplayType subQuestionDisplayType) {
		// The sub-question type and display type are forwarded too. The answer wrapper later uses
		// the display type to choose its layout: QCM and HiddenAnswers get the QCM layout, and
		// every other type gets the plain one.
		return new GAKAnswerViewWrapper(answer, parent, quizConfiguration, subQuestionType, subQuestionDisplayType);
	}

	@Override
	public MediaViewWrapper createMediaViewWrapper(Media media, ViewGroup parent, QuizConfiguration quizConfiguration) {
		return new GAKMediaViewWrapper(media, parent, quizConfiguration);
	}
	
	@Override
	public QuestionViewWrapper createQuestionViewWrapper(Question question, ViewGroup parent, QuizConfiguration quizConfiguration) {
		return new GAKQuestionViewWrapper(question, parent, quizConfiguration);
	}
}
