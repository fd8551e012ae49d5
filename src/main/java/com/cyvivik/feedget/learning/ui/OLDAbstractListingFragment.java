/*
 * Base for list fragments, where each onStart calls the subclass's refreshUI to reload its data.
 */
package com.cyvivik.feedget.learning.ui;

public abstract class OLDAbstractListingFragment extends GenericFragment {
    public static final String TAG = OLDAbstractListingFragment.class.getSimpleName();

    @Override
    public void onStart() {
        super.onStart();
        refreshUI();
    }

    protected abstract void refreshUI();
}
