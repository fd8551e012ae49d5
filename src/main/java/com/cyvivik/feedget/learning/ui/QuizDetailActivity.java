/*
 * Runs a quiz as a pager of question fragments and keeps it in step with a background quiz
 * service: requests go out as service intents, and replies come back as local broadcasts to a
 * receiver. Shared fields hold the ids, the loaded Quiz, the answering index, the shown question
 * id, and several once-only flags so that init, first display, end request and end event each
 * happen once per instance. Loader results reach the pager through a Handler message, the
 * countdown lives in the action bar subtitle, and up navigation rebuilds the quiz list the user
 * came from.
 */
package com.cyvivik.feedget.learning.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.MediaDownloadEngine;
import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.loaders.QuizCursorLoader;
import com.cyvivik.feedget.learning.model.Media;
import com.cyvivik.feedget.learning.model.ObjectCursor;
import com.cyvivik.feedget.learning.model.Question;
import com.cyvivik.feedget.learning.model.Quiz;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.provider.LearningContract;
import com.cyvivik.feedget.learning.receivers.ProgressReceiver;
import com.cyvivik.feedget.learning.receivers.QuizReceiver;
import com.cyvivik.feedget.learning.ui.adapter.QuestionCursorAdapter;
import com.cyvivik.feedget.learning.ui.views.BlockableViewPager;
import com.cyvivik.feedget.learning.utils.IntentUtils;
import com.cyvivik.feedget.learning.utils.MediaPlayerManager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Runs one quiz (data uri quiz/#[?userQuizId=U][&generatedQuiz=true]): the questions in a pager,
 * then an end page with the mark, unless the configuration is read only.
 * <p/>
 * Sequence, from onStart: initQuiz asks the quiz service for a user quiz when the uri has none;
 * dispatchLoadMedia gets the media (a subclass may add a download page), then displayInstructions
 * shows the category explanation when the list said there is one, and dispatchRefreshUI loads the
 * quiz. The first load starts or resumes the quiz in the service; the end of the last question
 * ends it, and the service's answer brings the final mark.
 */
public class QuizDetailActivity extends GenericActivity implements LoaderManager.LoaderCallbacks<ObjectCursor<Quiz>>,
        ViewPager.OnPageChangeListener, QuestionFragment.QuestionFragmentContract, QuizReceiver.QuizReceiverListener {

    public static final String TAG = QuizDetailActivity.class.getSimpleName();

    /**
     * Keys shared by the service intents and the quiz loader bundle; EXTRA_QUIZ_LIST_MODE,
     * EXTRA_CATEGORY_ID and EXTRA_LESSON_ID are also written into the parent intent for up
     * navigation.
     */
    protected static final String EXTRA_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_QUIZ_ID";
    protected static final String EXTRA_USER_QUIZ_ID = "com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID";
    protected static final String EXTRA_IS_GENERATED_QUIZ = "com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ";
    protected static final String EXTRA_CATEGORY_ID = "com.cyvivik.feedget.learning.EXTRA_CATEGORY_ID";
    protected static final String EXTRA_QUIZ_LIST_MODE = "com.cyvivik.feedget.learning.EXTRA_QUIZ_LIST_MODE";
    protected static final String EXTRA_LESSON_ID = "com.cyvivik.feedget.learning.EXTRA_LESSON_ID";
    protected static final String EXTRA_IS_CATEGORY_WITH_EXPLANATION = "com.cyvivik.feedget.learning.EXTRA_IS_CATEGORY_WITH_EXPLANATION";

    /**
     * Actions sent to the service class named by the application; its replies reach mQuizReceiver
     * and the QuizReceiverListener methods below.
     */
    protected static final String ACTION_INIT_QUIZ = "com.cyvivik.feedget.learning.ACTION_INIT_QUIZ";
    protected static final String ACTION_START_OR_RESUME_QUIZ = "com.cyvivik.feedget.learning.ACTION_START_OR_RESUME_QUIZ";
    protected static final String ACTION_END_QUIZ = "com.cyvivik.feedget.learning.ACTION_END_QUIZ";

    /**
     * Only these four values survive recreation; the Quiz model, ended question set and once-only
     * flags are rebuilt by loading again.
     */
    protected static final String STATE_USER_QUIZ_ID = "com.cyvivik.feedget.learning.STATE_USER_QUIZ_ID";
    protected static final String STATE_CURRENT_SHOWN_QUESTION_ID = "com.cyvivik.feedget.learning.STATE_CURRENT_SHOWN_QUESTION_ID";
    protected static final String STATE_ASSETS_ALREADY_DOWNLOADED = "com.cyvivik.feedget.learning.STATE_ASSETS_ALREADY_DOWNLOADED";
    protected static final String STATE_IS_CATEGORY_EXPLANATION_AVAILABLE = "com.cyvivik.feedget.learning.STATE_IS_CATEGORY_EXPLANATION_AVAILABLE";

    /**
     * Two loaders in this activity's loader manager; the lesson link one has its own callbacks
     * object, mLessonLinkLoaderCallbacks.
     */
    protected static final int LOADER_QUIZ_ID = 1306241517;
    protected static final int LOADER_LESSON_LINK_ID = 1306241518;

    /**
     * URL prefix under which WebView reads files bundled in the app's assets.
     */
    protected static final String PATH_ASSET = "file:///android_asset/";

    private static final int MESSAGE_QUIZ_LOADED = 1;

    protected BlockableViewPager mViewPager;
    protected QuestionCursorAdapter mAdapter;

    protected QuizConfiguration mQuizConfiguration;
    protected Quiz mQuiz;

    protected int mQuizId = -1;
    /**
     * -1 until the quiz service has made the user quiz.
     */
    protected int mUserQuizId = -1;
    /**
     * -1 when the launch intent has no such extra; also passed on to the adapter and the parent
     * intent.
     */
    protected int mCategoryId = -1;
    protected int mLessonId = -1;
    /**
     * Decides which quiz list up navigation rebuilds and is handed to the adapter.
     */
    protected int mQuizListMode = QuizListActivity.MODE_CATEGORY;
    protected boolean mIsGeneratedQuiz;

    /**
     * Position of the first question neither validated in the loaded quiz nor ended since; the
     * questions size once all are.
     */
    protected int mCurrentAnsweringQuestionIndex = 0;
    /**
     * Id of the question on screen, -1 on the end page. Set before the quiz is shown, it picks
     * the first page.
     */
    protected int mCurrentShownQuestionId = -1;
    /**
     * Cleared by hideInstructions and saved in state, so a recreated activity does not show the
     * instructions again.
     */
    protected boolean mIsCategoryExplanationAvailable;
    /**
     * Restored from saved state; when true, dispatchLoadMedia skips the download page and goes
     * straight to instructions or the quiz.
     */
    protected boolean assetsAlreadyDownloaded;

    protected MediaPlayerManager mMediaPlayerManager;
    protected QuizReceiver mQuizReceiver;
    protected CountDownTimer mCountDownTimer;
    /**
     * Null whenever no download page is shown; hideLoadMediaFragment removes it and resets this
     * field.
     */
    protected Fragment mLoadMediaFragment;
    /**
     * Kept so a new HTML media closes the previous one and onDestroy can dismiss an open one.
     */
    protected Dialog mHtmlMediaDialog;
    /**
     * -1 hides the lesson menu item, because onCreateOptionsMenu inflates the menu only when this
     * holds a lesson id.
     */
    protected int mLinkedLessonId = -1;
    /**
     * Questions ended in this instance count as answered even before a reload shows them
     * validated; this set is not saved across recreation.
     */
    protected Set<Integer> mEndedQuestionIds = new HashSet<Integer>();

    /**
     * Makes onStart run the init sequence only on the first start; later starts just reassert the
     * media player instance.
     */
    private boolean mIsQuizInitAsked;
    /**
     * Set at the first display that has at least one page; later loads only refresh the adapter
     * and keep the current page.
     */
    private boolean mIsQuizDisplayed;
    /**
     * Set when a refresh is asked while paused; onResume clears it and runs refreshUI.
     */
    private boolean mIsRefreshUIPending;
    /**
     * Set by endQuiz so that further endQuestion calls do not ask the service again.
     */
    private boolean mIsEndQuizAsked;
    /**
     * Set when the service reports the end and cleared once a reload with an end time has sent the
     * progress event.
     */
    private boolean mIsEndQuizEventPending;
    /**
     * Set by onPause when a countdown was running; onResume clears it and asks the shown question
     * to start a new one.
     */
    private boolean mIsCountdownToRestart;

    /**
     * The loaded quiz is shown after the loader callback has returned, as the pages are fragments.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_QUIZ_LOADED) {
                // The message carries the Quiz model, not the cursor, so the model is still valid
                // when the message is handled.
                onQuizLoaded((Quiz) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the toolbar lookup in setContentView and then bindView need the
        // layout's views.
        setContentView(R.layout.activity_quiz_detail);
        // The uri is read before saved state, so saved values win; for example, a user quiz id
        // made by the service after launch replaces the uri's -1.
        initArgsWithStartIntent();
        if (savedInstanceState != null) {
            mUserQuizId = savedInstanceState.getInt(STATE_USER_QUIZ_ID, mUserQuizId);
            mCurrentShownQuestionId = savedInstanceState.getInt(STATE_CURRENT_SHOWN_QUESTION_ID, mCurrentShownQuestionId);
            assetsAlreadyDownloaded = savedInstanceState.getBoolean(STATE_ASSETS_ALREADY_DOWNLOADED, false);
            mIsCategoryExplanationAvailable = savedInstanceState.getBoolean(STATE_IS_CATEGORY_EXPLANATION_AVAILABLE, false);
        }
        // mQuizConfiguration is assigned only here, after state and before bindView passes it to
        // the adapter; subclasses change it by overriding makeDefaultQuizConfiguration.
        mQuizConfiguration = makeDefaultQuizConfiguration();

        // Sound views need a current MediaPlayerManager as soon as a question is built.
        mMediaPlayerManager = new MediaPlayerManager(this);
        MediaPlayerManager.setCurrentInstance(mMediaPlayerManager);

        bindView();

        // Registered for the life of the activity, so the service's answers are heard while the
        // media are downloaded or another screen is on top.
        mQuizReceiver = new QuizReceiver();
        // Unregistered and detached in onDestroy.
        mQuizReceiver.setListener(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(mQuizReceiver, QuizReceiver.getIntentFilter());
    }

    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return new QuizConfiguration.Builder().build();
    }

    /**
     * Reads the quiz, user quiz and generated flag from the data uri, the rest from the extras.
     */
    protected void initArgsWithStartIntent() {
        Intent launchIntent = getIntent();
        if (launchIntent != null) {
            Uri quizUri = launchIntent.getData();
            // A missing uri or a non-numeric quiz id ends creation with IllegalArgumentException.
            if (quizUri == null) {
                throw new IllegalArgumentException("Uri missing");
            }
            try {
                mQuizId = Integer.valueOf(LearningContract.QuizTable.getQuizId(quizUri));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Quiz Id can't be extract from uri");
            }
            String userQuizIdStr = LearningContract.QuizTable.getUserQuizIdFromParam(quizUri);
            // With no userQuizId parameter the id is -1, which makes initQuiz ask the service for
            // a new user quiz; a non-numeric value throws from parseInt.
            mUserQuizId = userQuizIdStr == null ? -1 : Integer.parseInt(userQuizIdStr);
            mIsGeneratedQuiz = LearningContract.QuizTable.isGeneratedQuizUri(quizUri);

            mCategoryId = launchIntent.getIntExtra(EXTRA_CATEGORY_ID, -1);
            mQuizListMode = launchIntent.getIntExtra(EXTRA_QUIZ_LIST_MODE, QuizListActivity.MODE_CATEGORY);
            mLessonId = launchIntent.getIntExtra(EXTRA_LESSON_ID, -1);
            // Tells dispatchLoadMedia to show the category instructions before loading the quiz.
            mIsCategoryExplanationAvailable = launchIntent.getBooleanExtra(EXTRA_IS_CATEGORY_WITH_EXPLANATION, false);
        }
    }

    protected void bindView() {
        mViewPager = (BlockableViewPager) findViewById(R.id.question_pager);
        // The adapter gets the configuration, category, list mode and generated flag now; quiz id,
        // user quiz id and questions arrive later in displayQuiz.
        mAdapter = new QuestionCursorAdapter(getSupportFragmentManager(), mQuizConfiguration, mCategoryId, mQuizListMode,
                mIsGeneratedQuiz);
        mAdapter.setLessonId(mLessonId);
        mViewPager.setAdapter(mAdapter);
        // This listener starts each shown question, stops sound and resets the countdown on every
        // page change.
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, since the current instance is static and another screen may
        // have replaced it.
        MediaPlayerManager.setCurrentInstance(mMediaPlayerManager);
        // Run from onStart rather than onCreate, so that subclasses have bound their own views
        // before the first refresh.
        if (!mIsQuizInitAsked) {
            mIsQuizInitAsked = true;
            // A read-only quiz needs no user quiz, so the service is skipped and media loading
            // starts at once.
            if (mQuizConfiguration.isReadOnly()) {
                dispatchLoadMedia();
            } else {
                initQuiz();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsRefreshUIPending) {
            mIsRefreshUIPending = false;
            refreshUI();
        }
        if (mIsCountdownToRestart) {
            mIsCountdownToRestart = false;
            // Only a question page gets a new countdown; any other page gets none.
            Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragment instanceof QuestionFragment) {
                ((QuestionFragment) fragment).startCountdownTimerOnReady();
            }
        }
    }

    @Override
    protected void onPause() {
        // Sound pauses with the screen instead of being stopped.
        mMediaPlayerManager.pause();
        // A countdown does not run in the background: it starts again in full on resume.
        if (mCountDownTimer != null) {
            mIsCountdownToRestart = true;
            stopCountdownTimer();
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The user quiz id is saved so recreation does not ask the service for another one.
        outState.putInt(STATE_USER_QUIZ_ID, mUserQuizId);
        outState.putInt(STATE_CURRENT_SHOWN_QUESTION_ID, mCurrentShownQuestionId);
        outState.putBoolean(STATE_ASSETS_ALREADY_DOWNLOADED, assetsAlreadyDownloaded);
        outState.putBoolean(STATE_IS_CATEGORY_EXPLANATION_AVAILABLE, mIsCategoryExplanationAvailable);
    }

    @Override
    protected void onDestroy() {
        // Receiver and pending load messages are cleared first, so no service reply or queued load
        // reaches a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mQuizReceiver);
        mQuizReceiver.setListener(null);
        mHandler.removeMessages(MESSAGE_QUIZ_LOADED);
        stopCountdownTimer();
        if (mHtmlMediaDialog != null) {
            mHtmlMediaDialog.dismiss();
        }
        mMediaPlayerManager.onDestroy();
        // Releases the static current instance that onCreate and onStart set.
        MediaPlayerManager.destroyInstance(mMediaPlayerManager);
        super.onDestroy();
    }

    // ================================================================================
    // Quiz start
    // ================================================================================

    /**
     * Without a user quiz in the uri, the quiz service makes one and answers onTaskQuizInit.
     */
    protected void initQuiz() {
        // Does nothing for a read-only quiz, which onStart already sent straight to
        // dispatchLoadMedia.
        if (!mQuizConfiguration.isReadOnly()) {
            // A user quiz id from the uri or from saved state means the service is not asked
            // again.
            if (mUserQuizId != -1) {
                dispatchLoadMedia();
            } else {
                // The service class comes from the application; its reply is matched on quiz id
                // and generated flag in onTaskQuizInit.
                Intent init = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
                init.setAction(ACTION_INIT_QUIZ);
                init.putExtra(EXTRA_QUIZ_ID, mQuizId);
                init.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
                startService(init);
            }
        }
    }

    /**
     * Media kept in the assets are ready. Otherwise the page of getAndAddLoadMediaFragment gets
     * them, and its host goes on once they are downloaded; without such a page they are read
     * where they are.
     */
    protected void dispatchLoadMedia() {
        MediaDownloadEngine mediaDownloadEngine = KTLearningApplication.getInstance().getMediaDownloadEngine();
        // The download page is asked for only when media are neither bundled nor already fetched;
        // a null page falls through to the next step.
        if (!assetsAlreadyDownloaded && !mediaDownloadEngine.areMediaStoredInAsset()) {
            mLoadMediaFragment = getAndAddLoadMediaFragment();
            if (mLoadMediaFragment != null) {
                return;
            }
        }
        // Instructions come first when available; otherwise the quiz is loaded at once.
        if (mIsCategoryExplanationAvailable) {
            displayInstructions();
        } else {
            dispatchRefreshUI();
        }
    }

    /**
     * @return the page downloading the media of the quiz, null when there is none to show
     */
    protected Fragment getAndAddLoadMediaFragment() {
        return null;
    }

    protected void hideLoadMediaFragment() {
        if (mLoadMediaFragment != null) {
            // commitAllowingStateLoss allows the removal after state has been saved, for example
            // when a download ends in the background, accepting that it may be lost if the
            // activity is recreated.
            getSupportFragmentManager().beginTransaction().remove(mLoadMediaFragment).commitAllowingStateLoss();
            mLoadMediaFragment = null;
        }
    }

    protected InstructionsFragment getAndAddInstructionsFragment() {
        // Reuses an instructions page restored by the fragment manager instead of adding a second
        // one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(InstructionsFragment.TAG);
        if (fragment == null) {
            fragment = new InstructionsFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.additionnalContent, fragment, InstructionsFragment.TAG)
                    .commit();
        }
        return (InstructionsFragment) fragment;
    }

    /**
     * The quiz is loaded once the user leaves the instructions (hideInstructions).
     */
    protected void displayInstructions() {
        getAndAddInstructionsFragment();
    }

    protected void hideInstructions(InstructionsFragment fragment) {
        // The flag is cleared before the refresh, so state saved afterwards records that the
        // instructions were seen.
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        mIsCategoryExplanationAvailable = false;
        dispatchRefreshUI();
    }

    /**
     * A refresh asked while the activity is paused runs on resume.
     */
    protected void dispatchRefreshUI() {
        // isActivityOnPause stays true from onPause until the next onStart or onResume, so a
        // refresh asked in that window waits.
        if (isActivityOnPause()) {
            mIsRefreshUIPending = true;
        } else {
            refreshUI();
        }
    }

    protected void refreshUI() {
        // The quiz and the lesson link load independently; the link does not depend on the quiz
        // result.
        loadQuiz();
        loadLessonLink();
    }

    /**
     * The quiz loader does not follow the content: it is restarted whenever the quiz changes.
     */
    protected void loadQuiz() {
        Bundle extras = new Bundle();
        // The ids go in a bundle because onCreateLoader reads them from there, which captures
        // their values at the time of this call.
        extras.putInt(EXTRA_QUIZ_ID, mQuizId);
        extras.putInt(EXTRA_USER_QUIZ_ID, mUserQuizId);
        extras.putBoolean(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
        Utils.restartLoader(this, LOADER_QUIZ_ID, extras, this);
    }

    /**
     * With lesson access enabled, a menu item opens the lesson of the quiz: the lesson the quiz
     * list came from, else the first lesson of the category.
     */
    protected void loadLessonLink() {
        if (mQuizConfiguration.isLessonAccessEnabled() && !mIsGeneratedQuiz) {
            // A lesson id from the launch intent is used directly without a query; 0 or less
            // counts as no lesson.
            if (mLessonId > 0) {
                mLinkedLessonId = mLessonId;
                supportInvalidateOptionsMenu();
            } else {
                // Uses the separate callbacks object so lesson rows never reach the quiz callbacks
                // of this activity.
                Utils.restartLoader(this, LOADER_LESSON_LINK_ID, null, mLessonLinkLoaderCallbacks);
            }
        }
    }

    protected void startOrResumeQuiz() {
        // An end time of 0 means the quiz is still open; an ended quiz is shown without telling
        // the service. mQuiz must already be set, as it is when onQuizLoaded calls this.
        if (!mQuizConfiguration.isReadOnly() && mQuiz.getEndTime() == 0) {
            Intent start = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
            start.setAction(ACTION_START_OR_RESUME_QUIZ);
            start.putExtra(EXTRA_QUIZ_ID, mQuizId);
            start.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
            start.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
            startService(start);
            // The progress start event follows the service request.
            sendStartQuizEvent();
        }
    }

    protected void sendStartQuizEvent() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            // The action name comes from the progress engine, and the event is a global broadcast,
            // unlike the service replies, which arrive locally.
            Intent startQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getStartQuizAction());
            startQuizEvent.putExtra(ProgressReceiver.EXTRA_QUIZ_ID, mQuizId);
            startQuizEvent.putExtra(ProgressReceiver.EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
            startQuizEvent.putExtra(ProgressReceiver.EXTRA_CATEGORY_ID, mCategoryId);
            // Timestamp in milliseconds since the epoch.
            startQuizEvent.putExtra(ProgressReceiver.EXTRA_TIMESTAMP, new Date().getTime());
            sendBroadcast(startQuizEvent);
        }
    }

    // ================================================================================
    // Quiz display
    // ================================================================================

    @Override
    public Loader<ObjectCursor<Quiz>> onCreateLoader(int id, Bundle bundle) {
        Loader<ObjectCursor<Quiz>> loader = null;
        // No loader is made without a bundle; loadQuiz always passes one.
        if (id == LOADER_QUIZ_ID && bundle != null) {
            loader = new QuizCursorLoader(this, bundle.getInt(EXTRA_QUIZ_ID, -1), bundle.getInt(EXTRA_USER_QUIZ_ID, -1),
                    bundle.getBoolean(EXTRA_IS_GENERATED_QUIZ, false));
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ObjectCursor<Quiz>> loader, ObjectCursor<Quiz> cursor) {
        if (loader.getId() == LOADER_QUIZ_ID && cursor != null && cursor.getModel() != null) {
            // A null cursor or a missing model is ignored, and the previously shown quiz stays on
            // screen.
            mHandler.obtainMessage(MESSAGE_QUIZ_LOADED, cursor.getModel()).sendToTarget();
        }
    }

    @Override
    public void onLoaderReset(Loader<ObjectCursor<Quiz>> loader) {
        // The quiz model does not depend on the cursor: it stays shown.
    }

    protected void onQuizLoaded(Quiz quiz) {
        // mQuiz is still null only on the first load of this instance, so start-or-resume goes out
        // once per instance and again after a recreation.
        boolean isFirstLoad = mQuiz == null;
        mQuiz = quiz;
        // Recomputed before displayQuiz, so the first page picked uses the freshly loaded
        // validation state.
        mCurrentAnsweringQuestionIndex = findCurrentAnsweringQuestionIndex();
        displayQuiz();
        if (isFirstLoad) {
            startOrResumeQuiz();
        }
        // The end event waits for a load that carries the end time, so the mark sent is the
        // service's final one.
        if (mIsEndQuizEventPending && mQuiz.getEndTime() != 0) {
            mIsEndQuizEventPending = false;
            sendEndQuizEvent();
        }
        // Runs on every load, so the end page switches from waiting to the result as soon as the
        // end time appears.
        displayEndQuizResult();
    }

    protected int findCurrentAnsweringQuestionIndex() {
        List<Question> questions = mQuiz.getQuestions();
        int index = 0;
        // Stops at the first question neither validated nor ended here. For example, validated,
        // ended, open gives 2; all four of four validated gives 4, the questions size.
        while (index < questions.size()
                && (questions.get(index).isValidated() || mEndedQuestionIds.contains(questions.get(index).getId()))) {
            index++;
        }
        return index;
    }

    /**
     * The first display opens the shown question if one is set, else the end page of an ended
     * quiz, else the question to answer. Later displays keep the page.
     */
    protected void displayQuiz() {
        if (mQuiz != null) {
            // The adapter gets fresh ids and questions on every load, not just the first.
            mAdapter.setQuizId(mQuizId);
            mAdapter.setUserQuizId(mUserQuizId);
            mAdapter.setQuestions(mQuiz.getQuestions());

            if (!mIsQuizDisplayed && mAdapter.getCount() > 0) {
                mIsQuizDisplayed = true;
                // A restored shown question takes priority; -1, or an id no longer in the quiz,
                // falls through to the choices below.
                int position = getQuestionPosition(mCurrentShownQuestionId);
                if (position == -1) {
                    if (mQuiz.getEndTime() != 0 && !mQuizConfiguration.isReadOnly()) {
                        // The end page is at questions.size(), one past the last question.
                        position = mQuiz.getQuestions().size();
                    } else {
                        // Clamped to the last page because the answering index reaches the
                        // questions size once all are answered: with getCount() of 3 and an index
                        // of 3, page 2 opens.
                        position = Math.min(mCurrentAnsweringQuestionIndex, mAdapter.getCount() - 1);
                    }
                }
                // Setting the page already shown fires no selection, so onPageSelected is called
                // directly to start the question, as on a first display at page 0.
                if (position == mViewPager.getCurrentItem()) {
                    onPageSelected(position);
                } else {
                    mViewPager.setCurrentItem(position, false);
                }
            }
        }
    }

    /**
     * @return the page of the question, -1 when the quiz has no such question
     */
    protected int getQuestionPosition(int questionId) {
        int position = -1;
        if (mQuiz != null && questionId != -1) {
            List<Question> questions = mQuiz.getQuestions();
            // Stops at the first match, so duplicate ids would resolve to the earlier position.
            for (int i = 0; i < questions.size() && position == -1; i++) {
                if (questions.get(i).getId() == questionId) {
                    position = i;
                }
            }
        }
        return position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The sound of the page left is stopped, and the question shown is started, with its
     * countdown unless the countdown waits for the question sounds.
     */
    @Override
    public void onPageSelected(final int position) {
        // Recorded first so getCurrentQuestionId and the saved state follow the page being shown.
        mCurrentShownQuestionId = mAdapter.getItemId(position);
        // Sound and countdown of the page left stop before anything starts on the new page.
        mMediaPlayerManager.stop();
        stopCountdownTimer();

        Fragment fragment = mAdapter.getFragment(position);
        if (fragment != null) {
            onPageShown(fragment);
        } else {
            // The page is made by the next layout of the pager.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    Fragment page = mAdapter.getFragment(position);
                    // Skipped if the user moved to another page before the post ran, so a page no
                    // longer shown is not started.
                    if (page != null && mViewPager.getCurrentItem() == position) {
                        onPageShown(page);
                    }
                }
            });
        }
    }

    private void onPageShown(Fragment fragment) {
        if (fragment instanceof QuestionFragment) {
            QuestionFragment questionFragment = (QuestionFragment) fragment;
            questionFragment.startQuestion();
            // With sound auto play on, the countdown starts from onAllQuestionMediaSoundCompleted
            // instead.
            if (mQuizConfiguration.isCountdownEnabled() && !mQuizConfiguration.isSoundAutoPlayEnabled()) {
                questionFragment.startCountdownTimerOnReady();
            }
        } else if (fragment instanceof QuizEndFragment) {
            // Fills in the end page whenever it is shown, with the result or the waiting state.
            displayEndQuizResult();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    // ================================================================================
    // Quiz end
    // ================================================================================

    protected void endQuiz() {
        if (!mQuizConfiguration.isReadOnly()) {
            // Set before the service answers so that later endQuestion calls do not resend the
            // request.
            mIsEndQuizAsked = true;
            stopCountdownTimer();
            Intent end = new Intent(this, KTLearningApplication.getInstance().getQuizServiceClass());
            end.setAction(ACTION_END_QUIZ);
            end.putExtra(EXTRA_QUIZ_ID, mQuizId);
            end.putExtra(EXTRA_USER_QUIZ_ID, mUserQuizId);
            end.putExtra(EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
            startService(end);
        }
    }

    protected void showEndQuiz() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            // Smooth scroll to the end page, then fill it in if it already exists; otherwise
            // onPageShown fills it once it appears.
            mViewPager.setCurrentItem(mQuiz.getQuestions().size(), true);
            displayEndQuizResult();
        }
    }

    /**
     * The end page shows the mark once the quiz has its end time, and waits for it before.
     */
    protected void displayEndQuizResult() {
        if (mQuiz != null) {
            // Looks up the page at questions.size(), where the end page sits.
            Fragment fragment = mAdapter.getFragment(mQuiz.getQuestions().size());
            if (fragment instanceof QuizEndFragment) {
                // An end time of 0 means the service has not finished computing the mark.
                if (mQuiz.getEndTime() != 0) {
                    ((QuizEndFragment) fragment).displayResult(mQuiz);
                } else {
                    ((QuizEndFragment) fragment).displayCalculatingMark(mQuiz);
                }
            }
        }
    }

    protected void sendEndQuizEvent() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            Intent endQuizEvent = new Intent(KTLearningApplication.getInstance().getLearningProgressEngine().getEndQuizAction());
            endQuizEvent.putExtra(ProgressReceiver.EXTRA_QUIZ_ID, mQuizId);
            // The mark comes from the reloaded quiz that carries the end time.
            endQuizEvent.putExtra(ProgressReceiver.EXTRA_QUIZ_MARK, mQuiz.getCurrentMark());
            endQuizEvent.putExtra(ProgressReceiver.EXTRA_IS_GENERATED_QUIZ, mIsGeneratedQuiz);
            endQuizEvent.putExtra(ProgressReceiver.EXTRA_CATEGORY_ID, mCategoryId);
            endQuizEvent.putExtra(ProgressReceiver.EXTRA_TIMESTAMP, new Date().getTime());
            sendBroadcast(endQuizEvent);
        }
    }

    // ================================================================================
    // QuestionFragmentContract
    // ================================================================================

    @Override
    public int getCurrentAnsweringQuestionId() {
        // Turns the answering index into a question id through the adapter, so it follows the
        // pager's order.
        return mAdapter.getItemId(mCurrentAnsweringQuestionIndex);
    }

    @Override
    public int getCurrentQuestionId() {
        return mCurrentShownQuestionId;
    }

    @Override
    public void onAllQuestionMediaSoundCompleted(Question question, int mediaPlayedNumber) {
        // Ignored for a question no longer shown or when the countdown is off, so a late sound
        // completion starts no timer.
        if (question != null && question.getId() == mCurrentShownQuestionId && mQuizConfiguration.isCountdownEnabled()) {
            Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragment instanceof QuestionFragment) {
                ((QuestionFragment) fragment).startCountdownTimerOnReady();
            }
        }
    }

    /**
     * Images open in MediaUrlImageFullscreenActivity, growing from the touched view; HTML opens in
     * a full screen web view. Other media have no full screen display.
     */
    @Override
    public void showMediaInFullscreen(Media media, View view) {
        if (media != null) {
            if (media.getType() == Media.MediaType.Image) {
                Intent intent = new Intent(this, MediaUrlImageFullscreenActivity.class);
                intent.putExtra(MediaUrlImageFullscreenActivity.EXTRA_MEDIA_URL, media.getUrl());
                if (view != null) {
                    // Scales the new screen up from the touched view's bounds, starting at its
                    // top-left corner.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(view, 0, 0,
                            view.getWidth(), view.getHeight());
                    startActivity(intent, options.toBundle());
                } else {
                    startActivity(intent);
                }
            } else if (media.getType() == Media.MediaType.HTML) {
                showHtmlMediaInFullscreen(media);
            }
        }
    }

    protected void showHtmlMediaInFullscreen(Media media) {
        // An HTML media already open is closed before a new one is built.
        if (mHtmlMediaDialog != null) {
            mHtmlMediaDialog.dismiss();
        }
        WebView webView = new WebView(this);
        MediaDownloadEngine mediaDownloadEngine = KTLearningApplication.getInstance().getMediaDownloadEngine();
        // From assets, the page is loaded by path under the engine's base url; otherwise the raw
        // HTML is rendered with a null base URL.
        if (mediaDownloadEngine.areMediaStoredInAsset()) {
            webView.loadUrl(PATH_ASSET + mediaDownloadEngine.getBaseUrl() + media.getUrl());
        } else {
            webView.loadDataWithBaseURL(null, media.getRawHtml(), "text/html", "UTF-8", null);
        }

        // Captured when the dialog opens, so the dismiss handler addresses the page the media came
        // from even if the pager has moved since.
        final int position = mViewPager.getCurrentItem();
        mHtmlMediaDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mHtmlMediaDialog.setContentView(webView);
        mHtmlMediaDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mHtmlMediaDialog = null;
                // The question offers its full screen item again.
                Fragment fragment = mAdapter.getFragment(position);
                // Skipped while finishing, as when onDestroy dismisses the dialog, so no fragment
                // is touched during teardown.
                if (fragment instanceof QuestionFragment && !isFinishing()) {
                    ((QuestionFragment) fragment).hideMediaFullscreenActionBarItem();
                }
            }
        });
        mHtmlMediaDialog.show();
    }

    /**
     * From the question after the given one, or the end page after the last question.
     */
    @Override
    public void showNextQuestion(Question question) {
        // A null question, or one not in the quiz, falls back to the current page.
        int position = question == null ? -1 : getQuestionPosition(question.getId());
        if (position == -1) {
            position = mViewPager.getCurrentItem();
        }
        int nextPosition = position + 1;
        // With 4 questions, going next from position 3 gives 4 and shows the end page; in
        // read-only mode the pager moves only if the adapter has a page there.
        if (mQuiz != null && nextPosition == mQuiz.getQuestions().size() && !mQuizConfiguration.isReadOnly()) {
            showEndQuiz();
        } else if (nextPosition < mAdapter.getCount()) {
            mViewPager.setCurrentItem(nextPosition, true);
        }
    }

    /**
     * The quiz ends when no question is left to answer.
     */
    @Override
    public void endQuestion(Question question) {
        // The countdown stops as soon as a question ends, so onFinish cannot validate it again.
        stopCountdownTimer();
        if (question != null && mQuiz != null) {
            // The set ignores duplicates, so ending the same question twice changes nothing.
            mEndedQuestionIds.add(question.getId());
            mCurrentAnsweringQuestionIndex = findCurrentAnsweringQuestionIndex();
            // The service is asked only when every question is answered, the quiz has no end time,
            // and no end was asked before.
            if (mCurrentAnsweringQuestionIndex >= mQuiz.getQuestions().size() && mQuiz.getEndTime() == 0
                    && !mIsEndQuizAsked) {
                endQuiz();
            }
        }
    }

    // ================================================================================
    // Countdown
    // ================================================================================

    /**
     * Counts down the configured length, in seconds, in the subtitle; at zero the question shown
     * is validated.
     */
    public void startCountdownTimer() {
        stopCountdownTimer();
        final int position = mViewPager.getCurrentItem();
        // The configured seconds become milliseconds through a long multiply, with one tick per
        // second.
        mCountDownTimer = new CountDownTimer(mQuizConfiguration.getCountdownTimerInitialLength() * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up, so 2500 ms left shows 3 and 1 ms shows 1.
                displayCountdown((int) ((millisUntilFinished + 999L) / 1000L));
            }

            @Override
            public void onFinish() {
                // Cleared before anything else, so a later stopCountdownTimer sees no running
                // timer; the subtitle is cleared here directly.
                mCountDownTimer = null;
                displayCountdown(-1);
                // Validates the question the timer was started on, found by the position captured
                // at start.
                Fragment fragment = mAdapter.getFragment(position);
                if (fragment instanceof QuestionFragment) {
                    ((QuestionFragment) fragment).validateQuestion();
                }
            }
        };
        mCountDownTimer.start();
    }

    protected void stopCountdownTimer() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
            displayCountdown(-1);
        }
    }

    /**
     * @param seconds the seconds left, -1 to remove the countdown
     */
    protected void displayCountdown(int seconds) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // A negative value removes the subtitle; otherwise the quiz_countdown string is
            // formatted with the seconds.
            actionBar.setSubtitle(seconds < 0 ? null : getString(R.string.quiz_countdown, seconds));
        }
    }

    // ================================================================================
    // QuizReceiverListener
    // ================================================================================

    @Override
    public void onTaskQuizInit(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // Only the first reply for this quiz and flag is taken, while the id is still -1; replies
        // for other quizzes and repeats are ignored.
        if (quizId == mQuizId && isGeneratedQuiz == mIsGeneratedQuiz && mUserQuizId == -1) {
            mUserQuizId = userQuizId;
            dispatchLoadMedia();
        }
    }

    @Override
    public void onTaskQuizStartOrResume(int quizId, int userQuizId, boolean isGeneratedQuiz) {
    }

    @Override
    public void onTaskQuizUpdate(int quizId, int userQuizId, boolean isGeneratedQuiz) {
        // Reloads only after the first load and only for this user quiz, so updates to other
        // quizzes are ignored.
        if (userQuizId == mUserQuizId && mQuiz != null) {
            loadQuiz();
        }
    }

    @Override
    public void onTaskQuizEnd(int quizId, int userQuizId, float percentScore, boolean isGeneratedQuiz) {
        if (userQuizId == mUserQuizId) {
            // The flag is set before the reload, so onQuizLoaded sends the end event once the end
            // time appears.
            mIsEndQuizEventPending = true;
            loadQuiz();
        }
    }

    @Override
    public void onTaskQuizErased(int quizId, int userQuizId, boolean isGeneratedQuiz) {
    }

    // ================================================================================
    // Action bar
    // ================================================================================

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu appears only once a linked lesson is known; supportInvalidateOptionsMenu calls
        // this again whenever the link changes.
        if (mLinkedLessonId != -1) {
            getMenuInflater().inflate(R.menu.quiz_detail, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home) {
            if (mIsHomeAsUpEnabled) {
                navigateUp();
            }
        } else if (item.getItemId() == R.id.menu_lesson_link) {
            startActivity(IntentUtils.getLessonIntent(mCategoryId, mLinkedLessonId));
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The parent is the quiz list the quiz was taken from, as QuizListActivity reads it.
     */
    @Override
    protected Intent addParentExtrasAndGetIntent(Intent parentIntent) {
        Uri quizListUri;
        // Lesson mode takes precedence over the generated flag and lists the lesson's quizzes,
        // with -1 as the second argument.
        if (mQuizListMode == QuizListActivity.MODE_LESSON) {
            quizListUri = LearningContract.QuizTable.buildQuizListUriWithLessonId(mLessonId, -1);
        } else if (mIsGeneratedQuiz) {
            quizListUri = LearningContract.QuizTable.makeGeneratedQuiz(LearningContract.QuizTable.buildQuizListUri());
        } else {
            quizListUri = LearningContract.QuizTable.buildQuizListUriWithCategoryId(mCategoryId);
        }
        parentIntent.setData(quizListUri);
        // The same extras this activity reads at launch, so the list can rebuild its own context.
        parentIntent.putExtra(EXTRA_QUIZ_LIST_MODE, mQuizListMode);
        parentIntent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
        parentIntent.putExtra(EXTRA_LESSON_ID, mLessonId);
        return parentIntent;
    }

    /**
     * The first lesson of the category, when the quiz does not come from a lesson.
     */
    protected LoaderManager.LoaderCallbacks<Cursor> mLessonLinkLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            // Other loader ids get no loader.
            return id == LOADER_LESSON_LINK_ID ? new LessonListCursorLoader(QuizDetailActivity.this, mCategoryId) : null;
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Uses the first row's id, or -1 when there are no rows; the menu is rebuilt only when
            // the value changes.
            int linkedLessonId = (cursor != null && cursor.moveToFirst()) ? cursor.getInt(LessonListCursorLoader.PROJ_LIST.ID) : -1;
            if (linkedLessonId != mLinkedLessonId) {
                mLinkedLessonId = linkedLessonId;
                supportInvalidateOptionsMenu();
            }
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
        }
    };
}
