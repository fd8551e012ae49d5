/*
 * Shows a three-button alert and reports which button the user chose, passing back the quiz id,
 * user quiz id and generated flag it was built with. showDialog or newInstance put those three
 * values into the fragment arguments. onCreate reads them back into fields, and onClick or
 * onCancel hands them to whatever contract setContract stored. The dialog never finds its contract
 * by itself, so the caller sets it on the returned instance; until then, any answer only closes
 * the dialog.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.cyvivik.feedget.learning.R;

/**
 * Asks whether a quiz in progress is continued or restarted from scratch. The answer goes to the
 * contract with the ids of the quiz the dialog was shown for; closing the dialog counts as cancel.
 */
public class ConfirmationRestartQuizDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Every callback gets back the same three values given to showDialog or newInstance, so one
     * listener can tell apart answers for different quizzes.
     */
    public interface ConfirmationRestartQuizDialogFragmentContract {
        void onUserConfirmContinueQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz);

        void onUserConfirmRestartQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz);

        void onUserConfirmCancelQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz);
    }

    /**
     * Used as the fragment tag; showDialog looks it up to keep a single copy of this dialog in the
     * activity.
     */
    public static final String TAG = ConfirmationRestartQuizDialogFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back only by onCreate.
     */
    protected static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    protected static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    protected static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";

    /**
     * The -1 defaults stay when the fragment has no arguments (for example, built with the bare
     * constructor), and the contract then receives -1 ids.
     */
    protected int mQuizId = -1;
    protected int mUserQuizId = -1;
    protected boolean mIsGeneratedQuiz;

    /**
     * Not kept across a recreation of the dialog: an answer given then only closes it.
     */
    protected ConfirmationRestartQuizDialogFragmentContract mContract;

    /**
     * @return the dialog shown, or null when the fragment has no activity or a dialog is already
     *         shown
     */
    public static ConfirmationRestartQuizDialogFragment showDialog(Fragment source, int quizId, int userQuizId,
                                                                   boolean isGeneratedQuiz) {
        // Each guard makes the method return null without showing anything: a null or detached
        // source, a missing or finishing activity, or a fragment already under TAG, so a repeated
        // tap does not stack a second dialog.
        ConfirmationRestartQuizDialogFragment dialog = null;
        if (source != null && !source.isDetached()) {
            FragmentActivity activity = source.getActivity();
            if (activity != null && !activity.isFinishing()) {
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.findFragmentByTag(TAG) == null) {
                    dialog = newInstance(quizId, userQuizId, isGeneratedQuiz);
                    // Added to the activity's fragment manager rather than the source's child
                    // manager, so the dialog's lifetime follows the activity.
                    dialog.show(fm, TAG);
                }
            }
        }
        // A null result means nothing was shown; otherwise the caller still has to call
        // setContract on this instance.
        return dialog;
    }

    /**
     * The values travel in the arguments bundle, which the framework keeps when it recreates the
     * fragment, instead of in constructor parameters.
     */
    public static ConfirmationRestartQuizDialogFragment newInstance(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        ConfirmationRestartQuizDialogFragment dialog = new ConfirmationRestartQuizDialogFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_QUIZ_ID, quizId);
        args.putInt(EXTRA_USER_QUIZ_ID, userQuizId);
        args.putBoolean(EXTRA_IS_GENERATED_QUIZ, isGeneratedQuiz);
        dialog.setArguments(args);
        return dialog;
    }

    public void setContract(ConfirmationRestartQuizDialogFragmentContract contract) {
        mContract = contract;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments outlive recreation, so the ids come back after a configuration change
        // while the contract does not.
        Bundle args = getArguments();
        if (args != null) {
            mQuizId = args.getInt(EXTRA_QUIZ_ID, -1);
            mUserQuizId = args.getInt(EXTRA_USER_QUIZ_ID, -1);
            mIsGeneratedQuiz = args.getBoolean(EXTRA_IS_GENERATED_QUIZ, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This fragment listens to all three buttons, and onClick tells them apart by the which
        // value: positive continues, negative restarts, neutral cancels.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_restart_quiz_title)
                .setMessage(R.string.dialog_restart_quiz_message)
                .setPositiveButton(R.string.dialog_restart_quiz_continue, this)
                .setNegativeButton(R.string.dialog_restart_quiz_restart, this)
                .setNeutralButton(android.R.string.cancel, this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mContract != null) {
            // Any value other than positive or negative, including BUTTON_NEUTRAL, is reported as
            // cancel.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                mContract.onUserConfirmContinueQuiz(mQuizId, mUserQuizId, mIsGeneratedQuiz);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                mContract.onUserConfirmRestartQuiz(mQuizId, mUserQuizId, mIsGeneratedQuiz);
            } else {
                mContract.onUserConfirmCancelQuiz(mQuizId, mUserQuizId, mIsGeneratedQuiz);
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside cancels without pressing a button, so the same cancel callback
        // as the neutral button is sent from here.
        super.onCancel(dialog);
        if (mContract != null) {
            mContract.onUserConfirmCancelQuiz(mQuizId, mUserQuizId, mIsGeneratedQuiz);
        }
    }
}
