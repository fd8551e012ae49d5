package com.garrino.genericak.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Follows one AdMob interstitial from its load to the end of its display. The listener hears when
 * the ad is ready, and once when it is over: closed, failed to load, or not ready within the given
 * duration after onResume().
 */
public class AdMobInterstitialHelper {

    public interface AdMobInterstitialHelperListener {
        void onInterstitialAdReady(AdMobInterstitialHelper interstitial);

        void onAdFinishDisplayed(AdMobInterstitialHelper interstitial);
    }

    protected final InterstitialAd mInterstitialAd;
    protected final Activity mActivity;
    protected final int mDuration;
    protected final AdMobInterstitialHelperListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mIsFinished = false;
    private boolean mIsDisplayWanted = false;

    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    public AdMobInterstitialHelper(InterstitialAd interstitialAd, Activity activity, int durationMs, AdMobInterstitialHelperListener listener) {
        mInterstitialAd = interstitialAd;
        mActivity = activity;
        mDuration = durationMs;
        mListener = listener;

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad arriving after the wait is over is not used.
                if (!mIsFinished) {
                    mHandler.removeCallbacks(mTimeoutRunnable);
                    if (mIsDisplayWanted) {
                        show();
                    } else {
                        mListener.onInterstitialAdReady(AdMobInterstitialHelper.this);
                    }
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                finish();
            }

            @Override
            public void onAdClosed() {
                finish();
            }
        });
    }

    /**
     * Starts a new wait for the ad: the helper reports the end at most mDuration ms from now
     * unless the ad is ready by then.
     */
    public void onResume() {
        mIsFinished = false;
        mIsDisplayWanted = false;
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.postDelayed(mTimeoutRunnable, mDuration);
    }

    /**
     * Shows the ad now if it is loaded, otherwise as soon as it loads.
     */
    public void displayInterstitialWhenReady() {
        if (mInterstitialAd.isLoaded()) {
            show();
        } else {
            mIsDisplayWanted = true;
        }
    }

    private void show() {
        mIsDisplayWanted = false;
        if (mActivity.isFinishing()) {
            finish();
        } else {
            mInterstitialAd.show();
        }
    }

    private void finish() {
        mHandler.removeCallbacks(mTimeoutRunnable);
        if (!mIsFinished) {
            mIsFinished = true;
            mListener.onAdFinishDisplayed(this);
        }
    }
}
