/*
 * A no-op engine: both create methods return false and every load, lifecycle and display method
 * does nothing. Callers can run the normal ad flow with no ad SDK behind it, and needAdsLoader
 * reports that no loader is needed.
 */
package com.garrino.gak.entities.ads.internal.engines;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.entities.ads.ConfigAds;
import com.garrino.gak.entities.ads.internal.AdsEngine;
import com.garrino.genericak.utils.AdMobInterstitialHelper;

public class NoAdEngine extends AdsEngine<View, View> {

    protected AdMobInterstitialHelper mAdsMobHelper = null;

    @Override
    protected boolean createInterstitialAds(Activity activity, ConfigAds configAds) {
        return false;
    }

    @Override
    protected boolean createBannerAds(ViewGroup adViewContainer, ConfigAds configAds) {
        return false;
    }

    @Override
    protected void loadInterstitialAd() {

    }

    @Override
    protected void loadBannerAd() {

    }

    @Override
    protected void resume() {

    }

    @Override
    protected void pause() {

    }

    @Override
    protected void destroyBanner() {

    }

    @Override
    protected void destroyInterstitial() {

    }

    @Override
    public void displayWaitingIntertitialAd() {

    }

    /**
     * Returning false tells callers that this engine needs no ads loader.
     */
    @Override
    public boolean needAdsLoader() {
        return false;
    }

}
