/*
 * Builds the home screen and relays the activity's callbacks to a GAKHomeNavigator that it creates
 * in onCreate. onCreate runs in a fixed order: theme, then super, then the navigator, then the
 * layout it picks, then the background, and finally navigator init. mIsHomeAsUpEnabled is set by
 * buildActionBarContent and setHomeIconNavigationEnable, and read by onOptionsItemSelected. The
 * public methods at the end let other code drive page navigation through the same navigator.
 */
package com.garrino.genericak.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.cyvivik.feedget.rating.KTRating;
import com.cyvivik.feedget.rating.models.KtRateConfig;
import com.cyvivik.feedget.rating.renderer.DialogFragmentCommentRatingRenderer;
import com.cyvivik.feedget.rating.ui.GenericRatingDialogFragment;
import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.entities.rating.EntityRate;
import com.garrino.gak.entities.rating.RateConfig;
import com.garrino.gak.entities.rating.config.DataConfig;
import com.garrino.gak.libEntities.map.ui.home.pages.internal.phonecall.CallDelegate;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.fragments.dialogs.BadCommentRatingDialogFragment;
import com.garrino.genericak.ui.home.GAKHomeNavigator;
import com.garrino.genericak.utils.FullscreenFragment;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.ui.GenericActivity;

/**
 * Home screen. The layout (with or without drawer), the pages and the back stack are handled by
 * GAKHomeNavigator; this activity forwards its lifecycle, back and menu events to it.
 */
public class GAKHomeActivity extends GenericActivity {

    /**
     * This is null until onCreate runs, and every forwarding method below dereferences it without
     * a check.
     */
    private GAKHomeNavigator mHomeNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        GAKActivityHelper.initContestTypeTheme(this);
        super.onCreate(savedInstanceState);

        // The navigator must exist before setContentView, because it picks the layout id. The
        // background lookup needs the inflated layout, so it comes after setContentView, and init
        // runs last so it finds the views.
        mHomeNavigator = new GAKHomeNavigator(this);
        setContentView(mHomeNavigator.getHomeLayoutId());
        GAKActivityHelper.setBackgroundImage(findViewById(R.id.rootView));

        mHomeNavigator.init(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on the first start, so coming back from another
        // screen also counts as a use.
        checkNeedRating();
    }

    /**
     * Counts a use for the rating prompt of the contest's rate entity (every delayPopin uses). A
     * rating under MIN_TO_RATE opens the comment dialog, which mails the comment.
     */
    private void checkNeedRating() {
        EntityRate entityRate = GAKConfigurator.GAK_CONFIGURATOR.getEntityConfigured(EntityRate.class);
        // When there is no rate entity or the user has opted out, nothing is counted and no dialog
        // can appear.
        if (entityRate == null || PrefUtils.Global.isUserNeverWantRated()) {
            return;
        }
        // The cast assumes that the rate entity's config is a RateConfig.
        DataConfig dataConfig = ((RateConfig) entityRate.getConfig()).getDataConfig();
        KtRateConfig rateConfig = new KtRateConfig(dataConfig.getDialogTitle(), dataConfig.getBgHeaderColor(), dataConfig.getHeaderResId());
        KTRating.getInstance(getApplicationContext(), dataConfig.getDelayPopin(), rateConfig)
                .checkNeedRating(new DialogFragmentCommentRatingRenderer(rateConfig, this,
                        new DialogFragmentCommentRatingRenderer.DialogFragmentCommentRatingEventListener() {
                            @Override
                            public void onNotNowClicked() {
                                // This only increments the later counter kept in PrefUtils.
                                PrefUtils.Global.incrementCurrentLaterRate();
                            }

                            @Override
                            public void onRateClicked(int value) {
                                // A value at or above MIN_TO_RATE does nothing here. A value of
                                // MIN_TO_RATE minus one opens the comment dialog with that value
                                // under KEY_RATE_VALUE.
                                if (value < GenericRatingDialogFragment.MIN_TO_RATE) {
                                    Bundle args = new Bundle();
                                    args.putInt(BadCommentRatingDialogFragment.KEY_RATE_VALUE, value);
                                    BadCommentRatingDialogFragment comment = new BadCommentRatingDialogFragment();
                                    comment.setArguments(args);
                                    comment.show(getSupportFragmentManager(), BadCommentRatingDialogFragment.TAG);
                                }
                            }
                        }));
    }

    @Override
    protected void buildActionBarContent() {
        // The home screen starts without an up arrow. The field is stored because
        // onOptionsItemSelected reads it to decide whether the home item acts as back.
        mIsHomeAsUpEnabled = false;
        GAKActivityHelper.initToolbar(this, mToolbar, mIsHomeAsUpEnabled);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHomeNavigator.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mHomeNavigator.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The navigator writes its own state into outState before super saves the activity's
        // state.
        mHomeNavigator.onSaveInstance(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The navigator restores after super, so the state restored by super is already back in
        // place when it reads its entries.
        mHomeNavigator.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // False once no pushed screen is left: the up arrow goes away with the last one.
        if (!mHomeNavigator.onBackPressed()) {
            mHomeNavigator.checkUpArrow();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The navigator gets the first chance at every menu item, and an item it consumes stops
        // here.
        if (mHomeNavigator.onOptionsItemSelected(item)) {
            return true;
        }
        // The home item is always consumed, even when up is disabled, so it never reaches super.
        if (item.getItemId() == android.R.id.home) {
            if (mIsHomeAsUpEnabled) {
                onBackPressed();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchases and calls started from the home pages come back here.
        if (!HillaryAkaBillManager.handleResult(requestCode, resultCode, data)
                && !CallDelegate.handleResult(requestCode)) {
            // Super only sees results whose request code neither the billing manager nor
            // CallDelegate claims.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setHomeIconNavigationEnable(boolean enable) {
        // This keeps the field in step with the arrow on screen; otherwise tapping home would
        // either not go back or go back with no arrow shown.
        mIsHomeAsUpEnabled = enable;
        getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
    }

    public void updateElevationAppBar() {
        mHomeNavigator.updateElevationAppBar();
    }

    public void showFragment(Class<? extends Fragment> fragmentClass, Bundle args, boolean keepInBackStack) {
        // With keepInBackStack true, the page can be left through onBackPressed; that behaviour
        // comes from the navigator.
        mHomeNavigator.showFragment(fragmentClass, args, keepInBackStack);
    }

    public void addFullscreenFragment(Fragment invoker, Class<? extends Fragment> fragmentClass, Bundle args) {
        mHomeNavigator.addFullscreenFragment(invoker, fragmentClass, args);
    }

    public FullscreenFragment getFullscreenFragment(Class fragmentClass) {
        return mHomeNavigator.getFullscreenFragment(fragmentClass);
    }

    public void popAllFullscreenFragments() {
        mHomeNavigator.popAllFullscreenFragments();
    }
}
