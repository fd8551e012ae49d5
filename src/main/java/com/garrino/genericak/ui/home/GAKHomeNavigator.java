/*
 * Drives navigation for the home activity through two helpers. One is a navigation delegate,
 * chosen once at construction from the home config (drawer or no drawer). The other is a fragment
 * delegate that swaps fragments in R.id.fragmentContainer. Lifecycle calls are forwarded to them,
 * and a back press goes to the navigation delegate, then the fragment delegate, then a fallback.
 * The toolbar title comes from the top fragment, else the fragment tagged with the selected item,
 * else the current navigation item.
 */
package com.garrino.genericak.ui.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.home.NavigationItem;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.FullscreenFragment;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.garrino.genericak.utils.GAKNavDrawerDelegate;

public class GAKHomeNavigator implements NavigatorActivity {

    // DATA
    private final GAKHomeActivity gakHomeActivity;
    private GAKFragmentDelegate fragmentDelegate;
    protected GAKNavDelegate navDelegate;


    /**
     * The drawer choice is read once here, so a later config change does not switch delegates. The
     * fragment delegate is built first, and both delegates receive this navigator.
     */
    public GAKHomeNavigator(GAKHomeActivity context) {
        gakHomeActivity = context;
        fragmentDelegate = buildFragmentDelegate();
        if (GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().needDrawer()) {
            navDelegate = new GAKNavDrawerDelegate(context, this);
        } else {
            navDelegate = new GAKNavWithoutDrawer(context, this);
        }
    }

    public int getHomeLayoutId() {
        return navDelegate.getLayoutId();
    }

    /**
     * initAfterSetContent runs before loadFirstFragment, so the delegate's setup is done before
     * the first fragment is loaded; savedInstanceState is passed through unchanged.
     */
    public void init(Bundle savedInstanceState) {
        navDelegate.initAfterSetContent();
        navDelegate.loadFirstFragment(savedInstanceState);
    }

    @NonNull
    private GAKFragmentDelegate buildFragmentDelegate() {
        // The ToolbarUpdater callback lets the fragment delegate trigger updateToolbar on this
        // navigator.
        return new GAKFragmentDelegate(gakHomeActivity, this, R.id.fragmentContainer,
                R.id.rootView, new GAKFragmentDelegate.ToolbarUpdater() {
            @Override
            public void onUpdate() {
                updateToolbar();
            }
        });
    }

    /**
     * Hides the up arrow when the back stack is empty
     */
    public void checkUpArrow() {
        // Only ever turns the arrow off; turning it on is left to callers of setHomeAsUp.
        if (gakHomeActivity.getSupportFragmentManager().getBackStackEntryCount() == 0)
            setHomeAsUp(false);
    }

    @Override
    public void setHomeAsUp(boolean enable) {
        navDelegate.setHomeAsUp(enable);
    }

    /**
     * Returns whether the press was consumed. If the navigation delegate handles it, the result is
     * true at once. Otherwise, if the fragment delegate also declines, the activity finishes when
     * the home item is selected, or the home fragment is shown when another item is selected. On
     * every path past the navigation delegate, the returned value is finally whether a top
     * fragment is still visible, replacing the fragment delegate's own answer.
     */
    public boolean onBackPressed() {
        boolean canBehandled = navDelegate.onBackPressed();
        if (!canBehandled) {
            canBehandled = fragmentDelegate.onBackPressed();
            if (!canBehandled) {
                if (navDelegate.isHomeItemSelected())
                    gakHomeActivity.finish();
                else navDelegate.showHomeFragment();
            }
            canBehandled = fragmentDelegate.hasTopFragmentVisible();
        } else {
            canBehandled = true;
        }
        return canBehandled;
    }

    public void onPostCreate(Bundle savedInstanceState) {
        navDelegate.onPostCreate(savedInstanceState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        navDelegate.onConfigurationChanged(newConfig);
    }

    /**
     * Navigation state is restored first, then fragment state, and only then is the toolbar
     * refreshed, so its title reflects both.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        navDelegate.onRestoreInstanceState(savedInstanceState);
        fragmentDelegate.onRestoreInstanceState();
        updateToolbar();
    }

    public void onSaveInstance(Bundle outState) {
        navDelegate.onSaveInstance(outState);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return navDelegate.onOptionsItemSelected(item);
    }

    public void onOptionItemSelectedById(int itemId) {
        navDelegate.clickOnDrawerItemByItemId(itemId);
    }

    public void refreshUIPremium() {
    }


    ////////////////////////////////////////
    // FRAGMENT DELEGATE
    ////////////////////////////////////////

    public void showFragment(Class<? extends Fragment> clazz, Bundle bundle, boolean keepInBackStack) {
        fragmentDelegate.showFragment(clazz, bundle, keepInBackStack);
    }

    public void addFullscreenFragment(Fragment invoker, Class<? extends Fragment> clazz, Bundle bundle) {
        fragmentDelegate.addFullscreenFragment(invoker, clazz, bundle);
    }

    public FullscreenFragment getFullscreenFragment(Class clazz) {
        return fragmentDelegate.getFullscreenFragment(clazz);
    }

    public void popAllFullscreenFragments() {
        fragmentDelegate.popAllFullscreenFragments();
    }

    ////////////////////////////////////////////
    // TOOLBAR
    ////////////////////////////////////////////

    private void updateToolbarTitle() {
        CharSequence title;
        // A visible top fragment takes priority for the title; otherwise the title comes straight
        // from the navigation item.
        if (fragmentDelegate.hasTopFragmentVisible())
            title = getTitleFromTopFragment();
        else
            title = getTitleFromNavigationItem();
        gakHomeActivity.setTitle(title);
    }

    public void updateElevationAppBar() {
        fragmentDelegate.updateElevationAppBar();
    }

    /**
     * Reached from the fragment delegate through the ToolbarUpdater, and after state restore.
     */
    public void updateToolbar() {
        updateToolbarTitle();
        updateElevationAppBar();
    }

    private CharSequence getTitleFromNavigationItem() {
        return navDelegate.getTitleFromCurrentHomeAccessPoint();
    }

    /**
     * Falls back in two steps when the top fragment gives a null title: first the fragment found
     * with the pager tag, then the navigation item. The result is still null if every source
     * returns null, as GAKNavWithoutDrawer does for the navigation item.
     */
    private CharSequence getTitleFromTopFragment() {
        CharSequence title = fragmentDelegate.getTitleFromTopFragment();
        if (title == null) {
            title = getTitleFromSelectedFragment();
        }
        return title;
    }

    private CharSequence getTitleFromSelectedFragment() {
        CharSequence title = fragmentDelegate.getTitleFromSelectedFragment(getPagerTag());
        if (title == null) {
            title = getTitleFromNavigationItem();
        }
        return title;
    }

    /**
     * The tag is the selected navigation item's id as a decimal string, so id 3 gives "3". The
     * config must hold an item for the selected id, because it is dereferenced without a null
     * check. With no selected item (no drawer), NO_CHECKED_ITEM gives "-1", which tags no fragment.
     */
    private String getPagerTag() {
        if (navDelegate.getSelectedItemId() == GAKNavDelegate.NO_CHECKED_ITEM)
            return String.valueOf(GAKNavDelegate.NO_CHECKED_ITEM);
        NavigationItem navigationItem = GAKConfigurator.GAK_CONFIGURATOR.getHomeConfig().getNavigationItemById(navDelegate.getSelectedItemId());
        return String.valueOf(navigationItem.getId());
    }

}
