/*
 * Turns the four question-task broadcasts into typed callbacks. getIntentFilter gives the actions
 * to register for, and onReceive reads the user quiz and question ids and calls the listener
 * method that matches the action. The only state is the listener set through setListener, and
 * nothing is forwarded while it is null.
 */
package com.cyvivik.feedget.learning.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Receives, through the LocalBroadcastManager, the question states sent by the quiz service once
 * each task on a question of a user quiz is done, and hands them to its listener.
 */
public class QuestionReceiver extends BroadcastReceiver {

    public static final String ACTION_TASK_QUESTION_START = "com.cyvivik.feedget.learning.ACTION_TASK_QUESTION_START";
    public static final String ACTION_TASK_QUESTION_UPDATE = "com.cyvivik.feedget.learning.ACTION_TASK_QUESTION_UPDATE";
    public static final String ACTION_TASK_QUESTION_END = "com.cyvivik.feedget.learning.ACTION_TASK_QUESTION_END";
    public static final String ACTION_TASK_SUB_QUESTION_UPDATED = "com.cyvivik.feedget.learning.ACTION_TASK_SUB_QUESTION_UPDATED";

    public static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    public static final String EXTRA_QUESTION_ID = "com.cyvivik.feedget.learning.EXTRA_QUESTION_ID";

    public interface QuestionReceiverListener {
        void onTaskQuestionStart(int userQuizId, int questionId);

        void onTaskQuestionUpdate(int userQuizId, int questionId);

        void onTaskQuestionEnd(int userQuizId, int questionId);

        void onTaskSubQuestionUpdated(int userQuizId, int questionId);
    }

    private QuestionReceiverListener mListener;

    /**
     * Each call returns a new filter holding all four actions. Only broadcasts registered with
     * this filter reach onReceive, so a new action must be added both here and to the dispatch
     * below.
     */
    public static IntentFilter getIntentFilter() {
        IntentFilter intentFilter = new IntentFilter(ACTION_TASK_QUESTION_START);
        intentFilter.addAction(ACTION_TASK_QUESTION_UPDATE);
        intentFilter.addAction(ACTION_TASK_QUESTION_END);
        intentFilter.addAction(ACTION_TASK_SUB_QUESTION_UPDATED);
        return intentFilter;
    }

    /**
     * Null stops the forwarding; broadcasts received meanwhile are dropped.
     */
    public void setListener(QuestionReceiverListener listener) {
        mListener = listener;
    }

    /**
     * Missing ids are given as -1.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Reads the field once so that the null check and the callback use the same listener, even
        // if setListener runs in between.
        QuestionReceiverListener listener = mListener;
        if (intent == null || listener == null) {
            return;
        }

        String action = intent.getAction();
        // Both ids have defaults, so a broadcast lacking one still reaches the listener. For
        // example, an intent carrying only EXTRA_QUESTION_ID=7 yields userQuizId -1 and questionId
        // 7.
        int userQuizId = intent.getIntExtra(EXTRA_USER_QUIZ_ID, -1);
        int questionId = intent.getIntExtra(EXTRA_QUESTION_ID, -1);

        // Calling equals on the constant handles a null action without an exception. An action
        // that matches none of the four falls through every branch and is ignored.
        if (ACTION_TASK_QUESTION_START.equals(action)) {
            listener.onTaskQuestionStart(userQuizId, questionId);
        } else if (ACTION_TASK_QUESTION_UPDATE.equals(action)) {
            listener.onTaskQuestionUpdate(userQuizId, questionId);
        } else if (ACTION_TASK_QUESTION_END.equals(action)) {
            listener.onTaskQuestionEnd(userQuizId, questionId);
        } else if (ACTION_TASK_SUB_QUESTION_UPDATED.equals(action)) {
            listener.onTaskSubQuestionUpdated(userQuizId, questionId);
        }
    }
}
