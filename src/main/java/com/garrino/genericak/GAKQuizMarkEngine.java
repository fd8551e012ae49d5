/*
 * Scores quizzes on top of the base mark engine. The maximum mark is the quiz total, success means
 * the current mark reaches the pass mark, and progress is the current mark as a percentage of that
 * maximum, computed by the static ratio helper. Title and description texts are string resources
 * picked by the success flag.
 */
package com.garrino.genericak;

import android.content.Context;

import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;

public class GAKQuizMarkEngine extends QuizMarkEngine {

    /**
     * Percentage of the maximum, so 15 out of 20 gives 75.0. A rateMax of 0 gives 0.
     */
    public static float computeRatioMark(float currentMark, float rateMax) {
        if (rateMax == 0) {
            return 0;
        }
        return 100.0f * currentMark / rateMax;
    }

    @Override
    public float calculateMaximumQuestionMark(Quiz quiz) {
        // A null quiz or one with no question list gives 0, so computeRatioMark returns 0 instead
        // of dividing by zero.
        return quiz != null && quiz.getQuestions() != null ? quiz.getTotalMark() : 0;
    }

    @Override
    public float calculateQuestionMark(Question question, boolean isGeneratedQuiz) {
        return super.calculateQuestionMark(question, isGeneratedQuiz);
    }

    @Override
    public boolean isQuizSuccess(Quiz quiz, Context context) {
        // Meeting the pass mark exactly counts as success, e.g. pass mark 10 and current mark 10.
        return quiz.getPassMark() <= quiz.getCurrentMark();
    }

    @Override
    public String getQuizSuccessTitle(boolean success, Context context) {
        return context.getString(success ? R.string.text_tv_rate_title_success :
                R.string.text_tv_rate_title_fail);
    }

    @Override
    public String getQuizSuccessDescription(boolean success, Context context, Quiz quiz) {
        return context.getString(success ? R.string.text_tv_expected_mark_success :
                R.string.text_tv_expected_mark_fail);
    }

    @Override
    public String getQuizScore(Quiz quiz, Context context) {
        // Both marks are cast to int, which truncates, so 14.5 out of 20 shows as 14 and 20.
        return context.getString(R.string.rate, (int)quiz.getCurrentMark(), (int)quiz.getTotalMark());
    }

    @Override
    public String getMarkSeparator() {
        return "/";
    }

    @Override
    public float calculateProgressMarkQuiz(Quiz quiz) {
        final float rateMax = calculateMaximumQuestionMark(quiz);
        return GAKQuizMarkEngine.computeRatioMark(quiz.getCurrentMark(), rateMax);
    }

    @Override
    public String getQuizSuccessEstimate(Quiz quiz, Context context) {
        return null;
    }
}
