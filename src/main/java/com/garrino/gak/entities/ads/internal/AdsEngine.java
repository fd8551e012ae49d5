package com.garrino.gak.entities.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.garrino.api.DigiApi;
import com.garrino.gak.entities.ads.ConfigAds;
import com.garrino.gak.entities.ads.internal.engines.AdMobEngine;
import com.garrino.gak.entities.ads.internal.engines.NoAdEngine;
import com.garrino.gak.entities.ads.internal.engines.SmartAdEngine;
import com.garrino.genericak.utils.PrefUtils;
import com.garrino.oss.authentication.ConnectionListener;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Callable;

import rx.Subscriber;

/**
 * Base for provider-specific ad engines; the banner view of type BL is held weakly.
 */
public abstract class AdsEngine<IL, BL> {

    private static final String TAG = AdsEngine.class.getName();
    /**
     * 60000 ms, so at least one minute must pass between two interstitials.
     */
    private static final int ELAPSED_TIME_BETWEEN_INTERSTITIALS = 60000;
    private static final int INTERSTITIAL_DISPLAY_DURATION = 3000;

    protected WeakReference<BL> bannerAdViewRef = null;
    protected WeakReference<InterstitialAdsEngineListener> interstitialEngineListenerRef = null;
    protected IL mInterstitialLayout;
    /**
     * Registered while a banner exists: on a connection change a non-subscriber gets the banner
     * loaded and resumed, and a subscriber gets it paused.
     */
    private ConnectionListener connectionUpdater = new ConnectionListener() {
        @Override
        public void onConnectionChanged(final boolean connected) {
            AdsEngine.doForAds(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loadBannerAd();
                    resume();
                    return null;
                }
            }, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    pause();
                    return null;
                }
            });
        }
    };

    public static AdsEngine buildAdsEngine(ConfigAds config) {
        // DFP wins when both sections exist; a missing config or no section gives an engine that
        // shows no ads.
        if (config != null && config.getDataConfig().hasDfpConfig()) {
            return new AdMobEngine();
        } else if (config != null && config.getDataConfig().hasSmartConfig()) {
            return new SmartAdEngine();
        } else {
            return new NoAdEngine();
        }
    }

    public static void doIfNeedAds(final Callable<Void> whatToDoNotSubscribed) {
        doForAds(whatToDoNotSubscribed, null);
    }

    /**
     * whatToDoNotSubscribed runs when disconnected, not subscribed, or when the subscription check
     * fails. whatToDoSubscribed runs only for a confirmed subscriber and may be null. When
     * connected, either callback runs once the check emits, and exceptions they throw are
     * swallowed.
     */
    public static void doForAds(final Callable<Void> whatToDoNotSubscribed, final Callable<Void> whatToDoSubscribed) {
        if (DigiApi.RxAuth.isConnected()) {
            DigiApi.RxAuth.isSubscribed()
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                whatToDoNotSubscribed.call();
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onNext(Boolean isSubscribed) {
                            try {
                                if (!isSubscribed) {
                                    whatToDoNotSubscribed.call();
                                } else if (whatToDoSubscribed != null) {
                                    whatToDoSubscribed.call();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
        } else {
            try {
                whatToDoNotSubscribed.call();
            } catch (Exception ignored) {
            }
        }
    }

    public boolean isTimeToDisplayNewInterstitial(Context applicationContext) {
        final long lastDisplay = PrefUtils.Global.getDateAdsDisplayed();
        // Example: a last display 30000 ms ago gives false, and one 60001 ms ago gives true.
        return (new Date().getTime() - lastDisplay) > ELAPSED_TIME_BETWEEN_INTERSTITIALS;
    }

    public void initAndLoadInterstitialAds(final Activity context, final InterstitialAdsEngineListener listener, final ConfigAds configAds) {
        // Drops any previous interstitial first; destroyInterstitial runs only if a listener was
        // set earlier.
        destroy(AdsEngineType.INTERSTITIAL);
        doIfNeedAds(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (createInterstitialAds(context, configAds)) {
                    // The listener is replaced only when it differs, and it is held weakly so the
                    // caller can be collected.
                    if (interstitialEngineListenerRef == null || interstitialEngineListenerRef.get() != listener)
                        interstitialEngineListenerRef = new WeakReference<InterstitialAdsEngineListener>(listener);
                    loadInterstitialAd();
                } else {
                    listener.onInterstitialFinishDisplayed();
                }
                return null;
            }
        });
    }

    public void initAndLoadBannerAds(final ViewGroup adsLayout, final ConfigAds configAds) {
        destroy(AdsEngineType.BANNER);
        // The connection listener is registered only after banner creation succeeds; releaseBanner
        // unregisters it.
        if (createBannerAds(adsLayout, configAds)) {
            DigiApi.RxAuth.registerConnectionListener(connectionUpdater);
            doIfNeedAds(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    loadBannerAd();
                    return null;
                }
            });
        }
    }

    public void releaseBanner() {
        // Unregisters first, so a connection change cannot reload the banner being destroyed.
        DigiApi.RxAuth.unregisterConnectionListener(connectionUpdater);
        destroy(AdsEngineType.BANNER);
    }

    protected int getInterstitialDurationInMillis() {
        return INTERSTITIAL_DISPLAY_DURATION;
    }

    public void resumeBanner() {
        doIfNeedAds(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                resume();
                return null;
            }
        });
    }

    public void pauseBanner() {
        doIfNeedAds(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                pause();
                return null;
            }
        });
    }

    private void destroy(AdsEngineType bannerAds) {

        // Banner teardown is unconditional, while interstitial teardown needs a listener set by an
        // earlier load.
        if (bannerAds == AdsEngineType.BANNER)
            destroyBanner();
        else if (bannerAds == AdsEngineType.INTERSTITIAL && interstitialEngineListenerRef != null)
            destroyInterstitial();
    }

    public boolean needAdsLoader() {
        return true;
    }

    protected abstract void destroyBanner();

    protected abstract boolean createBannerAds(ViewGroup adsLayout, ConfigAds configAds);

    protected abstract void loadBannerAd();

    protected abstract void resume();

    protected abstract void pause();

    protected abstract void loadInterstitialAd();

    protected abstract void destroyInterstitial();

    protected abstract boolean createInterstitialAds(Activity context, ConfigAds configAds);

    public enum AdsEngineType {
        INTERSTITIAL, BANNER
    }

    public interface InterstitialAdsEngineListener {
        void onInterstitialAdReady();

        void onInterstitialFinishDisplayed();
    }

    public abstract void displayWaitingIntertitialAd();
}
