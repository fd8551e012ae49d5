/*
 * Sets up a toolbar as an activity's support action bar, with a title and a close icon, and hides
 * the soft keyboard. Tapping the toolbar's navigation icon runs back navigation first and then
 * hides the keyboard, so the two helpers are used together.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.garrino.genericak.R;

public class BottomSheetFragmentUtils {

    public static final String POINT_OF_INTEREST_ID = "POINT_OF_INTEREST_ID";

    // Menu items
    public static final int ENABLE_ITEM_MENU_ALPHA = 255;
    /**
     * Alpha values on the 0 to 255 scale: 255 is fully opaque, while 40 leaves an item at about 16
     * percent opacity.
     */
    public static final int DISABLE_ITEM_MENU_ALPHA = 40;

    /**
     * The activity must be an AppCompatActivity, since both casts fail otherwise. The title and
     * icon are applied only when setSupportActionBar has produced an action bar.
     */
    public static void initActionBar(final Activity activity, Toolbar toolbar, @StringRes int titleId) {
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
                hideKeyboard(activity);
            }
        });
        if (actionBar != null) {
            actionBar.setTitle(titleId);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_action_close);
        }
    }

    public static void hideKeyboard(Activity activity) {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
