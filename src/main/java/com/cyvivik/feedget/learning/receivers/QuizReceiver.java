/*
 * Turns the five quiz-task broadcasts into typed callbacks. getIntentFilter gives the actions to
 * register for, and onReceive reads the quiz id, the user quiz id and the generated flag for every
 * action before calling the listener method that matches the action. The percent score is read
 * only for the end action. The only state is the listener set through setListener, and nothing is
 * forwarded while it is null.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives, through the LocalBroadcastManager, the quiz states sent by the quiz service once each
 * task on a user quiz is done, and hands them to its listener.
 */
public class QuizReceiver extends BroadcastReceiver {

    public static final String ACTION_TASK_QUIZ_INIT = "com.cyvivik.feedget.learning.ACTION_TASK_QUIZ_INIT";
    public static final String ACTION_TASK_QUIZ_START_OR_RESUME = "com.cyvivik.feedget.learning.ACTION_TASK_QUIZ_START_OR_RESUME";
    public static final String ACTION_TASK_QUIZ_UPDATE = "com.cyvivik.feedget.learning.ACTION_TASK_QUIZ_UPDATE";
    public static final String ACTION_TASK_QUIZ_END = "com.cyvivik.feedget.learning.ACTION_TASK_QUIZ_END";
    public static final String ACTION_TASK_QUIZ_ERASED = "com.cyvivik.feedget.learning.ACTION_TASK_QUIZ_ERASED";

    /**
     * These key strings equal ProgressReceiver's EXTRA_QUIZ_ID and EXTRA_IS_GENERATED_QUIZ and
     * QuestionReceiver's EXTRA_USER_QUIZ_ID. Changing one here without changing its twin makes the
     * receivers read the same intent differently.
     */
    public static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    /**
     * float, only with ACTION_TASK_QUIZ_END
     */
    public static final String EXTRA_PERCENT_SCORE = "com.cyvivik.feedget.learning.EXTRA_PERCENT_SCORE";

    public interface QuizReceiverListener {
        void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz);

        void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz);

        void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz);

        void onTaskQuizEnd(int quizId, int userQuizId, float percentScore, boolean isGeneratedQuiz);

        void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz);
    }

    private QuizReceiverListener mListener;

    /**
     * Each call returns a new filter holding all five actions. A new action must be added both
     * here and to the dispatch in onReceive, or it is never delivered.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(ACTION_TASK_QUIZ_INIT);
        intentFilter.addAction(ACTION_TASK_QUIZ_START_OR_RESUME);
        intentFilter.addAction(ACTION_TASK_QUIZ_UPDATE);
        intentFilter.addAction(ACTION_TASK_QUIZ_END);
        intentFilter.addAction(ACTION_TASK_QUIZ_ERASED);
        return intentFilter;
    }

    /**
     * Null stops the forwarding; broadcasts received meanwhile are dropped.
     */
    public void setListener(QuizReceiverListener listener) {
        mListener = listener;
    }

    /**
     * Missing ids are given as -1, a missing score as 0.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the field once so that the null check and the callback use the same listener, even
        // if setListener runs in between.
        QuizReceiverListener listener = mListener;
        if (intent == null || listener == null) {
            return;
        }

        String action = intent.getAction();
        int quizId = intent.getIntExtra(EXTRA_QUIZ_ID, -1);
        int userQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
        // An absent flag reads as false, so a broadcast without it is reported as a non-generated
        // quiz.
        boolean isGeneratedQuiz = intent.getBooleanExtra(EXTRA_IS_GENERATED_QUIZ, false);

        // Calling equals on the constant handles a null action without an exception. An action
        // outside the five falls through every branch and is ignored.
        if (ACTION_TASK_QUIZ_INIT.equals(action)) {
            listener.onTaskQuizInit(quizId, userQuizId, isGeneratedQuiz);
        } else if (ACTION_TASK_QUIZ_START_OR_RESUME.equals(action)) {
            listener.onTaskQuizStartOrResume(quizId, userQuizId, isGeneratedQuiz);
        } else if (ACTION_TASK_QUIZ_UPDATE.equals(action)) {
            listener.onTaskQuizUpdate(quizId, userQuizId, isGeneratedQuiz);
        } else if (ACTION_TASK_QUIZ_END.equals(action)) {
            // The score is read only in this branch. An end broadcast lacking EXTRA_PERCENT_SCORE
            // reports 0f, just like a real score of zero, so the listener cannot tell the two
            // apart.
            listener.onTaskQuizEnd(quizId, userQuizId, intent.getFloatExtra(EXTRA_PERCENT_SCORE, 0f), isGeneratedQuiz);
        } else if (ACTION_TASK_QUIZ_ERASED.equals(action)) {
            listener.onTaskQuizErased(quizId, userQuizId, isGeneratedQuiz);
        }
    }
}
