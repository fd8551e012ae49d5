/*
 * Inflates views through a cached ContextThemeWrapper that carries a chosen style, and switches
 * that style by detaching and reattaching a fragment so it inflates its views again. switchTheme()
 * only stores the new theme id; the next inflate() applies it to the wrapper. getContext() returns
 * null until inflate() has run once.
 */
package com.garrino.api.cyvivikAuth.ui.bottomSheetComponents;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StyleRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThemeSwitcher {

    //fields
    private ContextThemeWrapper themeWrapper;
    private int themeRes;
    private boolean switching;

    public ThemeSwitcher(@StyleRes int theme) {
        this.themeRes = theme;
    }

    /**
     * The wrapper is built from the first context seen and reused afterwards; later calls only
     * reset its theme to themeRes.
     */
    private void ensureWrapper(Context context) {
        //ensure our themed inflation
        if (themeWrapper == null) {
            //cache the wrapper
            themeWrapper = new ContextThemeWrapper(context, themeRes);
        } else {
            themeWrapper.setTheme(themeRes);
        }
    }

    public View inflate(LayoutInflater inflater,
                        @LayoutRes int layoutRes,
                        ViewGroup container,
                        boolean attachToRoot) {
        ensureWrapper(inflater.getContext());
        View view = inflater.cloneInContext(themeWrapper).inflate(layoutRes, container, attachToRoot);
        return view;
    }

    /**
     * commitNow() runs the detach and attach before it returns, so the fragment rebuilds its views
     * with themeRes already set. isSwitching() is true only during that call.
     */
    public void switchTheme(Fragment fragment, @StyleRes int theme, FragmentManager fragmentManager) {
        //change the theme to the new one
        themeRes = theme;
        switching = true;
        //detach/attach it to use the new theme in fragment
        fragmentManager.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out)
                .detach(fragment)
                .attach(fragment)
                .commitNow();
        switching = false;
    }

    public Context getContext() {
        return themeWrapper;
    }

    public int getTheme() {
        return themeRes;
    }

    public boolean isSwitching() {
        return switching;
    }
}
