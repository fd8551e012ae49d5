/*
 * Base page that hosts a ViewPager and a TabLayout, filled from the tabs a subclass returns from
 * getTabPagerItems. onViewCreated builds the adapter, links the tabs to the pager, and removes the
 * tab bar when there is at most one tab. Otherwise it listens for selections and passes each
 * chosen tab to propagateSelectionToFragment. On a fresh creation the first tab is propagated once
 * in onActivityCreated, tracked by needFirstTrigger. Helpers give subclasses the contest name for
 * analytics and find the visible child fragment.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.ui.home.pages.PageFragment;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.tabbedContent.GAKTabFragmentPagerAdapter;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.garrino.genericak.utils.PrefUtils;

import java.util.ArrayList;

public abstract class GAKPagerSlidingTabFragment extends PageFragment implements GAKFragmentDelegate.TitlePublisher {
    public static final String TAG = GAKPagerSlidingTabFragment.class.getSimpleName();
    protected ViewPager mPager;
    protected TabLayout tabLayout;

    private ContestNode contestNode;
    /**
     * True on a fresh creation until the first tab's selection is propagated. After a state
     * restore, or when the view comes back from the back stack, it is not propagated again.
     */
    private boolean needFirstTrigger = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null saved state means a fresh creation.
        if (savedInstanceState == null) {
            needFirstTrigger = true;
        }
    }

    public int getContentLayoutId() {
        return R.layout.fragment_generic_tab_pager;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getContentLayoutId(), container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mPager = (ViewPager) view.findViewById(R.id.pager);
        // getTabPagerItems is called here, after onCreate, so fields a subclass reads from its
        // arguments are already set.
        mPager.setAdapter(buildTabPagerAdapter());
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        // setupWithViewPager creates the tabs from the adapter's page titles, so setupTabs must
        // run after it to see the real tab count.
        tabLayout.setupWithViewPager(mPager);
        setupTabs();
        ((GAKHomeActivity)getActivity()).updateElevationAppBar();

        super.onViewCreated(view, savedInstanceState);
    }

    private void setupTabs() {
        // With zero or one tab, the tab bar is detached from its parent, and hasCustomAppBar then
        // returns false.
        if (tabLayout.getTabCount() <= 1) {
            ((ViewGroup)tabLayout.getParent()).removeView(tabLayout);
        } else {
            setTabListener();
            autoSwitchToScrollableTab();
        }
    }

    private void autoSwitchToScrollableTab() {
        // Ajoute un listener pour gérer la nécessité de scroll quand il y a trop d'items
        tabLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Child 0 of the TabLayout is taken as the strip of tab views, and child 1 of each
                // tab view as its label. If any label wraps onto a second line, the whole bar
                // becomes scrollable.
                ViewGroup tabView = (ViewGroup) tabLayout.getChildAt(0);
                if (tabView != null) {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        ViewGroup tabWrap = (ViewGroup) tabView.getChildAt(i);
                        AppCompatTextView tabTextView = (AppCompatTextView) tabWrap.getChildAt(1);
                        if (tabTextView != null && tabTextView.getLineCount() > 1) {
                            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            break;
                        }
                    }
                }
                // The listener removes itself, so the check runs on the first layout only.
                tabLayout.removeOnLayoutChangeListener(this);
            }
        });
    }

    private void setTabListener() {
        // Calling super.onTabSelected keeps the pager moving to the selected tab. The override
        // adds propagation to the page.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                // Hack, prevent from triggerSelection on restoreInstanceState,
                // because the pager is not shown yet
                if (preventFromTriggerRestoreInstance_HACK()){
                    ((GAKTabFragmentPagerAdapter)mPager.getAdapter()).propagateSelectionToFragment(tab.getPosition());
                }
            }

            private boolean preventFromTriggerRestoreInstance_HACK() {
                // The method returns false while the pager is not visible, so selections made
                // during a state restore are not propagated.
                return mPager.isShown();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Propagates tab 0 once on a fresh creation. Later selections come through the tab
        // listener.
        if (needFirstTrigger) {
            ((GAKTabFragmentPagerAdapter) mPager.getAdapter()).propagateSelectionToFragment(0);
            needFirstTrigger = false;
        }
    }

    protected GAKTabFragmentPagerAdapter buildTabPagerAdapter() {
        // The child fragment manager makes the pages belong to this fragment.
        return new GAKTabFragmentPagerAdapter(getActivity(), getChildFragmentManager(), getTabPagerItems());
    }

    protected abstract ArrayList<GAKTabWithFragment> getTabPagerItems();

    @Override
    public CharSequence getTitle() {
        return getCurrentPageTitle();
    }

    public CharSequence getCurrentPageTitle() {
        // This needs the view to exist, because mPager is null before onViewCreated.
        return mPager.getAdapter().getPageTitle(mPager.getCurrentItem());
    }

    protected String getContestTypeName() {
        // The contest node is looked up once and then cached for later calls.
        if (contestNode == null) {
            contestNode = PrefUtils.Global.getCurrentContestNode();
        }
        return contestNode.getName();
    }

    protected void trackView(String tabName) {
        String trackedView = getString(R.string.appTrackingViewTabName, getContestTypeName(), tabName);
        GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(trackedView);
    }

    @Override
    public boolean hasCustomAppBar() {
        // Returns true only when more than one tab is shown.
        return tabLayout != null && tabLayout.getTabCount() > 1;
    }

    // Looks up the current page by the tag the pager adapter gives its fragments
    public Fragment getActiveFragment() {
        // For a pager with id 42 showing item 1, the tag is "android:switcher:42:1". The result is
        // null when that page has not been added yet.
        String name = makeFragmentName(mPager.getId(), mPager.getCurrentItem());
        return getChildFragmentManager().findFragmentByTag(name);
    }

    private static String makeFragmentName(int viewId, int index) {
        return "android:switcher:" + viewId + ":" + index;
    }

}
