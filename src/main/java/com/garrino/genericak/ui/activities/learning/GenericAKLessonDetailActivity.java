/*
 * Shows the lessons of one category, optionally filtered to one level, as a swipeable pager fed by
 * a cursor loader, with a collapsible app bar holding a video pager above it. Lifecycle callbacks
 * drive the rest: onStart restarts the lesson loader, starts listening for connectivity and may
 * start an interstitial ad, showing a loading view in place of the lesson pager. onStop undoes the
 * registrations and destroys the loader. The current lesson id and the ad flags survive rotation
 * through the saved instance state. When the loader finishes, the pager jumps to the saved lesson.
 * Fragments shown through the fragment delegate, and updates to the video list, decide whether the
 * app bar expands and whether the linked-quiz button is visible.
 */
package com.garrino.genericak.ui.activities.learning;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.ads.EntityAds;
import com.garrino.gak.entities.ads.internal.AdsEngine;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.R;
import com.garrino.genericak.listeners.AppBarStateChangeListener;
import com.garrino.genericak.loaders.LessonByLevelOrderByQuizListCursorLoader;
import com.garrino.genericak.model.YoutubeData;
import com.garrino.genericak.receivers.NetworkChangeReceiver;
import com.garrino.genericak.ui.activities.GAKActivityHelper;
import com.garrino.genericak.ui.adapters.GenericAKLessonPagerCursorAdapter;
import com.garrino.genericak.ui.adapters.YoutubePagerAdapter;
import com.garrino.genericak.ui.fragments.YoutubePageFragment;
import com.garrino.genericak.ui.home.NavigatorActivity;
import com.garrino.genericak.ui.widgets.AdViewAnimation;
import com.garrino.genericak.ui.widgets.GAKCoordinatorLayout;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.garrino.genericak.utils.GamificationDisplayManager;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.loaders.LessonListCursorLoader;
import com.cyvivik.feedget.learning.ui.LessonDetailActivity;
import com.cyvivik.feedget.learning.ui.LessonDetailFragment;
import com.cyvivik.feedget.learning.utils.Utils;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Acts as its own loader, interstitial, connectivity, click and page-change listener, so each of
 * those callbacks below runs on this instance.
 */
public class GenericAKLessonDetailActivity extends LessonDetailActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdsEngine.InterstitialAdsEngineListener, NetworkChangeReceiver.OnNetworkChangeListener, View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = GenericAKLessonDetailActivity.class.getSimpleName();

    /**
     * Optional start extra; when it is absent mLevelId becomes -1 and onCreateLoader loads every
     * lesson of the category instead of one level.
     */
    public static final String EXTRA_LEVEL_ID = "com.cyvivik.feedget.learning.EXTRA_LEVEL_ID";
    /**
     * Identifies the lesson list loader in the loader callbacks; it is started in refeshUI and
     * destroyed in onStop.
     */
    protected static final int LOADER_LESSON_LIST_ID = 102028032;
    /**
     * Milliseconds that the ads loading view stays up after an interstitial has finished or when a
     * restored loading view is shown again.
     */
    protected static final long DELAY_TIME = 2000;

    private static final String STATE_CURRENT_LESSON_ID = "com.garrino.genericak.STATE_CURRENT_LESSON_ID";
    private static final String STATE_ADS_LOADING_DISPLAYED = "com.garrino.genericak.STATE_ADS_LOADING_DISPLAYED";
    private static final String STATE_ADS_READY = "com.garrino.genericak.STATE_ADS_READY";
    private static final String STATE_ADS_ALREADY_DISPLAYED = "STATE_ADS_ALREADY_DISPLAYED";
    private static final String STATE_ORIENTATION_DEGREE = "com.garrino.genericak.STATE_ORIENTATION_DEGREE";

    protected ViewPager mPager;
    protected GenericAKLessonPagerCursorAdapter mAdapter;

    protected Handler mHandler = new Handler();
    protected LinearLayout mAdsLoadingLayout;
    protected Button mAdsButtonStore;
    protected View mAdView;

    protected boolean mHasConnectivity = false;
    protected NetworkChangeReceiver mNetworkChangeReceiver;

    /**
     * Posted through mHandler by displayWaintingAdsAndScheduleHide so the loading view goes away
     * on the main thread after DELAY_TIME.
     */
    protected Runnable mHideRunnable = new Runnable() {
        @Override
        public void run() {
            hideAdsLoadingView();
        }
    };
    /**
     * Set before an interstitial starts loading, so later onStart calls in the same activity,
     * including after rotation, do not request another one.
     */
    private boolean adsAlreadyDisplayed;
    protected int mLevelId;

    protected GamificationDisplayManager mGamificationDisplayManager = GamificationDisplayManager.getInstance();

    private CollapsingToolbarLayout collapsingToolbarLayout;
    private FloatingActionButton fabLinkedQuiz;
    private ViewPager youtubeViewPager;
    private YoutubePagerAdapter youtubePagerAdapter;
    private CirclePageIndicator circlePageIndicator;
    private AppBarLayout appBarLayout;
    private TextView toolbarTitle;
    private GAKCoordinatorLayout coordinatorLayout;
    private GAKFragmentDelegate fragmentDelegate;
    /**
     * Passed to the coordinator layout each time the toolbar is expanded or collapsed, so a change
     * only takes effect on the next expand or collapse.
     */
    private boolean coordinatorScroll = false;

    @Override
    protected LessonDetailFragment getAndAddFragment() {
        // Returns no fragment, so the base class adds no single lesson fragment; lessons are shown
        // as pages of mAdapter instead.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        GAKActivityHelper.initContestTypeTheme(this);

        // The factory has to be installed before super.onCreate, because the layout the views
        // below are found in is inflated there.
        if (Build.VERSION.SDK_INT >= 19) {
            getLayoutInflater().setFactory(this);
        }

        super.onCreate(savedInstance);

        mNetworkChangeReceiver = ((GenericAKApplication) getApplication()).getNetworkChangeReceiver();

        mAdsLoadingLayout = (LinearLayout) findViewById(R.id.ads_loading);
        mAdsButtonStore = (Button) findViewById(R.id.ads_button_store);
        youtubeViewPager = (ViewPager) findViewById(R.id.youtube_pager);
        circlePageIndicator = (CirclePageIndicator) findViewById(R.id.youtube_pager_indicator);
        setMarginRightPageIndicator();

        mPager = (ViewPager) findViewById(R.id.pager);
        mAdapter = buildAdapter();
        // Depends on mCategoryId already being set by the time super.onCreate returns.
        mAdapter.setCategoryId(mCategoryId);
        mPager.setAdapter(mAdapter);
        mPager.addOnPageChangeListener(this);

        fabLinkedQuiz = (FloatingActionButton) findViewById(R.id.linked_quiz_bt);

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (entityAds != null) {
            FrameLayout adViewContainer = (FrameLayout) findViewById(R.id.adViewContainer);

            entityAds.getEngine().initAndLoadBannerAds(adViewContainer, entityAds.getConfig());
            // The banner view is taken to be the container's first child once the engine has
            // filled it; an empty container gives null.
            mAdView = adViewContainer.getChildAt(0);
        }

        if (mAdsButtonStore != null) {
            mAdsButtonStore.setOnClickListener(this);
        }

        if (savedInstance != null) {
            boolean adsLoadingDispalyed = savedInstance.getBoolean(STATE_ADS_LOADING_DISPLAYED, false);
            // Falls back to -1 when no lesson id was saved, which matches no row, so
            // onLoadFinished then opens the first lesson.
            mLessonId = savedInstance.getInt(STATE_CURRENT_LESSON_ID, -1);

            adsAlreadyDisplayed = savedInstance.getBoolean(STATE_ADS_ALREADY_DISPLAYED);

            // A loading view visible at save time is shown again here, and onStart then schedules
            // its hide instead of requesting a new ad.
            if (adsLoadingDispalyed) {
                    showAdsLoadingView();
            }
        }

        // Setup fragment delegate
        fragmentDelegate = new GAKFragmentDelegate(this, new NavigatorActivity() {
            @Override
            public void setHomeAsUp(boolean showUp) {

            }
        }, R.id.fragmentContainer, new GAKFragmentDelegate.ToolbarUpdater() {
            @Override
            public void onUpdate() {
                setupToolbarAndFab();
            }
        });
    }

    @Override
    protected void initArgsWithStartIntent() {
        super.initArgsWithStartIntent();

        // A start intent without a data Uri is rejected with an IllegalArgumentException.
        Intent startIntent = getIntent();
        if (startIntent != null) {
            Uri lessonUri = startIntent.getData();
            if (lessonUri == null) {
                throw new IllegalArgumentException("Uri missing");
            }

            mLevelId = startIntent.getIntExtra(EXTRA_LEVEL_ID, -1);
        }
    }

    /**
     * Factory for the lesson pager adapter, called once from onCreate.
     */
    protected GenericAKLessonPagerCursorAdapter buildAdapter() {
        return new GenericAKLessonPagerCursorAdapter(getSupportFragmentManager());
    }

    @Override
    public void onBackPressed() {
        YoutubePageFragment youtubeFragment = getCurrentFragmentFromYoutubePager();
        // A fullscreen video is left first; only otherwise does back reach the base class.
        if (youtubeFragment != null && youtubeFragment.isFullscreen()) {
            youtubeFragment.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void buildActionBarContent() {
        // Setup toolbar
        GAKActivityHelper.initEmptyToolbar(this, mToolbar, true);
        coordinatorLayout = (GAKCoordinatorLayout) findViewById(R.id.coordinatorLayout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(GAKConfigurator.GAK_CONFIGURATOR.getInformationSheet().getName());
        // The app bar starts collapsed; setYoutubePagerAdapter expands it once videos exist.
        appBarLayout.setExpanded(false);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int verticalOffset) {
                // Every state disables the collapsing title; the video pager is only removed from
                // layout when the bar is fully collapsed.
                if (state == State.EXPANDED) {
                    collapsingToolbarLayout.setTitleEnabled(false);
                    youtubeViewPager.setVisibility(View.VISIBLE);
                } else if (state == State.COLLAPSED) {
                    collapsingToolbarLayout.setTitleEnabled(false);
                    youtubeViewPager.setVisibility(View.GONE);
                } else if (state == State.IDLE) {
                    collapsingToolbarLayout.setTitleEnabled(false);
                    youtubeViewPager.setVisibility(View.VISIBLE);
                }
                // The title fades out while the video pager fades in. With more than one video, the
                // indicator shows at full alpha above 80, at half alpha above 50, and is hidden
                // otherwise. With one video or none it stays hidden.
                float percentageAlpha = percentageVisible/100;
                toolbarTitle.setAlpha(1f - (2*percentageAlpha));
                youtubeViewPager.setAlpha(2*percentageAlpha);
                if (youtubePagerAdapter == null || youtubePagerAdapter.getCount() <= 1) {
                    circlePageIndicator.setVisibility(View.GONE);
                } else if (percentageVisible>80) {
                    circlePageIndicator.setAlpha(percentageAlpha);
                    circlePageIndicator.setVisibility(View.VISIBLE);
                } else if (percentageVisible>50) {
                    circlePageIndicator.setAlpha(percentageAlpha/2);
                    circlePageIndicator.setVisibility(View.VISIBLE);
                } else {
                    circlePageIndicator.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarting the loader here is paired with destroying it in onStop, so each return to the
        // screen reloads the lesson list.
        refeshUI();

        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();
        // The listener and the receiver registered here are both removed in onStop;
        // unregisterReceiver throws if the two calls ever get out of step.
        mNetworkChangeReceiver.registerOnNetworkChangeListener(this);

        registerReceiver(
                mNetworkChangeReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Read again after registering so mHasConnectivity reflects the state once the receiver is
        // active.
        mHasConnectivity = mNetworkChangeReceiver.getConnectivityState();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        if (entityAds != null) {
            if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
                //When retrieve UI after rotation => instanceState restored ads have not been displayed.
                displayWaintingAdsAndScheduleHide();
            } else if (entityAds.getEngine().isTimeToDisplayNewInterstitial(GenericAKLessonDetailActivity.this)
                    && mHasConnectivity && !adsAlreadyDisplayed) {
                // The flag is set before loading starts, so onStart after the ad or after rotation
                // does not start a second request.
                adsAlreadyDisplayed = true;

                startInterstitialLoading(entityAds);
            }
        }

        // Check trophy won
        mGamificationDisplayManager.register(this);
        // Registration here is undone by unregister in onStop, keeping trophy display tied to the
        // visible period.
        GamificationDisplayManager.showNotAnnouncedTrophy(this);
    }

    /**
     * Restarting rather than initialising discards any earlier cursor and runs onCreateLoader
     * again with the current category and level.
     */
    protected void refeshUI() {
        // Start learning cursor loader
        Utils.restartLoader(this, LOADER_LESSON_LIST_ID, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (entityAds != null) {
            // Banner resume and pause mirror onResume and onPause; the banner is released only in
            // onDestroy.
            entityAds.getEngine().resumeBanner();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (entityAds != null) {
            entityAds.getEngine().pauseBanner();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        mNetworkChangeReceiver.unregisterOnNetworkChangeListener(this);
        unregisterReceiver(mNetworkChangeReceiver);

        // Clean trophy
        mGamificationDisplayManager.unregister(this);

        // The lesson on screen is kept before the loader is destroyed, so it can still be saved.
        Cursor cursor = mAdapter.getCursor();
        if (cursor != null && cursor.moveToPosition(mPager.getCurrentItem())) {
            mLessonId = cursor.getInt(0);
        }

        // After this the adapter keeps its cursor only until onLoaderReset swaps in null; onStart
        // rebuilds it through refeshUI.
        Utils.destroyLoader(this, LOADER_LESSON_LIST_ID);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (entityAds != null) {
            entityAds.getEngine().releaseBanner();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Records whether the loading view was up so onCreate can show it again and onStart can
        // schedule its hide.
        outState.putBoolean(STATE_ADS_LOADING_DISPLAYED, mAdsLoadingLayout.getVisibility() == View.VISIBLE);

        Cursor cursor = mAdapter.getCursor();

        if (cursor != null) {
            cursor.moveToPosition(mPager.getCurrentItem());

            // Reads the id from the first column of the row at the pager's current page, so the
            // same lesson is reselected after restore.
            mLessonId = cursor.getInt(0);
        }
        outState.putInt(STATE_CURRENT_LESSON_ID, mLessonId);

        // This flag is saved whether or not a cursor exists, so the restore at onCreate keeps it.
        outState.putBoolean(STATE_ADS_ALREADY_DISPLAYED, adsAlreadyDisplayed);

        super.onSaveInstanceState(outState);
    }

    /*
     * Ads
     */

    @Override
    public void onInterstitialAdReady() {
        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);

        if (entityAds != null) {
            // Shows the ad that was loading and stores the display time in global preferences.
            entityAds.getEngine().displayWaitingIntertitialAd();
            PrefUtils.Global.setDateAdsDisplayed();
        }
    }

    @Override
    public void onInterstitialFinishDisplayed() {
        // In slow connection (load spinner is displayed) or post delayed
        if (mAdsLoadingLayout.getVisibility() == View.VISIBLE) {
            // Only hides after a delay when the loading view is still up; otherwise there is
            // nothing to hide.
            displayWaintingAdsAndScheduleHide();

            PrefUtils.Global.setDateAdsDisplayed();
        }
    }

    protected void trackCurrentPage(String title) {
        // Titles are only tracked while the lesson pager is on screen, so nothing is tracked while
        // the ads loading view has replaced it.
        if (title != null && preventFromTriggerRestoreInstance_HACK()) {
            String trackedView = getString(R.string.appTrackingViewCourseRuleName, title);
            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(trackedView);
        }
    }

    /**
     * Tracking only happens while the lesson pager is shown.
     */
    private boolean preventFromTriggerRestoreInstance_HACK() {
        // The pager is GONE while the ads loading view is up, so isShown is false then.
        return mPager.isShown();
    }

    /*
     * Ads
     */

    protected void startInterstitialLoading(EntityAds entityAds) {
        // The loading view is shown before the request starts, so the lesson pager is hidden while
        // the ad loads.
        showAdsLoadingView();

        entityAds.getEngine().initAndLoadInterstitialAds(this, this, entityAds.getConfig());
    }

    protected void displayWaintingAdsAndScheduleHide() {
        // Removing first leaves at most one pending hide, so each call restarts the DELAY_TIME
        // countdown.
        mHandler.removeCallbacks(mHideRunnable);
        mHandler.postDelayed(mHideRunnable, DELAY_TIME);
    }

    protected void showAdsLoadingView() {
        EntityAds entityAds = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityAds.class);
        // Nothing is shown unless ads are configured and the engine reports that a loader screen
        // is needed.
        if (entityAds != null && entityAds.getEngine().needAdsLoader()) {
            AdsEngine.doIfNeedAds(new Callable<Void>() {
                @Override
                public Void call() throws Exception {// Manage Analytics
                    GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(R.string.appTrackingViewPigScreenCourse);

                    // Hides the lesson pager and shows the loading layout in its place;
                    // hideAdsLoadingView reverses both.
                    mPager.setVisibility(View.GONE);
                    mAdsLoadingLayout.setVisibility(View.VISIBLE);

                    AdViewAnimation.startAdAnimation(mAdsLoadingLayout);

                    return null;
                }
            });
        }
    }

    protected void hideAdsLoadingView() {
        // The guard makes repeated hides a no-op once the pager is already visible.
        if (mPager.getVisibility() != View.VISIBLE) {
            mPager.setVisibility(View.VISIBLE);
            mAdsLoadingLayout.setVisibility(View.GONE);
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

    /**
     * @return Whether the user has internet access
     */
    public boolean getConnectivityState() {
        // Tracks the receiver's callbacks since onStart; it is not refreshed while the activity is
        // stopped.
        return mHasConnectivity;
    }


    /*
     * Actionbar
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Home is reported as handled even when up navigation is disabled, so the base
                // class never sees it.
                if (mIsHomeAsUpEnabled) {
                    onBackPressed();
                }
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /*
     * Loaders
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Loader<Cursor> loader = null;
        switch (id) {
            case LOADER_LESSON_LIST_ID:
                // -1 means no level extra was given, so every lesson of the category is loaded;
                // otherwise only the given level, using the quiz-ordered loader.
                if (mLevelId==-1) {
                    loader = new LessonListCursorLoader(this, mCategoryId);
                } else {
                    loader = new LessonByLevelOrderByQuizListCursorLoader(this, mCategoryId, mLevelId);
                }
                break;
        }

        // Any other id yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case LOADER_LESSON_LIST_ID:
                // The adapter takes the new cursor before it is scanned, so the pager already
                // holds the new pages when setCurrentItem runs.
                mAdapter.swapCursor(cursor);

                if (cursor != null && cursor.getCount() > 0) {
                    int pos = 0;
                    cursor.moveToFirst();

                    // Finds the row whose first column equals mLessonId; with ids 5, 8, 12 and
                    // mLessonId 8, pos becomes 1, and with no match it stays 0. If ids repeat, the
                    // last match wins.
                    do {
                        if (cursor.getInt(0) == mLessonId) {
                            pos = cursor.getPosition();
                        }
                    } while (cursor.moveToNext());

                    // Jumping without animation avoids scrolling through every page between the
                    // first and the saved one.
                    mPager.setCurrentItem(pos, false);

                } else {
                    // A null or empty cursor leaves the lesson pager empty.
                    Log.w(TAG, "No lesson to show for category " + mCategoryId);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        switch (loader.getId()) {
            case LOADER_LESSON_LIST_ID:
                // Drops the adapter's cursor before the loader closes it.
                mAdapter.swapCursor(null);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the store button on the ads loading view registers this listener, so any click here
        // opens in-app billing.
        HillaryAkaBillManager.showInAppBilling(this);
    }

    public void setYoutubePagerAdapter(List<YoutubeData> youtubeDataList) {
        // A null list leaves the video pager as it is.
        if (youtubeDataList!=null) {
            if (youtubePagerAdapter!=null) {
                // An existing adapter is refreshed instead of replaced, so the pager keeps the
                // same adapter object.
                youtubePagerAdapter.setYoutubePlaylist(youtubeDataList);// refresh
            } else {
                youtubePagerAdapter = new YoutubePagerAdapter(getSupportFragmentManager(), youtubeDataList);
                youtubeViewPager.setAdapter(youtubePagerAdapter);
            }
            // A fragment on top of the lessons decides toolbar and button state; otherwise the bar
            // expands only when there are videos.
            if (fragmentDelegate.hasTopFragmentVisible()) {
                setupToolbarAndFab();
            } else {
                resetToolbarForYoutube();
            }
            // The indicator is attached only for two or more videos; with one it is hidden,
            // matching the alpha rules in the offset listener.
            if (youtubeDataList.size()>1) {
                circlePageIndicator.setViewPager(youtubeViewPager);
            } else {
                circlePageIndicator.setVisibility(View.GONE);
            }
        }
    }

    public void setCoordinatorScroll(boolean enableScroll) {
        coordinatorScroll = enableScroll;
        // Reapplies expand or collapse so the new scroll flag reaches the coordinator layout
        // immediately.
        resetToolbarForYoutube();
    }

    private void resetToolbarForYoutube() {
        // With no adapter or an empty one the bar collapses; any video expands it, animated in
        // both cases.
        if (youtubePagerAdapter==null || youtubePagerAdapter.getCount()==0) {
            collapseToolbar();
        } else {
            expandToolbar();
        }
    }

    private void setupToolbarAndFab() {
        // A fullscreen fragment gets the whole screen: bar collapsed and linked-quiz button
        // hidden; otherwise the bar follows the video list and the button returns.
        if (fragmentDelegate.hasFullscreenFragmentVisible()){
            collapseToolbar();
            hideFab();
        } else {
            resetToolbarForYoutube();
            showFab();
        }
    }

    private void collapseToolbar() {
        appBarLayout.setExpanded(false, true);
        coordinatorLayout.setAllowToScroll(coordinatorScroll);
    }

    private void expandToolbar() {
        appBarLayout.setExpanded(true, true);
        coordinatorLayout.setAllowToScroll(coordinatorScroll);
    }

    private YoutubePageFragment getCurrentFragmentFromYoutubePager(){
        try {
            if (youtubePagerAdapter != null) {
                // Asks the adapter for the item at the video pager's current page; an index
                // exception is logged and null is returned.
                return (YoutubePageFragment) youtubePagerAdapter.instantiateItem(youtubeViewPager, youtubeViewPager.getCurrentItem());
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return null;
    }

    private int getThemeDefaultActionBarSize() {
        int actionBarDefaultSize = 147;
        int[] attribute = new int[] { android.R.attr.actionBarSize };
        // Resolves the theme's action bar height in pixels, keeping the initial value when the
        // attribute cannot be resolved; the array must be recycled after use.
        TypedArray array = getTheme().obtainStyledAttributes(attribute);
        actionBarDefaultSize = (int) array.getDimension(0, actionBarDefaultSize);
        array.recycle();
        return actionBarDefaultSize;
    }

    private void setMarginRightPageIndicator() {
        // The margin is the action bar height plus the padding dimension, for example a 168 px bar
        // and a 24 px padding give a 192 px right margin.
        int rightMargin = getThemeDefaultActionBarSize() + getResources().getDimensionPixelSize(R.dimen.youtube_pager_indicator_padding_right);
        // The cast requires the indicator to sit directly inside a Toolbar; any other parent
        // throws ClassCastException.
        Toolbar.LayoutParams p = (Toolbar.LayoutParams) circlePageIndicator.getLayoutParams();
        p.setMargins(0, 0, rightMargin, 0);
        circlePageIndicator.setLayoutParams(p);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // This listener is only added to the lesson pager, so each time a lesson swipe settles,
        // the video pager returns to its first video without animation.
        if (state==ViewPager.SCROLL_STATE_SETTLING) {
            youtubeViewPager.setCurrentItem(0, false);
        }
    }

    public void showFragment(Class<? extends Fragment> fragmentClass, Bundle args, boolean isBackFragment) {
        // Toolbar and button state follow through the delegate's ToolbarUpdater, which calls
        // setupToolbarAndFab.
        fragmentDelegate.showFragment(fragmentClass, args, isBackFragment);
    }

    public void setFabOnClick(View.OnClickListener listener) {
        fabLinkedQuiz.setOnClickListener(listener);
    }

    public void showFab() {
        // The null check covers calls that arrive before onCreate has found the button; the
        // isShown check skips a show that would change nothing.
        if (fabLinkedQuiz!=null && !fabLinkedQuiz.isShown()) {
            fabLinkedQuiz.show();
        }
    }

    public void hideFab() {
        if (fabLinkedQuiz!=null && fabLinkedQuiz.isShown()) {
            fabLinkedQuiz.hide();
        }
    }
}
