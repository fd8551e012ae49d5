/*
 * Builds the UI wrapper objects for each part of a quiz: questions, sub-questions, hole and puzzle
 * sub-questions, answers, media and explanations. Each factory method passes its model object, the
 * parent ViewGroup and the QuizConfiguration straight to the matching wrapper's constructor. The
 * class also supplies the marker that denotes a hole in a sub-question's text, both as literal
 * text and as a lower-case regular expression. It keeps no state, so its methods can be called in
 * any order, and a subclass can override any factory or key method to substitute its own wrapper
 * types or marker.
 */
package com.cyvivik.feedget.learning;

import android.view.ViewGroup;

import com.cyvivik.feedget.learning.model.Answer;
import com.cyvivik.feedget.learning.model.Explanation;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.model.SubQuestion;
import com.cyvivik.feedget.learning.ui.wrappers.AnswerViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.ExplanationViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.MediaViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.QuestionViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionHoleViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionPuzzleViewWrapper;
import com.cyvivik.feedget.learning.ui.wrappers.SubQuestionViewWrapper;

/**
 * Class that handles SubQuestion/view
 */
public class QuizViewEngine {

    /**
     * String key marking a hole in a sub-question text
     */
    public static final String HOLE_FIELD_KEY = "[ANSWER]";

    // lower case regular expression version of HOLE_FIELD_KEY
    public static final String HOLE_FIELD_KEY_LOWER_REGULAR_EXPRESSION = "\\[answer\\]";


    public QuestionViewWrapper createQuestionViewWrapper(Question question, ViewGroup parent, QuizConfiguration quizConfiguration) {
        return new QuestionViewWrapper(question, parent, quizConfiguration);
    }

    public SubQuestionViewWrapper createSubQuestionViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
        return new SubQuestionViewWrapper(subQuestion, parent, quizConfiguration);
    }

    /**
     * Return the field key marking a hole in the sub-question text
     */
    public String getSubQuestionFieldKey(SubQuestion.DisplayType displayType) {
        // The displayType argument is ignored, so every display type gets the same key, and it
        // must stay consistent with the lower-case pattern returned below.
        return HOLE_FIELD_KEY;
    }

    /**
     * Return the field key as a lower case regular expression
     */
    public String getSubQuestionFieldKeyLowerCaseRegularExpression(SubQuestion.DisplayType displayType) {
        // The brackets are escaped because they are regex metacharacters, so the pattern matches
        // the literal text "[answer]", which is HOLE_FIELD_KEY in lower case; displayType is
        // ignored here as well.
        return HOLE_FIELD_KEY_LOWER_REGULAR_EXPRESSION;
    }

    /**
     * No check is made on the sub-question's display type here; the caller decides whether to
     * build the plain, hole or puzzle wrapper.
     */
    public SubQuestionHoleViewWrapper createSubQuestionHoleViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
        return new SubQuestionHoleViewWrapper(subQuestion, parent, quizConfiguration);
    }

    public SubQuestionPuzzleViewWrapper createSubQuestionPuzzleViewWrapper(SubQuestion subQuestion, ViewGroup parent, QuizConfiguration quizConfiguration) {
        return new SubQuestionPuzzleViewWrapper(subQuestion, parent, quizConfiguration);
    }


    /**
     * Create a view wrapper displaying an answer
     */
    public AnswerViewWrapper createAnswerViewWrapper(Answer answer,
                                                     ViewGroup parent,
                                                     QuizConfiguration quizConfiguration,
                                                     SubQuestion.Type type,
                                                     SubQuestion.DisplayType displayType
    ) {
        // The type and displayType arguments are forwarded unchanged with the answer, and this
        // method makes no choice based on them.
        return new AnswerViewWrapper(answer, parent, quizConfiguration, type, displayType);
    }

    public MediaViewWrapper createMediaViewWrapper(Media media, ViewGroup parent, QuizConfiguration quizConfiguration) {
        return new MediaViewWrapper(media, parent, quizConfiguration);
    }

    public ExplanationViewWrapper createExplanationViewWrapper(Explanation explanation, ViewGroup parent, QuizConfiguration quizConfiguration) {
        return new ExplanationViewWrapper(explanation, parent, quizConfiguration);
    }
}
