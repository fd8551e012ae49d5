/*
 * Describes one tab: a title, the fragment class to build and that fragment's arguments, all fixed
 * at construction. Subclasses supply the action to run when the tab is selected.
 */
package com.garrino.genericak.ui.tabbedContent;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class GAKTabWithFragment {

    private final String title;
    private final Class<? extends Fragment> fragmentClass;
    private final Bundle args;

    public GAKTabWithFragment(String title, Class<? extends Fragment> fragmentClass, Bundle args) {
        this.title = title;
        this.fragmentClass = fragmentClass;
        this.args = args;
    }

    public String getTitle() {
        return title;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public Bundle getArguments() {
        return args;
    }

    /**
     * Called by the pager adapter when this tab's position is reported as selected.
     */
    public abstract void triggerSelection();
}
