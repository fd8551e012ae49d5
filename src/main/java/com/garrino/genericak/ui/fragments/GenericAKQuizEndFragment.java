/*
 * Shows the result screen at the end of a quiz. displayResult asks the app's mark engine for a
 * percentage, a success flag and display strings. It animates the arc, fills the text views,
 * stores the quiz in mQuiz and refreshes the options menu so the share item can appear. Quiz level
 * and generated type come from the arguments built by newInstance and are forwarded to the
 * history, restart and detail intents. Sharing is launched for a result, and its return sends a
 * share-score broadcast. The next quiz is opened only after QuizAccessor grants access.
 */
package com.garrino.genericak.ui.fragments;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.others.QuizAccessor;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.GAKQuizMarkEngine;
import com.garrino.genericak.R;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.ui.access.GAKGeneratedQuizAccess;
import com.garrino.genericak.ui.activities.learning.GenericAKGeneratedQuizDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizDetailActivity;
import com.garrino.genericak.ui.widgets.ArcProgressView;
import com.garrino.genericak.utils.GenericAKIntentUtils;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.loaders.QuizListCursorLoader;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;
import com.cyvivik.feedget.learning.ui.access.QuizEndAccessDelegate;

import java.util.Date;

public class GenericAKQuizEndFragment extends QuizEndFragment {


    /**
     * Argument keys for the two values this subclass adds to the base-class bundle; onCreate reads
     * them back.
     */
    protected static final String EXTRA_QUIZ_LEVEL = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LEVEL";
    protected static final String EXTRA_QUIZ_TYPE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_TYPE";
    public static final String TAG = GenericAKQuizEndFragment.class.getSimpleName();

    protected TextView mEstimate;
    protected TextView mExpected;

    protected Button mRestart;

    /**
     * Stays -1 when the argument is missing.
     */
    private int quizLevel;
    private QuizDataType.QuizGenType quizType;

    /**
     * Holds column index 1 of the next-quiz cursor's first row; it stays null until
     * onNextQuizLoaded finds a row.
     */
    private  String nextQuizName;


    /**
     * Request code that onActivityResult matches to detect the return from the share screen.
     */
    private static final int REQUEST_LAUNCH_SHARE = 1030;

    protected ArcProgressView mProgressQuiz;

    protected TextView mRateTitle;

    /**
     * Set by displayResult. While it is null the share menu item is not inflated and shareResult
     * does nothing.
     */
    protected Quiz mQuiz = null;

    /**
     * Puts the base-class values under their own keys, then adds the generated type as a
     * Serializable and the level as an int.
     */
    public static GenericAKQuizEndFragment newInstance(int categoryId, boolean isGeneratedQuiz, int quizId, int userQuizId, int mode, QuizConfiguration quizConfiguration, QuizDataType.QuizGenType generatedQuizType, int quizLevel) {

        GenericAKQuizEndFragment f = new GenericAKQuizEndFragment();
        Bundle b = new Bundle();
        b.putInt("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", categoryId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", quizId);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", userQuizId);
        b.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", isGeneratedQuiz);
        b.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mode);
        b.putParcelable("com.cyvivik.feedget.learning.EXTRA_QUIZ_CONFIGURATION", quizConfiguration);
        b.putSerializable(EXTRA_QUIZ_TYPE, generatedQuizType);
        b.putInt(EXTRA_QUIZ_LEVEL, quizLevel);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args!=null){
            // A missing level becomes -1, and a missing type leaves quizType null.
            quizLevel = args.getInt(EXTRA_QUIZ_LEVEL,-1);
            quizType = (QuizDataType.QuizGenType) args.getSerializable(EXTRA_QUIZ_TYPE);
        }
    }

    private void shareResult() {
        if (mQuiz != null) {
            // The mark is truncated to an int before sharing, so 87.6 becomes 87.
            Intent share = GenericAKIntentUtils.getShareSimulationIntent(getActivity(), (int) mQuiz.getCurrentMark(), mQuiz.getName());
            startActivityForResult(share, REQUEST_LAUNCH_SHARE);
        }
    }

    @Override
    protected void bindView(View view) {
        // The restart and history buttons are null-checked, so a layout may omit them; both route
        // their clicks to onClick. setHasOptionsMenu makes the host call onCreateOptionsMenu.
        mViewAnimator = (ViewAnimator) view.findViewById(R.id.quiz_end_animator);
        mProgressQuiz = (ArcProgressView) view.findViewById(R.id.shape_progressview);
        mRate = (TextView) view.findViewById(R.id.rate);
        mRateTitle = (TextView) view.findViewById(R.id.rate_title);
        mEstimate = (TextView) view.findViewById(R.id.estimate_tv);
        mExpected = (TextView) view.findViewById(R.id.expected_mark);
        mHistoryBt = (Button) view.findViewById(R.id.history_bt);
        mRestart = (Button) view.findViewById(R.id.restart_btn);
        if (mRestart != null) {
            mRestart.setOnClickListener(this);
        }
        if (mHistoryBt != null)
            mHistoryBt.setOnClickListener(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The share item only exists once displayResult has set mQuiz; displayResult then
        // invalidates the menu so this runs again.
        if (mQuiz != null)
            inflater.inflate(R.menu.share, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int idItem = item.getItemId();

        // Share is handled here, but the item still goes to the superclass, whose return value is
        // used.
        if (idItem == R.id.share) {
            shareResult();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void displayHistory() {
        FragmentActivity activity = getActivity();
        // The summary screen opens only while attached, but the tracking below runs either way. It
        // builds the view name from mQuiz, so it relies on displayResult having run.
        if (activity != null && !isDetached()) {
            Intent intent = new Intent(activity, KTLearningApplication.getInstance().getQuizSummaryOverviewActivityClass());
            intent = addExtraIntentHistory(intent);
            startActivity(intent);
        }
        String trackedView;
        if (mIsGeneratedQuiz) {
            trackedView = getTrackedView(R.string.appTrackingViewSerieResult);
        } else {
            trackedView = getTrackedView(R.string.appTrackingViewTrainingResult);
        }
        GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(trackedView);
    }

    /**
     * Uses the same extra keys as newInstance so the summary screen can read the base values.
     * Generated quizzes also carry the type ordinal and level, which
     * GenericAKQuizSummaryOverviewFragment.onCreate reads back.
     */
    protected Intent addExtraIntentHistory(Intent intent) {
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID", mCategoryId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE", mQuizListMode);
        intent.putExtra("com.cyvivik.feedget.learning.EXTRA_LESSON_ID", mLessonId);
        if(mIsGeneratedQuiz){
            intent.putExtra("EXTRA_QUIZ_GENERATED_TYPE", quizType.ordinal());
            intent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID", quizLevel);
        }
        return intent;
    }

    /**
     * Formats the string resource with the quiz name and the current contest node's name as its
     * two arguments.
     */
    private String getTrackedView(int trackingViewStringResId) {
        return getString(trackingViewStringResId, mQuiz.getName(), PrefUtils.Global.getCurrentContestNode().getName());
    }

    @Override
    public void displayResult(Quiz quiz) {
        // If the animator is showing its second child, it switches back to the first before the
        // result is shown.
        if (mViewAnimator != null && mViewAnimator.getDisplayedChild() == 1) {
            mViewAnimator.showPrevious();
        }
        if (getActivity() != null && !isDetached()) {
            GAKQuizMarkEngine markEngine = (GAKQuizMarkEngine) KTLearningApplication.getInstance().getQuizMarkEngine();

            // The engine returns a percentage, and dividing by 100 gives a fraction: 75 becomes
            // 0.75.
            float progress = markEngine.calculateProgressMarkQuiz(quiz) / 100.0F;
            boolean success = markEngine.isQuizSuccess(quiz, getActivity());
            displayProgressQuiz(progress);

            displayResultContent(quiz, success, markEngine);
        }

        // The quiz is stored even when detached, so the menu and share can use it later.
        mQuiz = quiz;
        if (getActivity() != null)
            getActivity().supportInvalidateOptionsMenu();
    }

    protected void displayProgressQuiz(float progress) {
        if(mProgressQuiz != null) {
            // A positive value is animated through the view's "progress" property over 750 ms at a
            // linear rate, starting from the current value. Zero or a negative value is set
            // directly, and the int cast turns 0.0 into 0.
            if (progress > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(mProgressQuiz, "progress", progress);
                        anim.setDuration(750);
                        anim.setInterpolator(new LinearInterpolator());
                        anim.start();
                    }
                });
            } else {
                mProgressQuiz.setProgress((int) progress);
            }
        }
    }

    /**
     * The title, description and estimate views are used without null checks, unlike the buttons
     * in bindView.
     */
    protected void displayResultContent(Quiz quiz, boolean success, GAKQuizMarkEngine markEngine) {
        // Set arc text content
        String successTitle = markEngine.getQuizSuccessTitle(success, getActivity());
        mRateTitle.setText(successTitle);

        String successDesc = markEngine.getQuizSuccessDescription(success, getActivity(), quiz);
        mExpected.setText(successDesc);

        String estimate = markEngine.getQuizSuccessEstimate(quiz, getActivity());
        mEstimate.setText(estimate);

        String ratelabel = markEngine.getQuizScore(quiz, getActivity());
        setRate(ratelabel, markEngine);
    }

    private void setRate(String rateLabel, GAKQuizMarkEngine markEngine) {
        // The part of the label before the engine's separator is enlarged to 50 dip; with "/" as
        // the separator, "15/20" shows "15" large. The label must contain the separator, because
        // indexOf returns -1 otherwise and setSpan rejects that range.
        Spannable span = new SpannableString(rateLabel);
        span.setSpan(new AbsoluteSizeSpan(50, true), 0, rateLabel.indexOf(markEngine.getMarkSeparator()),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mRate.setText(span);
    }

    @Override
    protected void onNextQuizLoaded(Cursor cursor) {
        super.onNextQuizLoaded(cursor);

        // moveToFirst is false for an empty cursor, which leaves nextQuizName unchanged. The cast
        // requires the host activity to be a GenericAKQuizDetailActivity.
        if (getActivity() != null && !isDetached()
                && cursor.moveToFirst()) {
            if(mIsGeneratedQuiz){}
            nextQuizName =cursor.getString(1);

            ((GenericAKQuizDetailActivity) getActivity()).invalidateDescriptionQuiz();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the share request counts as a share, whatever the resultCode.
        if (requestCode == REQUEST_LAUNCH_SHARE) {
            sendShareMarkQuizEvent();
        }

    }


    private void sendShareMarkQuizEvent() {
        // The timestamp is taken in milliseconds when the event is built; the broadcast is sent
        // only while attached.
        Intent shareMarkQuizEvent = ProgressEventReceiver.getShareScoreEvent(new Date().getTime());
        if (getActivity() != null && !isDetached()) {
            getActivity().sendBroadcast(shareMarkQuizEvent);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the restart button is handled here; other clicks, such as history, go to the
        // superclass.
        if(v == mRestart){
            askRestartQuiz();
        }else{
            super.onClick(v);
        }

    }

    /**
     * Protected so subclasses can override it; here it restarts at once.
     */
    protected void askRestartQuiz(){
        restartQuiz();
    }
    protected void restartQuiz() {

        // Builds a detail intent for the same quiz with -1 and false. It adds the level, the type
        // ordinal and, when the host is the generated detail activity, its selected categories.
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the target
        // in the task. quizType must be non-null for ordinal().
        Intent restartIntent = mQuizAccessDelegate.getQuizDetailIntent(mQuizId, -1, false);
        restartIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_QUIZ_NAME_LEVEL_ID",
                quizLevel);

        if(getActivity() instanceof GenericAKGeneratedQuizDetailActivity){
            String[] selectedCategories = ((GenericAKGeneratedQuizDetailActivity) getActivity()).getSelectedCategories();
            restartIntent.putExtra("com.cyvivik.feedget.learning.EXTRA_SELECTED_CATEGORIES",selectedCategories);
        }
        restartIntent.putExtra("EXTRA_QUIZ_GENERATED_TYPE", quizType.ordinal());
        restartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restartIntent);
    }

    public  String getNextQuizName(){
        return nextQuizName;
    }

    @Override
    public void displayNextQuiz() {
        // Does nothing without an open next-quiz cursor. Column 0 gives the quiz id.
        if (mNextQuizCursor != null && !mNextQuizCursor.isClosed()) {

            Cursor mNextQuizCursor = this.mNextQuizCursor;
            int quizId = mNextQuizCursor.getInt(0);
            mQuizAccessDelegate.prepareIntentRestartOrContinue(this.mNextQuizCursor, quizId);

            // Both flags stay false unless the delegate implements the matching access type.
            boolean isPending = false;
            boolean isGenerated = false;

            if (mQuizAccessDelegate instanceof QuizEndAccessDelegate) {
                isPending = ((QuizEndAccessDelegate) mQuizAccessDelegate).isQuizPending(this.mNextQuizCursor);
            }
            if (mQuizAccessDelegate instanceof GAKGeneratedQuizAccess) {
                isGenerated = ((GAKGeneratedQuizAccess) mQuizAccessDelegate).isGeneratedQuiz();
            }

            // Passes the next quiz's type column and the two flags; accessItemClick runs only from
            // the listener, once access is granted.
            QuizAccessor.checkAccessForQuiz(getActivity(), mNextQuizCursor.getInt(QuizListCursorLoader.PROJ_LIST.TYPE), isPending,isGenerated, new QuizAccessor.QuizAccessorListener() {
                @Override
                public void onAccessQuiz() {
                    accessItemClick();
                }
            });
        }
    }

    public boolean isGeneratedQuiz(){
        return mIsGeneratedQuiz;
    }
}
