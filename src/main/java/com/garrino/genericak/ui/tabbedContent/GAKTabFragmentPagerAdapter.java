/*
 * Adapts a list of tab descriptors to a view pager: each page's fragment is created from the
 * descriptor's fragment class and argument bundle, and its title comes from the descriptor. The
 * list is fixed at construction, with null turned into an empty list, and the adapter keeps that
 * same list object, so the page count follows later changes to it. Selection is passed on
 * separately: a caller reports a page position to propagateSelectionToFragment, which asks the
 * matching descriptor to run its selection hook.
 */
package com.garrino.genericak.ui.tabbedContent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class GAKTabFragmentPagerAdapter extends FragmentPagerAdapter {

    private final Context context;

    protected ArrayList<GAKTabWithFragment> GAKTabWithFragments;

    /**
     * constructor
     *
     * @param context             the context
     * @param fm                  the fragment manager
     * @param GAKTabWithFragments the list of GAKTabWithFragment
     */
    public GAKTabFragmentPagerAdapter(Context context, FragmentManager fm, ArrayList<GAKTabWithFragment> GAKTabWithFragments) {
        super(fm);
        this.context = context;
        initPagerData(GAKTabWithFragments);
    }

    /////////
// METHODS
/////////
    public void propagateSelectionToFragment(int position) {
        // Positions at or beyond the list size are ignored, as are null entries in the list.
        if (position < GAKTabWithFragments.size()) {
            GAKTabWithFragment item = GAKTabWithFragments.get(position);
            if (item != null) {
                item.triggerSelection();
            }
        }
    }

    /**
     * init paging content
     *
     * @param GAKTabWithFragments the list of GAKTabWithFragment
     */
    private void initPagerData(ArrayList<GAKTabWithFragment> GAKTabWithFragments) {
        // A null list becomes an empty one, so getCount returns 0 and the pager shows no pages.
        if (GAKTabWithFragments != null) {
            this.GAKTabWithFragments = GAKTabWithFragments;
        } else {
            this.GAKTabWithFragments = new ArrayList<>();
        }

    }

    /**************************************************
     * override methods
     **************************************************/
    @Override
    public int getCount() {
        return GAKTabWithFragments.size();
    }

    /**
     * FragmentPagerAdapter calls this only when no fragment for the position is already attached,
     * so each call builds a new instance from the stored class and bundle.
     */
    @Override
    public Fragment getItem(int i) {
        GAKTabWithFragment item = GAKTabWithFragments.get(i);
        return buildFragment(item.getFragmentClass(), item.getArguments());
    }

    private Fragment buildFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        // The class is looked up by its canonical name, and the bundle is set as the new
        // fragment's arguments.
        return Fragment.instantiate(context, fragmentClass.getCanonicalName(), args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Runs for both newly built and reused fragments, so every page handed to the pager has
        // its user-visible hint set to true.
        Fragment f = (Fragment) super.instantiateItem(container, position);
        f.setUserVisibleHint(true);
        return f;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return GAKTabWithFragments.get(position).getTitle();
    }
}
