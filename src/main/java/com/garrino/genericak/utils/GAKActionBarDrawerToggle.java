package com.garrino.genericak.utils;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garrino.genericak.R;

/**
 * Drawer toggle bound to the activity's toolbar (R.id.toolbar). Opening the drawer once records
 * that the user has learned it, so it is no longer opened at launch.
 */
public class GAKActionBarDrawerToggle extends ActionBarDrawerToggle {

    public GAKActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout) {
        super(activity, drawerLayout, (Toolbar) activity.findViewById(R.id.toolbar),
                R.string.drawer_open, R.string.drawer_close);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        PrefUtils.Global.setUserHasLearnedDrawer(true);
    }
}
