package com.cyvivik.feedget.learning;

import android.content.Context;

import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.SubQuestion;

import java.util.List;

/**
 * Each question is worth one point, given only when all of its
 * sub-questions are validated without any wrong answer.
 * The maximum mark is the number of questions.
 */
public class QuizMarkEngine {


    /**
     * Returns 1 only when every sub-question is validated with zero wrong answers, and 0
     * otherwise. A null question or null list scores 0, but an empty list scores 1 because 0
     * equals 0.
     */
    public float calculateQuestionMark(Question question, boolean isGeneratedQuiz) {
        // we will not handle any generatedQuiz configuration in this implementation.
        float questionMark = 0;

        if (question == null) {
            return questionMark;
        }
        final List<SubQuestion> subQuestions = question.getSubQuestions();
        if (subQuestions == null) {
            return questionMark;
        }

        final int nbSubQuestions = subQuestions.size();
        int questionPts = 0;

        for (SubQuestion subQuestion : subQuestions) {
            final int nbWrongAnswers = subQuestion.getNbWrongAnswer();
            final boolean isValidated = subQuestion.isValidated();

            if (nbWrongAnswers == 0 && isValidated) {
                ++questionPts;
            }
        }

        if (nbSubQuestions == questionPts) {
            questionMark = 1;
        }
        return questionMark;
    }


    /**
     * Sums the question marks, each one truncated to an integer.
     */
    public float calculateQuizMark(float[] questionMarks) {
        int quizPts = 0;
        if (questionMarks == null || questionMarks.length == 0) {
            return quizPts;
        }

        for (int i = 0; i < questionMarks.length; i++) {
            float mark = questionMarks[i];
            // The cast truncates toward zero, so 0.9 adds 0 and 1.5 adds 1.
            quizPts += (int) mark;
        }
        return quizPts;
    }


    public float calculateMaximumQuestionMark(Quiz quiz) {
        if (quiz == null || quiz.getQuestions() == null) {
            return 0;
        }
        return quiz.getQuestions().size();
    }


    public boolean isQuizSuccess(Quiz quiz, Context context) {
        return quiz.getPassMark() <= quiz.getCurrentMark();
    }

    /**
     * No title or description text in the base engine.
     */
    public String getQuizSuccessTitle(boolean success, Context context) {
        return null;
    }

    public String getQuizSuccessDescription(boolean success, Context context, Quiz quiz) {
        return null;
    }

    public String getQuizScore(Quiz quiz, Context context) {
        return (int) quiz.getCurrentMark() + getMarkSeparator() + (int) calculateMaximumQuestionMark(quiz);
    }

    public String getMarkSeparator() {
        return "/";
    }

    /**
     * Current mark as a percentage of the maximum mark.
     */
    public float calculateProgressMarkQuiz(Quiz quiz) {
        final float maximumMark = calculateMaximumQuestionMark(quiz);
        if (maximumMark == 0) {
            return 0;
        }
        return 100.0f * quiz.getCurrentMark() / maximumMark;
    }

    public String getQuizSuccessEstimate(Quiz quiz, Context context) {
        return null;
    }


    /**
     * The comparison ignores case. It returns false when either value or answer is null.
     */
    public boolean matchAnswer(String value, String answer) {
        if (value == null) {
            return false;
        }
        return (value.equalsIgnoreCase(answer));
    }
}
