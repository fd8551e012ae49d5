/*
 * Runs one quiz screen on top of the learning library's quiz activity, adding ads, a footer
 * progress panel, connectivity tracking and analytics. When the UI refreshes or the end screen
 * shows, it either keeps or starts an ads loading screen that hides the quiz content, and a
 * Handler runnable later hides it and reloads the quiz data after DELAY_TIME. The network receiver
 * is shared with the application object: its current state is read, and it is registered in
 * onStart and unregistered in onStop. Page changes and quiz display feed updateInfoPanel, which
 * sets the footer titles, the next-quiz button and an animated percentage bar. Media download and
 * instructions fragments are reused by tag inside the same content container.
 */
package com.garrino.genericak.ui.activities.learning;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.entities.ads.EntityAds;
import com.garrino.gak.entities.ads.internal.AdsEngine;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.media.downloader.base.BaseMediaDownloaderFragment;
import com.garrino.gak.media.downloader.dataQuiz.MediaSingleQuizDownloaderFragment;
import com.garrino.gak.ui.home.pages.quiz.QuizDataType;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.loaders.CategoryDescriptionUtils;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.receivers.ProgressEventReceiver;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.adapters.GenericAKQuestionCursorAdapter;
import com.garrino.genericak.ui.fragments.GAKInstructionsFragment;
import com.garrino.genericak.ui.fragments.GenericAKQuestionFragment;
import com.garrino.genericak.ui.fragments.GenericAKQuizEndFragment;
import com.garrino.genericak.ui.widgets.AdViewAnimation;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.genericak.utils.fab.GAK_ButtonState;
import com.garrino.genericak.utils.fab.StatefulButton;
import com.cyvivik.feedget.learning.model.QuizConfiguration;
import com.cyvivik.feedget.learning.ui.InstructionsFragment;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.ui.QuizEndFragment;
import com.cyvivik.feedget.learning.ui.views.BlockableViewPager;
import com.cyvivik.feedget.learning.utils.Utils;

import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Serves as listener for interstitial events, category name loading, media download completion,
 * connectivity changes and the store button; mQuiz, mViewPager, mAdapter and the lifecycle hooks
 * overridden here come from QuizDetailActivity.
 */
public class GenericAKQuizDetailActivity extends QuizDetailActivity implements AdsEngine.InterstitialAdsEngineListener, CategoryDescriptionUtils.CategoryDescriptionListener,BaseMediaDownloaderFragment.DownloadListener, NetworkChangeReceiver.OnNetworkChangeListener, View.OnClickListener {

    private static final String TAG = GenericAKQuizDetailActivity.class.getSimpleName();
    /**
     * Delay in milliseconds, as Handler.postDelayed expects, between scheduling and running
     * mStartOrResumeQuizRunnable, so the ads loading screen stays up for 2 seconds.
     */
    protected static final long DELAY_TIME = 2000l;

    /**
     * Bundle key recording whether the ads loading layout was visible, so onCreate can show it
     * again after the activity is recreated.
     */
    private static final String STATE_ADS_LOADING_DISPLAYED =
            "com.garrino.genericak.STATE_ADS_LOADING_DISPLAYED";

    protected View mAdView;

    protected Handler mHandler = new Handler();
    protected ViewGroup mContentLayout;
    protected LinearLayout mAdsLoadingLayout;
    protected Button mAdsButtonStore;

    /**
     * Posted only through displayWaintingAdsAndScheduleStartQuiz and removed in onDestroy, so it
     * never runs on a destroyed activity; it uncovers the quiz before reloading its data.
     */
    protected Runnable mStartOrResumeQuizRunnable = new Runnable() {
        @Override
        public void run() {
            hideAdsLoadingView();
            restartLoader();
        }
    };

    protected NetworkChangeReceiver mNetworkChangeReceiver;
    /**
     * Gates interstitial loading in refreshUI and showEndQuiz; re-read from the receiver in
     * onStart, onApplicationStart and refreshUI, and kept current by the two connectivity
     * callbacks.
     */
    protected boolean mHasConnectivity = false;
    protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();
    protected int mWaitingQuizEventTag = -1;
    /**
     * MINI switches the analytics strings used at start and end, and the value is also handed to
     * the question adapter.
     */
    protected QuizDataType.QuizGenType mTypeGeneratedQuiz = QuizDataType.QuizGenType.SIMPLE;
    protected String mCategoryName;
    private CategoryDescriptionUtils mCategoryNameUtils;

    protected LinearLayout infoPanelContainer;
    protected TextView infoPanelSubTitle;
    protected TextView infoPanelTitle;
    private ProgressBar infoPanelProgress;
    private ViewGroup fabsContainer;
    private View quizButton;

    /**
     * Kept so a progress animation still running can be cancelled before the next one starts,
     * otherwise two animators would fight over the bar.
     */
    private ObjectAnimator animation;
    /**
     * Fetched once in initFooterInfoPanel and mutated in place in updateProgressQuiz before being
     * set back on the bar.
     */
    private ViewGroup.MarginLayoutParams progressLP;

    @Override
    protected QuizConfiguration makeDefaultQuizConfiguration() {
        return GAKQuizConfiguration.retrieveForQuiz();
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        // Set before super.onCreate, because an Android theme only applies to views inflated after
        // it is set, and the findViewById calls below rely on the layout built there.
        GAKActivityHelper.initContestTypeTheme(this);

        super.onCreate(savedInstance);
        // Same receiver instance as the application's; this activity only registers its listener
        // and the broadcast registration for its visible lifetime.
        mNetworkChangeReceiver = (((GenericAKApplication) getApplication()).getNetworkChangeReceiver());
        mContentLayout = (ViewGroup) findViewById(R.id.additionnalContent);
        mAdsLoadingLayout = (LinearLayout) findViewById(R.id.ads_loading);
        mAdsButtonStore = (Button) findViewById(R.id.ads_button_store);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mToolbar.setElevation(0);
        }

        initFooterInfoPanel();
        initFab();

        // A null ads entity means no banner, no interstitials and no restore of the saved loading
        // screen.
        final EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (null != entityAds) {
            FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);

            if (null != adViewContainer) {
                entityAds.getEngine().initAndLoadBannerAds(adViewContainer, entityAds.getConfig());
                // The banner view is taken as the container's first child, so it must be read
                // after initAndLoadBannerAds has filled the container.
                mAdView = adViewContainer.getChildAt(0);
            }

            // Restores the loading screen only if it was visible when state was saved; the pending
            // runnable itself is not saved and is rescheduled later by refreshUI.
            if (savedInstance != null) {
                boolean adsLoadingDispalyed = savedInstance.getBoolean(STATE_ADS_LOADING_DISPLAYED, false);
                if (adsLoadingDispalyed) {
                    showAdsLoadingView(entityAds.getEngine());
                }
            }
        }
        // The store button is the only view given this activity as click listener, so onClick
        // needs no view check.
        if (mAdsButtonStore != null) mAdsButtonStore.setOnClickListener(this);
    }

    private void initFab() {

        fabsContainer = (ViewGroup) findViewById(R.id.fabsContainer);
        disableFabContainerChangeAnimation();

        quizButton = findViewById(R.id.quizbutton);
    }

    /**
     * On API 16 and up the three transition types are disabled; below that only the appearing and
     * disappearing animators are nulled, because disableTransitionType does not exist there.
     */
    private void disableFabContainerChangeAnimation() {
        LayoutTransition layoutTransition = fabsContainer.getLayoutTransition();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // API16
            layoutTransition.disableTransitionType(LayoutTransition.APPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
            layoutTransition.disableTransitionType(LayoutTransition.CHANGING);
        } else {
            layoutTransition.setAnimator(LayoutTransition.APPEARING, null);
            layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, null);
        }
    }

    protected void initFooterInfoPanel() {

        infoPanelContainer = (LinearLayout) findViewById(R.id.infoPanelContainer);
        infoPanelTitle = (TextView) findViewById(R.id.infoPanelTitle);
        infoPanelSubTitle = (TextView) findViewById(R.id.infoPanelSubTitle);
        infoPanelProgress = (ProgressBar) findViewById(R.id.infoPanelProgress);
        // The cast needs the bar's parent to give it margin layout params, which
        // updateProgressQuiz changes.
        progressLP = (ViewGroup.MarginLayoutParams) infoPanelProgress.getLayoutParams();
    }

    /*
     * Override parent version to be able instantiate mViewPager in our custom class
     */
    @Override
    protected void bindView() {
        // Replaces the parent binding so the pager is typed as BlockableViewPager; the lesson id
        // is set on the adapter before it is attached to the pager.
        mViewPager = (BlockableViewPager) findViewById(R.id.question_pager);
        mAdapter = buildAdapter();
        mAdapter.setLessonId(mLessonId);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);

        GAKActivityHelper.setBackgroundImage(findViewById(R.id.backgroundImage));
    }

    /**
     * Hook so a subclass can supply another adapter; it reads the configuration, category, list
     * mode and generated-quiz fields, so it must run after those are set.
     */
    protected GenericAKQuestionCursorAdapter buildAdapter() {
        return new GenericAKQuestionCursorAdapter(
                getSupportFragmentManager(),
                mQuizConfiguration,
                mCategoryId,
                mQuizListMode,
                mIsGeneratedQuiz,
                mTypeGeneratedQuiz
        );
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Generated quizzes never load a category name, so mCategoryName stays unset for them in
        // the analytics strings.
        if (!mIsGeneratedQuiz) loadCategoryName(mCategoryId);

        // State is read before the listener is registered, so the flag is right even if no change
        // event ever arrives.
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);
        // Paired with unregisterReceiver in onStop; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two must stay balanced.
        registerReceiver(mNetworkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        mGamificationDisplayManager.register(this);

        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        final EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        // Banner resume and pause follow onResume and onPause, and releaseBanner follows
        // onDestroy.
        if (null != entityAds) entityAds.getEngine().resumeBanner();
    }

    @Override
    protected void onPause() {
        super.onPause();
        final EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (null != entityAds) entityAds.getEngine().pauseBanner();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        unregisterReceiver(mNetworkChangeReceiver);

        mGamificationDisplayManager.unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending quiz reload so it cannot touch views after destruction.
        mHandler.removeCallbacks(mStartOrResumeQuizRunnable);

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (null != entityAds) entityAds.getEngine().releaseBanner();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Visibility is what onCreate reads back to decide whether to reshow the loading screen.
        outState.putBoolean(STATE_ADS_LOADING_DISPLAYED, (mAdsLoadingLayout.getVisibility() == View.VISIBLE));
    }

    @Override
    protected void onApplicationStart() {
        super.onApplicationStart();
        // Refreshes the flag when the parent reports the application coming back, since change
        // events may have been missed.
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
    }

    @Override
    public void onInterstitialAdReady() {
        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (null != entityAds) {
            // The ad is shown as soon as it is ready, and the display date is written to global
            // preferences.
            entityAds.getEngine().displayWaitingIntertitialAd();
            // On stocke la date d'affichage des Ads
            PrefUtils.Global.setDateAdsDisplayed();
        }
    }

    @Override
    public void onInterstitialFinishDisplayed() {
        // Acts only while the loading screen is still up; the quiz then reappears 2000 ms later
        // through the runnable.
        if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            displayWaintingAdsAndScheduleStartQuiz();

            // On stocke la date d'affichage des Ads
            PrefUtils.Global.setDateAdsDisplayed();
        }
    }

    @Override
    protected void startOrResumeQuiz() {
        super.startOrResumeQuiz();

        // An end time of 0 means the quiz has not finished, so start events are tracked only for
        // new or resumed quizzes: MINI tracks a series start with contest name, other generated
        // quizzes a simulation start without it, and regular quizzes a training start with it.
        if (mQuiz.getEndTime() == 0) {
            if (mIsGeneratedQuiz) {
                if (mTypeGeneratedQuiz != null && mTypeGeneratedQuiz == QuizDataType.QuizGenType.MINI) {
                    tagQuizAction(R.string.appTrackingEventSerieStart, true);
                } else {
                    tagQuizAction(R.string.appTrackingEventSimulationsStart, false);
                }
            } else {
                tagQuizAction(R.string.appTrackingEventTrainingStart, true);
            }
        }
    }

    @Override
    protected void refreshUI() {
        // If the loading screen is up, for example after a rotation, only the reload is
        // rescheduled; otherwise an interstitial starts when the quiz is writable, online, ads
        // exist and the engine says it is time. The loader restarts in every case, so the quiz
        // loads behind the loading screen and is reloaded again when the runnable fires.
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            displayWaintingAdsAndScheduleStartQuiz();
        } else if (!mQuizConfiguration.isReadOnly() && mHasConnectivity && (null != entityAds) && (entityAds.getEngine().isTimeToDisplayNewInterstitial(this))) {
            startInterstitialLoading(entityAds.getEngine(), entityAds);
        }

        restartLoader();
    }

    protected void restartLoader() {

        // Quiz id, user quiz id and generated flag go in the extras under the learning library's
        // keys, and this activity serves as the loader callbacks for LOADER_QUIZ_ID.
        Bundle extras = new Bundle();
        extras.putInt("com.cyvivik.feedget.learning.EXTRA_QUIZ_ID", mQuizId);
        extras.putInt("com.cyvivik.feedget.learning.EXTRA_USER_QUIZ_ID", mUserQuizId);
        extras.putBoolean("com.cyvivik.feedget.learning.EXTRA_IS_GENERATED_QUIZ", mIsGeneratedQuiz);
        Utils.restartLoader(this, LOADER_QUIZ_ID, extras, this);

        // The lesson link is reloaded on every quiz reload.
        loadLessonLink();
    }

    @Override
    protected void endQuiz() {
        super.endQuiz();

        // Same three-way split as startOrResumeQuiz, using the score-view strings.
        if (mIsGeneratedQuiz) {
            if (mTypeGeneratedQuiz != null && mTypeGeneratedQuiz == QuizDataType.QuizGenType.MINI) {
                tagQuizAction(R.string.appTrackingViewSerieScore, true);
            } else {
                tagQuizAction(R.string.appTrackingViewSimulationsScore, false);
            }
        } else {
            tagQuizAction(R.string.appTrackingViewTrainingScore, true);
        }
    }

    /**
     * Formats the string resource with the quiz name, plus the current contest node name when
     * asked, and sends it as a tracked view; nothing is sent before the quiz is loaded.
     */
    protected void tagQuizAction(int quizEvent, boolean withContestTypeName) {
        if ((getApplication() != null) && (mQuiz != null)) {
            String trackedView;
            if (withContestTypeName) {
                trackedView = getString(quizEvent, mQuiz.getName(), PrefUtils.Global.getCurrentContestNode().getName());
            } else {
                trackedView = getString(quizEvent, mQuiz.getName());
            }
            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(trackedView);
        }
    }

    protected void loadCategoryName(int categoryId) {
        // A new CategoryDescriptionUtils is made on each call and serves as the loader callbacks;
        // it reports back through onCategoryDescriptionLoaded with this activity as listener.
        mCategoryNameUtils = new CategoryDescriptionUtils(this, categoryId, this);
        Utils.restartLoader(this, 1309231452, null, mCategoryNameUtils);
    }

    @Override
    public void onCategoryDescriptionLoaded(int categoryId, String categoryName, int categoryParentId) {
        // Stored for the start and end analytics events and shown as the activity title.
        mCategoryName = categoryName;
        setTitle(categoryName);
    }

    protected void startInterstitialLoading(final AdsEngine adsEngine, EntityAds entityAds) {
        // The loading screen is shown before the interstitial request so the quiz is hidden while
        // the ad loads; this activity receives the ready and finished callbacks.
        showAdsLoadingView(adsEngine);
        entityAds.getEngine().initAndLoadInterstitialAds(this, this, entityAds.getConfig());
    }

    protected void displayWaintingAdsAndScheduleStartQuiz() {
        // Removing first keeps at most one pending run: if two calls come 500 ms apart, the quiz
        // reloads 2000 ms after the second, not twice.
        mHandler.removeCallbacks(mStartOrResumeQuizRunnable);
        mHandler.postDelayed(mStartOrResumeQuizRunnable, DELAY_TIME);
    }

    protected void showAdsLoadingView(AdsEngine adsEngine) {
        // Nothing is shown when the engine needs no loader; otherwise the first callable hides the
        // content, shows and animates the loading layout and tracks the view, and the second
        // callable does nothing.
        if (adsEngine.needAdsLoader()) {
            AdsEngine.doForAds(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    mContentLayout.setVisibility(View.GONE);
                    mAdsLoadingLayout.setVisibility(View.VISIBLE);
                    AdViewAnimation.startAdAnimation(mAdsLoadingLayout);

                    GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(R.string.appTrackingViewPigScreenCourse);
                    return null;
                }
            }, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    return null;
                }
            });
        }
    }

    public boolean adsVisible() {
        return (mAdsLoadingLayout.getVisibility() == View.VISIBLE);
    }

    protected void hideAdsLoadingView() {
        // Acts only when the content is hidden, so repeated calls do not notify the question
        // fragment again.
        if (mContentLayout.getVisibility() != View.VISIBLE) {
            mContentLayout.setVisibility(View.VISIBLE);
            mAdsLoadingLayout.setVisibility(View.GONE);

            // Once the content is back, the question page currently on screen is told through
            // onPreparedVideo.
            Fragment fragment = mAdapter.getFragment(mViewPager.getCurrentItem());
            if (fragment instanceof GenericAKQuestionFragment) {
                GenericAKQuestionFragment questionFragment = (GenericAKQuestionFragment) fragment;
                questionFragment.onPreparedVideo();
            }
        }
    }

    @Override
    public void onConnectivityRestored() {
        mHasConnectivity = true;
    }

    @Override
    public void onConnectivityLost() {
        mHasConnectivity = false;
    }

    public boolean getConnectivityState() {
        return mHasConnectivity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The home item always counts as handled, but it goes back only when home-as-up is
        // enabled.
        if (item.getItemId() == android.R.id.home) {
            handled = true;
            if (mIsHomeAsUpEnabled) onBackPressed();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void sendStartQuizEvent() {
        super.sendStartQuizEvent();
        // Read-only quizzes send no start event; mCategoryName is set only for regular quizzes,
        // after the category loader returns.
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();

            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackAction(
                    R.string.appTrackingEventQuizzesSubjectTitleBegin,
                    getString(R.string.appTrackingEventQuizzesSubjectTitleBegin,
                            contestNode.getName(), mCategoryName, mQuiz.getName()
                    )
            );
        }
    }

    @Override
    protected void sendEndQuizEvent() {
        if (mQuiz != null && !mQuizConfiguration.isReadOnly()) {
            ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();

            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackAction(
                    R.string.appTrackingEventQuizzesSubjectTitleEnd,
                    getString(R.string.appTrackingEventQuizzesSubjectTitleEnd,
                                    contestNode.getName(), mCategoryName, mQuiz.getName()
                    )
            );
            // The end event broadcast carries the quiz id, current and total marks, the current
            // time in milliseconds, the generated flag and the category.
            Intent endQuizEvent = ProgressEventReceiver.getEndQuizEvent(mQuizId, mQuiz.getCurrentMark(), mQuiz.getTotalMark(), new Date().getTime(), mIsGeneratedQuiz, mCategoryId);
            sendBroadcast(endQuizEvent);
        }
    }

    @Override
    protected void showEndQuiz() {
        // Same ad decision as refreshUI, but without reloading the quiz, so the end screen stays
        // until the runnable fires.
        super.showEndQuiz();
        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            displayWaintingAdsAndScheduleStartQuiz();
        } else if (!mQuizConfiguration.isReadOnly() && mHasConnectivity && (null != entityAds) && (entityAds.getEngine().isTimeToDisplayNewInterstitial(this))) {
            startInterstitialLoading(entityAds.getEngine(), entityAds);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click routed here opens in-app billing.
        HillaryAkaBillManager.showInAppBilling(this);
    }

    @Override
    protected InstructionsFragment getAndAddInstructionsFragment() {
        FragmentManager fm = getSupportFragmentManager();

        String fragTAG = GAKInstructionsFragment.class.getSimpleName();
        // Lookup by tag means a recreated activity reuses the existing fragment instead of adding
        // a second one into additionnalContent.
        Fragment fragment = fm.findFragmentByTag(fragTAG);
        if (fragment == null) {
            fragment = GAKInstructionsFragment.instantiate(this, GAKInstructionsFragment.class.getCanonicalName());
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.additionnalContent, fragment, fragTAG).commit();
        }
        return (InstructionsFragment) fragment;
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Keeps the footer in step with the page the user swiped to.
        updateInfoPanel(position);
    }

    @Override
    protected void displayQuiz() {
        super.displayQuiz();
        updateInfoPanel(mViewPager.getCurrentItem());
    }

    /**
     * Question pages show the quiz name and a 1-based question label, so position 0 shows question
     * 1. On the end page the fragment is cast to GenericAKQuizEndFragment: with no next quiz name
     * or a generated quiz the panel and button are hidden; otherwise the next quiz name is shown
     * and the button turns into Next. The progress bar is updated in every case.
     */
    protected void updateInfoPanel(int position) {
        if (null != mQuiz) {
            Fragment fragment = mAdapter.getFragment(position);
            if (!(fragment instanceof QuizEndFragment)) {

                infoPanelContainer.setVisibility(View.VISIBLE);
                setInfoPanelTitle(mQuiz.getName(), getString(R.string.question_default_title, position + 1));

            } else {
                final GenericAKQuizEndFragment endFragment = ((GenericAKQuizEndFragment) fragment);
                final String nextQuizName = endFragment.getNextQuizName();

                if (TextUtils.isEmpty(nextQuizName) || endFragment.isGeneratedQuiz()) {
                    infoPanelContainer.setVisibility(View.GONE);
                    ((StatefulButton) quizButton).hide();
                } else {
                    infoPanelContainer.setVisibility(View.VISIBLE);
                    setInfoPanelTitle(getString(R.string.next_quiz), nextQuizName);

                    ((StatefulButton) quizButton).setState(GAK_ButtonState.Next);
                    // The listener is replaced each time the end page is shown, and it acts only
                    // while the button is still in the Next state.
                    quizButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (((StatefulButton) quizButton).getCurrentState()) {
                                case Next:
                                    endFragment.displayNextQuiz();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            }
        }

        updateProgressQuiz();
    }

    protected void setInfoPanelTitle(String title, String subtitle) {
        // The else belongs to the subtitle check: without a subtitle view, the title goes to the
        // activity title too.
        if (null != infoPanelTitle) infoPanelTitle.setText(title);
        if (null != infoPanelSubTitle) infoPanelSubTitle.setText(subtitle);
            else setTitle(title);
    }

    private void updateProgressQuiz() {

        if (mQuiz != null) {
            // Integer percent of questions passed: with 3 of 12 questions done this gives 25, and
            // with 12 of 12 it gives 100.
            int progress = mQuiz.getCurrentQuestionIndex() * 100 / mQuiz.getNbQuestion();

            if (animation != null) animation.cancel();

            animation = ObjectAnimator.ofInt(infoPanelProgress, "progress", progress);
            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();

            // Below 100 a right margin from resources keeps space beside the bar; at 100 the
            // margin is removed so the full bar spans the width.
            if (progress < 100) {
                progressLP.setMargins(0, progressLP.topMargin,
                        getResources().getDimensionPixelSize(R.dimen.quiz_infoPanelProgress_paddingRight), progressLP.bottomMargin);
            } else {
                progressLP.setMargins(0, progressLP.topMargin, 0, progressLP.bottomMargin);
            }
            infoPanelProgress.setLayoutParams(progressLP);

            // The drawable is tinted with the theme accent on each update.
            infoPanelProgress.getProgressDrawable().setColorFilter(GAKConfigurator.GAK_CONFIGURATOR.getThemeColors().getColorAccent(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Public entry to refresh the footer; it does nothing before bindView has set the pager.
     */
    public void invalidateDescriptionQuiz() {
        if (mViewPager != null)
            updateInfoPanel(mViewPager.getCurrentItem());
    }

    @Override
    protected Fragment getAndAddLoadMediaFragment() {
        // The fragment is found by class-name tag so it is not added twice, and
        // commitAllowingStateLoss lets the add go through even after state has been saved.
        String tag = MediaSingleQuizDownloaderFragment.class.getName();

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = MediaSingleQuizDownloaderFragment.newInstance(mQuizId, mIsGeneratedQuiz);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.additionnalContent, fragment, tag)
                    .commitAllowingStateLoss();
        }
        return fragment;
    }

    @Override
    public void onDownloadFinished() {

        // Once media are ready the loader fragment is hidden and the flag set, then instructions
        // are shown if a category explanation exists, otherwise the UI is refreshed.
        hideLoadMediaFragment();
        assetsAlreadyDownloaded = true;
        if(mIsCategoryExplanationAvailable) {
            displayInstructions();
        } else {
            dispatchRefreshUI();
        }
    }

    public boolean isQuizEnded(){
        // True once the answering index reaches the question count: with 10 questions, index 10
        // means ended and index 9 does not; false while no quiz is loaded.
        return (mQuiz != null) && (mCurrentAnsweringQuestionIndex >= mQuiz.getQuestions().size());
    }
}
