/*
 * Fills the navigation role when the home config needs no drawer: it reports no selected item and
 * no title, and consumes no back press or menu item. Its one active behaviour is passing the
 * up-arrow flag to the activity.
 */
package com.garrino.genericak.ui.home;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;

public class GAKNavWithoutDrawer implements GAKNavDelegate {

    private GAKHomeActivity activity;

    /**
     * homeNavigator is not stored; only the activity is kept.
     */
    public GAKNavWithoutDrawer(GAKHomeActivity activity, GAKHomeNavigator homeNavigator) {
        this.activity = activity;
    }

    @Override
    public void initAfterSetContent() {
    }

    @Override
    public void loadFirstFragment(Bundle savedInstanceState) {
    }

    @Override
    public boolean onBackPressed() {
        // Returning false sends every back press on to GAKHomeNavigator's fragment delegate.
        return false;
    }

    @Override
    public void onSaveInstance(Bundle outState) {
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void setHomeAsUp(boolean enable) {
        activity.setHomeIconNavigationEnable(enable);
    }

    @Override
    public boolean isHomeItemSelected() {
        // Always false, so when a back press is consumed by nothing else, GAKHomeNavigator calls
        // showHomeFragment rather than finishing the activity.
        return false;
    }

    @Override
    public void showHomeFragment() {
    }

    ////////////////////////////////////
    // TOOLBAR
    ////////////////////////////////////

    @Override
    public CharSequence getTitleFromCurrentHomeAccessPoint() {
        return null;
    }

    @Override
    public void clickOnDrawerItemByItemId(int itemId) {

    }

    @Override
    public int getSelectedItemId() {
        // -1 equals NO_CHECKED_ITEM, so getPagerTag skips the config lookup and yields "-1".
        return -1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_activity_content;
    }
}
