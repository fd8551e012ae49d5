/*
 * Decides what happens when a quiz item is clicked: either continue the current attempt directly,
 * or ask the user through a confirmation dialog whether to continue or restart.
 * prepareIntentRestartOrContinue must run first for the clicked cursor row. It stores a continue
 * intent and, only when restarting is allowed and an attempt is under way, a restart intent.
 * accessItemClick then launches the continue intent or shows the dialog, whose answers come back
 * through the contract methods. A restart asks the quiz service to erase the user quiz and listens
 * on a local broadcast receiver, launching the restart intent once the erased event arrives; both
 * intents are kept in the instance state bundle.
 */
package com.cyvivik.feedget.learning.ui.access;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvivik.feedget.contentaccess.ContentAccessBundleObject;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.ui.ConfirmationRestartQuizDialogFragment;

/**
 * Object that handle the right quiz access and action.
 * <p/>
 * Can ask the user if it want to continue on then current quiz or start a new one.
 * <p/>
 * It will react on clic item with a call. Check if it is intent send : the clicked item will be eaten. The delegate can show a dialog or start the quiz intent
 */
public abstract class QuizAccessAbstractDelegate implements QuizReceiver.QuizReceiverListener, ConfirmationRestartQuizDialogFragment.ConfirmationRestartQuizDialogFragmentContract {

    public static final String TAG = QuizAccessAbstractDelegate.class.getSimpleName();
    /**
     * Bundle key used by onSaveInstanceState to store the continue intent and by onCreate to read
     * it back.
     */
    public static final String STATE_INTENT_CONTINUE = "com.cyvivik.feedget.learning.STATE_INTENT_CONTINUE";
    /**
     * Bundle key for the restart intent, used the same way as the continue key.
     */
    public static final String STATE_INTENT_NEW = "com.cyvivik.feedget.learning.STATE_INTENT_NEW";


    /**
     * Opens the quiz in its current state; its URI also identifies the quiz the dialog is about
     * and is what dialog answers are matched against.
     */
    protected Intent mQuizDetailIntentContinue;
    /**
     * Non-null only when the prepared quiz may be restarted and is started but not finished; being
     * non-null is what makes accessItemClick show the dialog instead of continuing.
     */
    protected Intent mQuizDetailIntentRestartOrNew;

    /**
     * Set on each accessItemClick and read later, possibly after the asynchronous erase, to decide
     * whether starting a quiz also finishes the host activity.
     */
    protected boolean canFinishActivity = false;

    protected QuizReceiver mQuizReceiver;
    protected Fragment mFragment;
    /**
     * Application context used at registration, kept so the receiver is unregistered from the same
     * LocalBroadcastManager even after the activity has gone.
     */
    private Context mReceiverContext;

    /**
     * The fragment is used to start activities, to host the dialog and to reach its activity; the
     * delegate keeps no other UI reference.
     */
    public QuizAccessAbstractDelegate(Fragment fragment) {
        mFragment = fragment;
    }

    /**
     * Evaluated on the row the cursor is positioned on; only a true result leads to a restart
     * intent being prepared.
     */
    protected abstract boolean isQuizStartedAndNotFinished(Cursor cursor);

    protected abstract Intent getNewQuizDetailIntent(Cursor cursor);

    protected abstract Intent getQuizDetailIntent(Cursor cursor, int position);

    public abstract Intent getQuizDetailIntent(int quizId, int userQuizId, boolean isGeneratedQuiz);

    public abstract ContentAccessBundleObject createContentAccessBundleObjectForQuiz(Cursor cursor);

    /**
     * Subclasses can override this to return false, so that no restart intent is ever built and
     * every click continues directly.
     */
    public boolean canRestartQuiz() {
        return true;
    }

    /**
     * Only non-null saved intents are restored, so a missing key leaves the current field
     * untouched rather than setting it to null.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            Intent quizDetailContinue = savedInstanceState.getParcelable(STATE_INTENT_CONTINUE);

            if (quizDetailContinue != null)
                mQuizDetailIntentContinue = quizDetailContinue;

            Intent quizDetailNew = savedInstanceState.getParcelable(STATE_INTENT_NEW);

            if (quizDetailNew != null) {
                mQuizDetailIntentRestartOrNew = quizDetailNew;
            }
        }

    }

    public void onSaveInstanceState(Bundle outState) {

        // Null intents are written as null entries, which onCreate then skips.
        outState.putParcelable(STATE_INTENT_CONTINUE, mQuizDetailIntentContinue);
        outState.putParcelable(STATE_INTENT_NEW, mQuizDetailIntentRestartOrNew);
    }

    /**
     * Overwrites both intents, so it must be called for the same row right before accessItemClick.
     * For example, with restart allowed and a half-done quiz, both intents are set and a click
     * shows the dialog; for a finished quiz the restart intent is null and a click continues at
     * once.
     */
    public void prepareIntentRestartOrContinue(Cursor cursor, int position) {
        if (canRestartQuiz()) {
            if (isQuizStartedAndNotFinished(cursor)) {
                mQuizDetailIntentRestartOrNew = getNewQuizDetailIntent(cursor);
            } else {
                mQuizDetailIntentRestartOrNew = null;
            }
        } else {
            mQuizDetailIntentRestartOrNew = null;
        }
        // The continue intent is built in every case, since it is both the direct launch target
        // and the key that dialog answers are checked against.
        mQuizDetailIntentContinue = getQuizDetailIntent(cursor, position);

    }

    public void accessItemClick() {
        accessItemClick(false);
    }

    /**
     * The finish flag is stored rather than used immediately, because the dialog and erase paths
     * act on it later.
     */
    public void accessItemClick(boolean finish) {

        canFinishActivity = finish;

        if (mQuizDetailIntentRestartOrNew != null) {
            showConfirmationRestartQuizDialog();
        } else {
            startQuizWithIntent(mQuizDetailIntentContinue);
        }

    }

    protected void showConfirmationRestartQuizDialog() {
        // Decodes quiz id, user quiz id and the generated flag from the continue URI, using -1 for
        // a missing id; checkThatDialogCallLinkToCurrentPreparedIntent decodes the same way, so
        // the dialog's answer carries matching values.
        Uri data = mQuizDetailIntentContinue.getData();
        String quizIdString = LearningContract.QuizTable.getQuizId(data);
        String userQuizIdString = LearningContract.QuizTable.getUserQuizIdFromParam(data);

        int quizId = quizIdString == null ? -1 : Integer.parseInt(quizIdString);
        int userQuizId = userQuizIdString == null ? -1 : Integer.parseInt(userQuizIdString);

        boolean isGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(data);
        ConfirmationRestartQuizDialogFragment dialog = ConfirmationRestartQuizDialogFragment.showDialog(mFragment, quizId, userQuizId, isGeneratedQuiz);

        // When showDialog returns null no contract is set, so no dialog answer reaches this
        // delegate.
        if (dialog != null) {
            dialog.setContract(this);
        }

    }

    //________________________________________________________________________________
    // ___________________________QUIZ DIALOG CONTRACT____________________________
    //________________________________________________________________________________


    @Override
    public void onUserConfirmContinueQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // A dialog answer may arrive after another item was prepared or after the data was
        // cleared; only an answer whose ids match the current continue intent is acted on.
        if (checkThatDialogCallLinkToCurrentPreparedIntent(quizId, userQuizId, isGeneratedQuiz)) {
            // we can condius that current prepared intent is the one to start
            startQuizWithIntent(mQuizDetailIntentContinue);
            // Clearing after launching means a repeated or late answer no longer matches and is
            // ignored.
            cleanQuizClickData();

            if (canFinishActivity) {
                mFragment.getActivity().finish();
            }
        }
        //otherwise the async operation is over and we don't care
        //if necessary user can still restart the quiz
    }

    /**
     * With both intents null, checkThatDialogCallLinkToCurrentPreparedIntent returns false for any
     * later dialog callback, and the next click needs a fresh prepare.
     */
    protected void cleanQuizClickData() {
        mQuizDetailIntentContinue = null;
        mQuizDetailIntentRestartOrNew = null;
    }

    /**
     * Erasing is asynchronous. The restart intent is started, and the activity finished, from
     * onTaskQuizErased, not here.
     */
    @Override
    public void onUserConfirmRestartQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        //we start the erase and add a receiver when over we start the mQuizDetailIntent
        eraseUserQuiz(quizId, userQuizId, isGeneratedQuiz);
    }

    /**
     * The receiver is registered before the service is started, so the erased broadcast cannot
     * arrive before anything is listening.
     */
    protected void eraseUserQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        registerEraseUserQuizCallback();


        // The service class comes from the application instance; the extras carry the three values
        // that identify the user quiz to erase.
        Intent intentErase = new Intent(mFragment.getActivity(), KTLearningApplication.getInstance().getQuizServiceClass());
        intentErase.setAction("com.cyvivik.feedget.learning.ACTION_ERASE_USER_QUIZ");
        intentErase.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
        intentErase.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        intentErase.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);

        mFragment.getActivity().startService(intentErase);

    }


    protected void registerEraseUserQuizCallback() {
        // Any earlier registration is removed first, so at most one receiver listens for this
        // delegate.
        if (mQuizReceiver != null) {
            unregisterEraseUserQuizCallback();
        }
        mQuizReceiver = new QuizReceiver();
        mQuizReceiver.setListener(this);
        mReceiverContext = mFragment.getActivity().getApplicationContext();
        LocalBroadcastManager.getInstance(mReceiverContext).registerReceiver(mQuizReceiver, QuizReceiver.getIntentFilter());
    }

    @Override
    public void onUserConfirmCancelQuiz(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // Cancelling drops both prepared intents, so neither a continue nor a restart happens
        // until the next prepare.
        cleanQuizClickData();
    }

    //________________________________________________________________________________
    // ___________________________QUIZ RECEIVER/ FINISH USER QUIZ ACTION____________________________
    //________________________________________________________________________________

    @Override
    public void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // nothing
    }

    /**
     * Of the receiver events, only the erased event matters to this delegate; start, update and
     * end are ignored.
     */
    @Override
    public void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        //nothing
    }

    @Override
    public void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        //nothing
    }

    @Override
    public void onTaskQuizEnd(int quizId, int userQuizId, float percentScore, boolean isGeneratedQuiz) {
        //nothing
    }

    @Override
    public void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // Unregistering first makes each registration serve a single erase, even when the fragment
        // is no longer attached.
        unregisterEraseUserQuizCallback();
        // When the fragment is detached, no activity is started and the prepared intents are left
        // as they were.
        if (!mFragment.isAdded()) {
            return;
        }
        // Launching the restart intent goes through startQuizWithIntent, so the finish flag stored
        // at click time still applies.
        startQuizWithIntent(mQuizDetailIntentRestartOrNew);
        cleanQuizClickData();
    }

    /**
     * The activity may already be gone, for example after finish(), so the application context
     * kept at registration is used. The listener is detached either way so this receiver stops
     * calling back.
     */
    protected void unregisterEraseUserQuizCallback() {
        if (mReceiverContext != null) {
            LocalBroadcastManager.getInstance(mReceiverContext).unregisterReceiver(mQuizReceiver);
        }
        mQuizReceiver.setListener(null);
        mQuizReceiver = null;
    }


    protected boolean checkThatDialogCallLinkToCurrentPreparedIntent(int targetQuizId, int targetUserQuizId, boolean isGeneratedQuiz) {
        // With no prepared continue intent there is nothing to match, so every dialog answer is
        // treated as stale.
        if (mQuizDetailIntentContinue == null) return false;

        Uri data = mQuizDetailIntentContinue.getData();
        String quizIdString = LearningContract.QuizTable.getQuizId(data);
        String userQuizIdString = LearningContract.QuizTable.getUserQuizIdFromParam(data);

        int quizId = quizIdString == null ? -1 : Integer.parseInt(quizIdString);
        int userQuizId = userQuizIdString == null ? -1 : Integer.parseInt(userQuizIdString);

        boolean isGeneratedQuizPrepared = LearningContract.QuizTable.isGeneratedQuizUri(data);

        // For example, a continue URI for quiz 12, user quiz 5, not generated matches only the
        // answer (12, 5, false); (12, -1, false) or (12, 5, true) gives false.
        boolean isTheSame = true;
        isTheSame = isTheSame && targetQuizId == quizId;
        isTheSame = isTheSame && targetUserQuizId == userQuizId;
        isTheSame = isTheSame && isGeneratedQuizPrepared == isGeneratedQuiz;

        return isTheSame;
    }


    protected void startQuizWithIntent(Intent intent) {
        // Starting through the fragment rather than the activity keeps the launch tied to the
        // fragment that owns this delegate.
        mFragment.startActivity(intent);

        if (canFinishActivity) {
            mFragment.getActivity().finish();
        }
    }

}
