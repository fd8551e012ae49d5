/*
 * Connects the Google Mobile Ads SDK to the AdsEngine base. The create methods build an
 * interstitial and a banner from ids in the config's DFP section. The load methods send plain
 * AdRequests, and the lifecycle methods forward to the banner view. The banner is held only
 * through a weak reference, so every use reads it again and skips it if it has been collected.
 * Interstitial events come back from AdMobInterstitialHelper, with this engine as its listener,
 * and are relayed to the listener in interstitialEngineListenerRef. Create methods must run before
 * load methods, because loads do nothing while the helper or the banner reference is null.
 */
package com.garrino.gak.entities.ads.internal.engines;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.entities.ads.ConfigAds;
import com.garrino.gak.entities.ads.internal.AdsEngine;
import com.garrino.genericak.utils.AdMobInterstitialHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;

public class AdMobEngine extends AdsEngine<InterstitialAd, AdView> implements AdMobInterstitialHelper.AdMobInterstitialHelperListener {

    protected AdMobInterstitialHelper mAdsMobHelper = null;

    @Override
    protected boolean createInterstitialAds(Activity activity, ConfigAds configAds) {
        // A null or empty id (TextUtils.isEmpty covers both) returns false and leaves
        // mInterstitialLayout and mAdsMobHelper unset.
        String idInterstitial = configAds.getDataConfig().getDfpConfig().getIdInterstitial();
        if (!TextUtils.isEmpty(idInterstitial)) {
            mInterstitialLayout = new InterstitialAd(activity);
            mInterstitialLayout.setAdUnitId(idInterstitial);
            // The helper gets this engine as its listener, so its ready and finished events arrive
            // in onInterstitialAdReady and onAdFinishDisplayed below.
            mAdsMobHelper = new AdMobInterstitialHelper(mInterstitialLayout, activity, getInterstitialDurationInMillis(), this);
            return true;
        }
        return false;
    }

    @Override
    protected boolean createBannerAds(ViewGroup adViewContainer, ConfigAds configAds) {
        String bannerId = configAds.getDataConfig().getDfpConfig().getIdBanner();
        if (!TextUtils.isEmpty(bannerId)) {
            AdView adView = initAdMobBannerView(adViewContainer, bannerId);
            // Only a weak reference is kept, and the container holds the strong one after addView.
            // If the container releases it, the banner may be collected and later calls skip it.
            bannerAdViewRef = new WeakReference<>(adView);
            return true;
        }
        return false;
    }

    private AdView initAdMobBannerView(ViewGroup adViewContainer, String bannerId) {
        Context context = adViewContainer.getContext();
        AdView adsView = new AdView(context);
        adsView.setAdUnitId(bannerId);
        // SMART_BANNER with match_parent width and wrap_content height lets the SDK size the
        // banner to the available width.
        adsView.setAdSize(AdSize.SMART_BANNER);
        ViewGroup.LayoutParams adsViewLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adViewContainer.addView(adsView, adsViewLp);
        return adsView;
    }

    @Override
    protected void loadInterstitialAd() {
        // Does nothing until createInterstitialAds has succeeded, since both fields are set only
        // there.
        if (mAdsMobHelper != null && mInterstitialLayout != null) {
            AdRequest.Builder adMobBuilder = initAdMobBuilder();
            mAdsMobHelper.onResume();
            mInterstitialLayout.loadAd(adMobBuilder.build());
        }
    }

    /**
     * Each call returns a fresh builder with no targeting, so every banner and interstitial load
     * sends a default request.
     */
    private AdRequest.Builder initAdMobBuilder() {
        return new AdRequest.Builder();
    }

    @Override
    protected void loadBannerAd() {
        if (bannerAdViewRef != null) {
            AdRequest.Builder adMobBuilder = initAdMobBuilder();
            final AdView adView = bannerAdViewRef.get();
            if (adView != null) {
                // The listener is set before loadAd so the load result drives visibility: VISIBLE
                // on success, GONE on failure, so a failed banner leaves no empty space.
                adView.setAdListener(new AdListener(){
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The weak reference is read again because the callback may arrive after
                        // the view has been collected.
                        AdView adView = bannerAdViewRef.get();
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        AdView adView = bannerAdViewRef.get();
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                });
                adView.loadAd(adMobBuilder.build());
            }
        }
    }

    @Override
    protected void resume() {
        if (bannerAdViewRef != null) {
            AdView adView = bannerAdViewRef.get();
            if (adView != null) {
                adView.resume();
            }
        }
    }

    @Override
    public void pause() {
        if (bannerAdViewRef != null) {
            AdView adView = bannerAdViewRef.get();
            if (adView != null) {
                adView.pause();
            }
        }
    }

    @Override
    protected void destroyBanner() {
        if (bannerAdViewRef != null) {
            AdView adView = bannerAdViewRef.get();
            if (adView != null) {
                adView.destroy();
            }
        }
    }

    @Override
    protected void destroyInterstitial() {
    }

    @Override
    public void displayWaitingIntertitialAd() {
        // Ignored when no interstitial was created; otherwise the helper is asked to show the
        // interstitial once it is ready.
        if (mAdsMobHelper != null) {
            mAdsMobHelper.displayInterstitialWhenReady();
        }
    }

    @Override
    public void onInterstitialAdReady(AdMobInterstitialHelper interstitial) {
        // The listener is weak and optional, and events are dropped when it is unset or has been
        // collected.
        if (interstitialEngineListenerRef != null && interstitialEngineListenerRef.get() != null) {
            interstitialEngineListenerRef.get().onInterstitialAdReady();
        }
    }

    @Override
    public void onAdFinishDisplayed(AdMobInterstitialHelper interstitial) {
        if (interstitialEngineListenerRef != null && interstitialEngineListenerRef.get() != null) {
            interstitialEngineListenerRef.get().onInterstitialFinishDisplayed();
        }
    }

}
