/*
 * Android application base class that sets up the quiz app's engines and services at startup and
 * hands them to the rest of the app. onCreate stores the instance and gives the configurator its
 * context. It then runs the base class startup, followed by the network receiver, analytics
 * wrappers, HTTP debug flag, gamification engine, per-launch preference counters, optional
 * OneSignal push and the Facebook SDK. The engine getters are synchronized and create each engine
 * lazily in fields inherited from the base class, so all callers share one instance. The analytics
 * methods pass straight through to the Google Analytics wrapper that initStats builds.
 */
package com.garrino.genericak;

import android.annotation.TargetApi;
import android.text.TextUtils;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.ScreenFlow;
import com.garrino.genericak.learningQuizConfiguration.GAKQuizViewEngine;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.services.GAKQuizService;
import com.garrino.genericak.stats.AdWordWrapper;
import com.garrino.genericak.stats.GoogleAnalyticsWrapper;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizSummaryDetailActivity;
import com.garrino.genericak.ui.activities.learning.GenericAKQuizSummaryOverviewActivity;
import com.garrino.genericak.utils.OneSignalUtils;
import com.garrino.genericak.utils.PrefUtils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.cyvivik.feedget.learning.KTLearningApplication;
import com.cyvivik.feedget.learning.LearningProgressEngine;
import com.cyvivik.feedget.learning.MediaDownloadEngine;
import com.cyvivik.feedget.learning.QuizGeneratorEngine;
import com.cyvivik.feedget.learning.QuizMarkEngine;
import com.cyvivik.feedget.learning.QuizViewEngine;
import com.cyvivik.feedget.networkclient.GenericHttpClient;
import com.onesignal.OneSignal;

public abstract class GenericAKApplication extends KTLearningApplication implements GAKConfigurator.InitializationListener, FacebookSdk.InitializeCallback {

    private static final String TAG = GenericAKApplication.class.getSimpleName();

    private NetworkChangeReceiver mNetworkChangeReceiver;

    protected GenericAKGamificationEngine mGamificationEngine;

    private GoogleAnalyticsWrapper googleAnalyticsWrapper;
    private AdWordWrapper adWordWrapper;

    /**
     * Returns the instance stored at the start of onCreate, cast to this type.
     */
    public static GenericAKApplication getInstance() {
        return ((GenericAKApplication) sAppInstance);
    }

    @Override
    public void onCreate() {
        // The instance and the configurator's context are set before super.onCreate, so both are
        // already in place while the base class's startup code runs.
        sAppInstance = this;

        GAKConfigurator.GAK_CONFIGURATOR.provideAppContext(this);

        super.onCreate();

        this.mNetworkChangeReceiver = new NetworkChangeReceiver();

        // The analyticsTrack methods use the wrapper created here, so they only work after this
        // step has run.
        initStats();

        initDebugMode();

        // Going through the lazy getter creates the engine with this application as its context,
        // unless the field is already set.
        mGamificationEngine = getGamificationEngine();

        // The quiz-in-a-row counter is cleared on every process start, so a streak only covers
        // quizzes finished within one run of the app.
        PrefUtils.Global.resetNbQuizInARow();

        incrementAppLaunch();

        if(OneSignalUtils.isEnable(this)) {
            initOneSignalPushNotification();
        }

        // Completion is reported to this object's onInitialized.
        FacebookSdk.sdkInitialize(getApplicationContext(), this);
    }

    private void incrementAppLaunch() {
        PrefUtils.Global.incrementCurrentAppLaunchNumber();
    }

    @Override
    public synchronized GenericAKUserEngine getUserEngine() {
        if (mUserEngine == null) {
            mUserEngine = new GenericAKUserEngine();
        }
        ((GenericAKUserEngine) mUserEngine).setCurrentUser(this);
        return (GenericAKUserEngine) mUserEngine;
    }

    @Override
    public ScreenFlow getScreenFlow() {
        return new ScreenFlow();
    }

    protected void initStats() {
        googleAnalyticsWrapper = new GoogleAnalyticsWrapper(this);
        adWordWrapper = new AdWordWrapper();
    }

    /**
     * Turns HTTP client debug mode off; because the method is protected, a subclass can override
     * it and onCreate will call that version.
     */
    @TargetApi(9)
    protected void initDebugMode() {
        GenericHttpClient.setDebugMode(false);
    }

    @Override
    public void onInitialized() {
    }

    /**
     * mActivityCount is kept by the base class; any count above zero counts as being in front.
     */
    public boolean isApplicationOnFront() {
        return mActivityCount > 0;
    }

    public NetworkChangeReceiver getNetworkChangeReceiver() {
        return this.mNetworkChangeReceiver;
    }

    public void pingFacebook() {
        final String appId = getString(R.string.garrinoSSOFacebookAppId);

        // Nothing is logged when the Facebook app id resource is empty or the SDK has not finished
        // initializing, so an early call does nothing.
        if (!TextUtils.isEmpty(appId) && FacebookSdk.isInitialized()) {
            AppEventsLogger.activateApp(this, appId);
        }
    }

    @Override
    public synchronized MediaDownloadEngine getMediaDownloadEngine() {
        if (mMediaDownloadEngine == null) {
            mMediaDownloadEngine = new GenericAKMediaDownloadEngine();
        }
        return mMediaDownloadEngine;
    }

    public void analyticsTrackView(int viewResId) {
        googleAnalyticsWrapper.trackView(viewResId);
    }

    public void analyticsTrackView(String view) {
        googleAnalyticsWrapper.trackView(view);
    }

    public void analyticsTrackAction(int actionResId, String value) {
        googleAnalyticsWrapper.trackAction(actionResId, value);
    }

    public void analyticsTrackAction(String view, String value) {
        googleAnalyticsWrapper.trackAction(view, value);
    }

    public void analyticsTrackEvent(String category, String action, String label, Long value) {
        googleAnalyticsWrapper.trackEvent(category, action, label, value);
    }

    public AdWordWrapper getAdWordWrapper() {
        return adWordWrapper;
    }

    @Override
    public Class<?> getQuizSummaryDetailActivityClass() {
        return GenericAKQuizSummaryDetailActivity.class;
    }

    @Override
    public Class<?> getQuizSummaryOverviewActivityClass() {
        return GenericAKQuizSummaryOverviewActivity.class;
    }

    @Override
    public synchronized LearningProgressEngine getLearningProgressEngine() {
        if (mLearningProgressEngine == null) {
            mLearningProgressEngine = new GenericAKLearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    @Override
    public synchronized QuizViewEngine getQuizViewEngine() {
        if (mQuizViewEngine == null) {
            mQuizViewEngine = new GAKQuizViewEngine();
        }
        return mQuizViewEngine;
    }

    /**
     * onCreate also calls this, so the engine normally exists before any other caller gets here.
     */
    public synchronized GenericAKGamificationEngine getGamificationEngine() {
        if (mGamificationEngine == null)
        {
            mGamificationEngine = new GenericAKGamificationEngine(this);
        }
        return mGamificationEngine;
    }

    @Override
    public synchronized QuizGeneratorEngine getQuizGeneratorEngine() {
        if (mQuizGeneratorEngine == null) {
            mQuizGeneratorEngine = new GAKQuizGeneratorEngine();
        }
        ((GAKQuizGeneratorEngine) mQuizGeneratorEngine).setContext(this);
        return mQuizGeneratorEngine;
    }

    @Override
    public Class<?> getQuizServiceClass() {
        return GAKQuizService.class;
    }

    @Override
    public synchronized QuizMarkEngine getQuizMarkEngine() {
        if (mQuizMarkEngine == null) {
            mQuizMarkEngine = new GAKQuizMarkEngine();
        }
        return mQuizMarkEngine;
    }

    /**
     * Starts OneSignal with default settings; onCreate calls this only when
     * OneSignalUtils.isEnable returns true for this context.
     */
    protected void initOneSignalPushNotification() {
        OneSignal.startInit(this)
                .init();
    }
}
