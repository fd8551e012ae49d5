package com.garrino.genericak.ui.activities;

import android.app.Activity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garrino.gak.GAKConfigurator;
import com.garrino.genericak.utils.PrefUtils;

/**
 * Common set up of the GAK screens: contest theme, home background and toolbar.
 */
public class GAKActivityHelper {

    /**
     * Applies the theme of the current contest node. Must be called before super.onCreate, so
     * that the views are inflated with it.
     */
    public static void initContestTypeTheme(Activity activity) {
        activity.setTheme(PrefUtils.Global.getCurrentContestNode().getThemeId());
    }

    /**
     * Sets the configured home background on the view. Without a configured background, or
     * without a view, nothing changes.
     */
    public static void setBackgroundImage(View view) {
        int backgroundResId = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getHomeBackgroundResId();
        if (view != null && backgroundResId != 0) {
            view.setBackgroundResource(backgroundResId);
        }
    }

    public static void initToolbar(AppCompatActivity activity, Toolbar toolbar, boolean homeAsUp) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /**
     * Same as initToolbar, without the title: the screen shows its own title view.
     */
    public static void initEmptyToolbar(AppCompatActivity activity, Toolbar toolbar, boolean homeAsUp) {
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
        actionBar.setDisplayShowTitleEnabled(false);
    }
}
