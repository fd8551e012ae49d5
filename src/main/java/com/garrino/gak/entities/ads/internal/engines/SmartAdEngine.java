/*
 * Drives Smart AdServer ads through the AdsEngine base. When the SmartConfig format ids are not
 * -1, the create methods build an interstitial view with a loader and a hidden 50 dp banner. The
 * load methods read the site, page and format ids again from the globally configured EntityAds
 * config, not from the ConfigAds passed at creation. Banner visibility follows the load result and
 * the pause and resume calls. Interstitial load failures and state events of type 2 both reach the
 * listener as a finished display.
 */
package com.garrino.gak.entities.ads.internal.engines;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.ads.ConfigAds;
import com.garrino.gak.entities.ads.EntityAds;
import com.garrino.gak.entities.ads.config.SmartConfig;
import com.garrino.gak.entities.ads.internal.AdsEngine;
import com.smartadserver.android.library.SASBannerView;
import com.smartadserver.android.library.SASInterstitialView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.smartadserver.android.library.ui.SASRotatingImageLoader;

import java.lang.ref.WeakReference;

public class SmartAdEngine extends AdsEngine<SASInterstitialView, SASBannerView> implements SASAdView.OnStateChangeListener {

    @Override
    protected boolean createInterstitialAds(Activity activity, ConfigAds configAds) {
        SmartConfig smartConfig = configAds.getDataConfig().getSmartConfig();
        // A format id of -1 returns false and builds nothing; any other value builds the view.
        if (smartConfig.getIdInterstitialFormat() != -1) {
            mInterstitialLayout = new SASInterstitialView(activity);
            View loader = new SASRotatingImageLoader(activity);
            // An alpha of 85 out of 255 gives the loader a black background that is about one
            // third opaque.
            loader.setBackgroundColor(Color.argb(85, 0, 0, 0));
            mInterstitialLayout.setLoaderView(loader);
            // Registering this engine routes the view's state events to onStateChanged.
            mInterstitialLayout.addStateChangeListener(this);
            // The view stays transparent until adLoadingCompleted switches it to black.
            mInterstitialLayout.setBackgroundColor(Color.TRANSPARENT);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected boolean createBannerAds(ViewGroup adViewContainer, ConfigAds configAds) {
        SmartConfig smartConfig = configAds.getDataConfig().getSmartConfig();
        int bannerFormatId = smartConfig.getIdBannerFormat();
        if (bannerFormatId != -1) {
            Context context = adViewContainer.getContext();
            SASBannerView adView = new SASBannerView(context);
            // Converts 50 dp to pixels for the screen density, truncated by the int cast: at
            // density 2.0 this gives 100 px, and at 1.5 it gives 75 px.
            int dpHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
            adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpHeight));
            adViewContainer.addView(adView);
            // Hidden until a load succeeds, so an unfilled banner takes no space.
            adView.setVisibility(View.GONE);
            bannerAdViewRef = new WeakReference<>(adView);
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void loadInterstitialAd() {
        if (mInterstitialLayout != null) {
            // Ids are read from the configured EntityAds entity at load time; the cast assumes
            // that entity's config is a ConfigAds.
            SmartConfig smartConfig = ((ConfigAds) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class).getConfig()).getDataConfig().getSmartConfig();
            mInterstitialLayout.loadAd(smartConfig.getIdSite(), smartConfig.getIdPage(), smartConfig.getIdInterstitialFormat(), true, "", new SASAdView.AdResponseHandler() {
                @Override
                public void adLoadingCompleted(SASAdElement sasAdElement) {
                    // The colour change goes through executeOnUIThread, so the view is touched on
                    // the UI thread whatever thread the handler runs on.
                    mInterstitialLayout.executeOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialLayout.setBackgroundColor(Color.BLACK);
                        }
                    });
                }

                @Override
                public void adLoadingFailed(Exception e) {
                    // A failed load is reported through onInterstitialFinishDisplayed, the same
                    // callback used when display ends, so the listener gets no separate failure
                    // event.
                    if (interstitialEngineListenerRef != null && interstitialEngineListenerRef.get() != null) {
                        interstitialEngineListenerRef.get().onInterstitialFinishDisplayed();
                    }
                }
            });
        }
    }

    @Override
    protected void loadBannerAd() {
        if (bannerAdViewRef != null) {
            // Held as final so the response handler below can use this same view directly instead
            // of reading the weak reference again.
            final SASBannerView adView = bannerAdViewRef.get();
            if (adView != null) {
                SmartConfig smartConfig = ((ConfigAds) GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class).getConfig()).getDataConfig().getSmartConfig();
                // The format id is the banner one read at load time; success shows the view and
                // failure hides it, both posted to the UI thread.
                adView.loadAd(
                        smartConfig.getIdSite(),
                        smartConfig.getIdPage(),
                        smartConfig.getIdBannerFormat(),
                        true,
                        "",
                        new SASAdView.AdResponseHandler() {
                            @Override
                            public void adLoadingCompleted(SASAdElement sasAdElement) {
                                adView.executeOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }

                            @Override
                            public void adLoadingFailed(Exception e) {
                                adView.executeOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adView.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                );
            }
        }
    }

    @Override
    protected void resume() {
        if (bannerAdViewRef != null) {
            SASBannerView adView = bannerAdViewRef.get();
            if (adView != null) {
                // Here resume and pause only toggle visibility, and resume shows the banner
                // whatever the last load result was.
                adView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void pause() {
        if (bannerAdViewRef != null) {
            SASBannerView adView = bannerAdViewRef.get();
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void destroyBanner() {
        if (bannerAdViewRef != null) {
            SASBannerView adView = bannerAdViewRef.get();
            if (adView != null) {
                // Releases the banner view; the weak reference stays set, so later calls still
                // reach the destroyed view while it is reachable.
                adView.onDestroy();
            }
        }
    }

    @Override
    protected void destroyInterstitial() {
        if (mInterstitialLayout != null) {
            // Releases the interstitial view created in createInterstitialAds, if one was made.
            mInterstitialLayout.onDestroy();
        }
    }

    @Override
    public void displayWaitingIntertitialAd() {
    }

    @Override
    public void onStateChanged(SASAdView.StateChangeEvent stateChangeEvent) {
        // Only event type 2 is acted on and is reported as a finished interstitial display; every
        // other type is ignored.
        switch (stateChangeEvent.getType()) {
            case 2:
                if (interstitialEngineListenerRef != null && interstitialEngineListenerRef.get() != null) {
                    interstitialEngineListenerRef.get().onInterstitialFinishDisplayed();
                }
                break;
            default:
                break;
        }
    }
}
