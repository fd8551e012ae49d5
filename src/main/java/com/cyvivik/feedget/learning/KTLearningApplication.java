package com.cyvivik.feedget.learning;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.cyvivik.feedget.learning.task.QuizService;
import com.cyvivik.feedget.learning.ui.QuizDetailActivity;
import com.cyvivik.feedget.learning.ui.QuizSummaryOverviewActivity;

/**
 * Application base of the learning framework. It holds the engines (created lazily by their
 * getters, which subclasses override to supply their own) and counts the started activities.
 */
public class KTLearningApplication extends Application {

    protected static KTLearningApplication sAppInstance;

    protected UserEngine mUserEngine;
    protected MediaDownloadEngine mMediaDownloadEngine;
    protected LearningProgressEngine mLearningProgressEngine;
    protected QuizViewEngine mQuizViewEngine;
    protected QuizGeneratorEngine mQuizGeneratorEngine;
    protected QuizMarkEngine mQuizMarkEngine;

    /**
     * Number of activities between onStart and onStop, so 0 means the app is in the background.
     */
    protected int mActivityCount;

    public static KTLearningApplication getInstance() {
        return sAppInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sAppInstance = this;

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public synchronized UserEngine getUserEngine() {
        if (mUserEngine == null) {
            mUserEngine = new UserEngine();
        }
        return mUserEngine;
    }

    public synchronized MediaDownloadEngine getMediaDownloadEngine() {
        if (mMediaDownloadEngine == null) {
            mMediaDownloadEngine = new MediaDownloadEngine();
        }
        return mMediaDownloadEngine;
    }

    public synchronized LearningProgressEngine getLearningProgressEngine() {
        if (mLearningProgressEngine == null) {
            mLearningProgressEngine = new LearningProgressEngine();
        }
        return mLearningProgressEngine;
    }

    public synchronized QuizViewEngine getQuizViewEngine() {
        if (mQuizViewEngine == null) {
            mQuizViewEngine = new QuizViewEngine();
        }
        return mQuizViewEngine;
    }

    public synchronized QuizGeneratorEngine getQuizGeneratorEngine() {
        if (mQuizGeneratorEngine == null) {
            mQuizGeneratorEngine = new QuizGeneratorEngine();
        }
        return mQuizGeneratorEngine;
    }

    public synchronized QuizMarkEngine getQuizMarkEngine() {
        if (mQuizMarkEngine == null) {
            mQuizMarkEngine = new QuizMarkEngine();
        }
        return mQuizMarkEngine;
    }

    public Class<?> getQuizServiceClass() {
        return QuizService.class;
    }

    public Class<?> getQuizSummaryOverviewActivityClass() {
        return QuizSummaryOverviewActivity.class;
    }

    /**
     * The read-only quiz detail opened from a summary row.
     */
    public Class<?> getQuizSummaryDetailActivityClass() {
        return QuizDetailActivity.class;
    }
}
