package com.garrino.gak.ui.home.pages;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.garrino.gak.ui.utils.ToolbarUtils;
import com.garrino.genericak.utils.GAKFragmentDelegate;

/**
 * Base for home pages. By default a page has no custom app bar and does not consume back presses.
 */
public abstract class PageFragment extends Fragment implements GAKFragmentDelegate.BackListener {

    public boolean hasCustomAppBar() {
        return false;
    }

    /**
     * Activé ou désactive l'élévation de l'ActionBar pour cette page
     *
     * @param value True pour activé l'élévation, false pour la faire disparaitre
     */
    public void enableElevationActionBar(boolean value) {
        // The cast requires the host activity to be an AppCompatActivity. Any other host throws
        // ClassCastException.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ToolbarUtils.toggleElevation(getContext(), actionBar, value);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false reports the back press as not handled by this page.
        return false;
    }
}
