/*
 * Builds a tabbed pager from a navigation item's page descriptions. buildBundle stores the item id
 * as the fragment tag along with the page list, and getTabPagerItems reads the list back from the
 * arguments. It creates one tab per page, and each tab reports its title to trackView when
 * selected.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;

import com.garrino.gak.configuration.home.NavigationItem;
import com.garrino.gak.configuration.home.PageDescription;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class NavigationItemPagerTabFragment extends GAKPagerSlidingTabFragment {

    public static Bundle buildBundle(NavigationItem navigationItem) {
        Bundle result = new Bundle();
        result.putString("KEY_FRAGMENT_TAG", String.valueOf(navigationItem.getId()));
        // The page descriptions must be Serializable, and getTabPagerItems casts them back to an
        // ArrayList.
        result.putSerializable(KEY_PAGE_DESCRIPTION_ARRAY, navigationItem.getPageDescriptions());
        return result;
    }

    private static final String KEY_PAGE_DESCRIPTION_ARRAY = "KEY_PAGE_DESCRIPTION_ARRAY";

    @Override
    protected ArrayList<GAKTabWithFragment> getTabPagerItems() {
        ArrayList<GAKTabWithFragment> result = new ArrayList();
        ArrayList<PageDescription> pageList = (ArrayList<PageDescription>) getArguments().getSerializable(KEY_PAGE_DESCRIPTION_ARRAY);
        // A missing list yields an empty tab list instead of an error.
        if (pageList != null) {
            for (final PageDescription page : pageList) {
                // Each tab is an anonymous subclass that captures its final page, so selection
                // tracks that page's own title.
                result.add(new GAKTabWithFragment(page.getTitle(), page.getPageClass(), page.retrieveDefaultBundle()) {
                    @Override
                    public void triggerSelection() {
                        trackView(page.getTitle());
                    }
                });
            }
        }
        return result;
    }

}
