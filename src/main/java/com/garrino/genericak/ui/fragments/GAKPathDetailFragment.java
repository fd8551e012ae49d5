/*
 * Shows a level inside a category as two fixed tabs, lessons then quizzes. Both tabs list items
 * for the category and level ids that onCreate reads from the arguments. Selecting a tab records
 * an analytics view through trackView, under a path-detail name.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;

import com.garrino.gak.ui.home.pages.RecyclerFragmentLessonFromLevel;
import com.garrino.gak.ui.home.pages.RecyclerFragmentQuizDefinedFromLevel;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKPathDetailFragment extends GAKPagerSlidingTabFragment {
    public final String TAG = GAKPathDetailFragment.class.getSimpleName();

    protected int categoryId;
    protected int levelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        // Without arguments, both ids stay 0.
        if (b != null) {
            categoryId = b.getInt("EXTRA_CATEGORY_ID");
            levelId = b.getInt("EXTRA_LEVEL_ID");
        }
    }

    @Override
    protected ArrayList<GAKTabWithFragment> getTabPagerItems() {
        ArrayList<GAKTabWithFragment> data = new ArrayList<>();

        // Both tabs are always added, whatever the counts, so the base class always keeps the tab
        // bar here.
        data.add(new GAKTabWithFragment(getString(R.string.fragmentTitleLesson), RecyclerFragmentLessonFromLevel.class, RecyclerFragmentLessonFromLevel.buildBundle(categoryId, levelId)) {
                    @Override
                    public void triggerSelection() {
                        // The tab title goes into the path-detail string first. trackView then
                        // wraps that string with the contest name.
                        trackView(getString(R.string.appTrackingViewPathDetail, getString(R.string.fragmentTitleLesson)));
                    }
                }
        );

        data.add(new GAKTabWithFragment(getString(R.string.fragmentTitleQuiz), RecyclerFragmentQuizDefinedFromLevel.class, RecyclerFragmentQuizDefinedFromLevel.buildBundle(categoryId, levelId)) {
                    @Override
                    public void triggerSelection() {
                        trackView(getString(R.string.appTrackingViewPathDetail, getString(R.string.fragmentTitleQuiz)));
                    }
                }
        );

        return data;
    }
}
