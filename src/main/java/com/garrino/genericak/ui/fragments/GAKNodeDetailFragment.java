/*
 * Shows a category's content as up to three tabs: sub-categories, lessons and quizzes. The tabs
 * are chosen from the child counts and the category mode in the fragment arguments. Callers build
 * those arguments with buildBundle, and onCreate reads them back. The base class then asks
 * getTabPagerItems for the tabs when the view is created. Each tab's triggerSelection sends an
 * analytics view name built from the contest name and the category name.
 */
package com.garrino.genericak.ui.fragments;

import android.os.Bundle;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.ui.home.pages.RecyclerFragmentCategory;
import com.garrino.gak.ui.home.pages.RecyclerFragmentLessonFromCategory;
import com.garrino.gak.ui.home.pages.RecyclerFragmentQuizDefinedFromCategory;
import com.garrino.gak.ui.home.pages.category.CategoryDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.tabbedContent.GAKTabWithFragment;

import java.util.ArrayList;

public class GAKNodeDetailFragment extends GAKPagerSlidingTabFragment {
    public final String TAG = GAKNodeDetailFragment.class.getSimpleName();

    protected CategoryDataType.CategoryMode categoryMode;
    protected int categoryId;
    protected String categoryName;
    protected int nbChildCategory;
    protected int nbChildLesson;
    protected int nbChildQuiz;

    /**
     * This overload defaults the mode to HAS_CHILD.
     */
    public static Bundle buildBundle(int parentId, String categoryName, int nbChildCategory, int nbChildLesson, int nbChildQuiz) {
        return buildBundle(CategoryDataType.CategoryMode.HAS_CHILD, parentId, categoryName, nbChildCategory, nbChildLesson, nbChildQuiz);
    }

    public static Bundle buildBundle(CategoryDataType.CategoryMode mode, int parentId, String categoryName, int nbChildCategory, int nbChildLesson, int nbChildQuiz) {
        Bundle args = new Bundle();
        // The mode is stored by ordinal, which onCreate maps back through values(). Reordering the
        // enum constants therefore changes how existing bundles are read.
        args.putInt("EXTRA_CATEGORY_MODE", mode.ordinal());
        args.putInt("EXTRA_CATEGORY_ID", parentId);
        args.putString("EXTRA_CATEGORY_NAME", categoryName);
        args.putInt("EXTRA_NB_CATEGORY", nbChildCategory);
        args.putInt("EXTRA_NB_LESSON", nbChildLesson);
        args.putInt("EXTRA_NB_QUIZ", nbChildQuiz);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing key falls back to HAS_CHILD. The stored ordinal must be a valid index into
            // values().
            int ordinalCategoryMode = b.getInt("EXTRA_CATEGORY_MODE", CategoryDataType.CategoryMode.HAS_CHILD.ordinal());
            categoryMode = CategoryDataType.CategoryMode.values()[ordinalCategoryMode];

            // Missing keys read as 0 or null. A zero count means that tab is left out.
            categoryId = b.getInt("EXTRA_CATEGORY_ID");
            categoryName = b.getString("EXTRA_CATEGORY_NAME");

            // Le nombre d'enfants détermine les onglets affichés
            nbChildCategory = b.getInt("EXTRA_NB_CATEGORY");
            nbChildLesson = b.getInt("EXTRA_NB_LESSON");
            nbChildQuiz = b.getInt("EXTRA_NB_QUIZ");
        }
    }

    @Override
    protected ArrayList<GAKTabWithFragment> getTabPagerItems() {
        ArrayList<GAKTabWithFragment> data = new ArrayList<>();

        // The order of these checks fixes the tab order: categories, lessons, quizzes.
        if (nbChildCategory > 0) {
            final String tabName = getString(R.string.fragmentTitleCategory);
            data.add(new GAKTabWithFragment(tabName, RecyclerFragmentCategory.class, RecyclerFragmentCategory.buildBundle(categoryMode, categoryId, categoryName)) {
                        @Override
                        public void triggerSelection() {
                            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewCategoriesSubject, getContestTypeName(), categoryName));
                        }
                    }
            );
        }

        // Lessons are skipped in QUIZ mode even when some exist. For example, in LESSON mode with
        // counts 2, 3 and 4, only Categories and Lessons are shown.
        if (nbChildLesson > 0 && categoryMode != CategoryDataType.CategoryMode.QUIZ) {
            final String tabName = getString(R.string.fragmentTitleLesson);
            data.add(new GAKTabWithFragment(tabName, RecyclerFragmentLessonFromCategory.class, RecyclerFragmentLessonFromCategory.buildBundle(categoryId)) {
                        @Override
                        public void triggerSelection() {
                            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewLessonsSubject, getContestTypeName(), categoryName));
                        }
                    }
            );
        }

        // Quizzes are skipped in LESSON mode.
        if (nbChildQuiz > 0 && categoryMode != CategoryDataType.CategoryMode.LESSON) {
            final String tabName = getString(R.string.fragmentTitleQuiz);
            data.add(new GAKTabWithFragment(tabName, RecyclerFragmentQuizDefinedFromCategory.class, RecyclerFragmentQuizDefinedFromCategory.buildBundle(categoryId)) {
                        @Override
                        public void triggerSelection() {
                            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewQuizzesSubject, getContestTypeName(), categoryName));
                        }
                    }
            );
        }
        // The list is empty when every count is 0. With one tab or fewer, the base class removes
        // the tab bar.
        return data;
    }

    @Override
    public CharSequence getTitle() {
        // The title is the category name, not the title of the current tab.
        return categoryName;
    }
}
