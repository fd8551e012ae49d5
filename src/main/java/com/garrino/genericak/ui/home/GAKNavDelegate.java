/*
 * Declares the navigation behaviour GAKHomeNavigator hands off: layout, selected item, titles,
 * back handling, up arrow and lifecycle state.
 */
package com.garrino.genericak.ui.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

public interface GAKNavDelegate {

    /**
     * Sentinel for getSelectedItemId when no item is selected; getPagerTag checks for it before
     * looking the item up in the config.
     */
    int NO_CHECKED_ITEM = -1;

    int getLayoutId();

    int getSelectedItemId();

    CharSequence getTitleFromCurrentHomeAccessPoint();

    void initAfterSetContent();

    void setHomeAsUp(boolean enable);

    boolean isHomeItemSelected();

    void loadFirstFragment(Bundle savedInstanceState);

    void showHomeFragment();

    boolean onBackPressed();

    void clickOnDrawerItemByItemId(int itemId);

    void onPostCreate(Bundle savedInstanceState);

    void onConfigurationChanged(Configuration newConfig);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstance(Bundle outState);

    boolean onOptionsItemSelected(MenuItem item);
}
