/*
 * Category list whose row click routes to the screen that matches the counts of child quizzes,
 * lessons and subcategories read from the clicked row. The factory methods build the arguments and
 * default to the HAS_CHILD mode; the mode then decides the route when a category holds both
 * quizzes and lessons.
 */
package com.garrino.gak.ui.home.pages;

import android.database.Cursor;
import android.os.Bundle;

import com.garrino.gak.GAKConfigurator;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.ui.home.pages.category.BaseRecyclerFragmentCategory;
import com.garrino.gak.ui.home.pages.category.CategoryDataType;
import com.garrino.genericak.R;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.ui.fragments.GAKNodeDetailFragment;
import com.garrino.genericak.utils.PrefUtils;

public class RecyclerFragmentCategory extends BaseRecyclerFragmentCategory {

    /**
     * Carries only the mode, with no category id or name.
     */
    public static Bundle buildDefaultBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_CATEGORY_MODE", CategoryDataType.CategoryMode.HAS_CHILD.ordinal());

        return bundle;
    }

    public static Bundle buildBundle(int categoryId, String categoryName) {
        return buildBundle(CategoryDataType.CategoryMode.HAS_CHILD, categoryId, categoryName);
    }

    public static Bundle buildBundle(CategoryDataType.CategoryMode categoryMode, int categoryId, String categoryName) {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_CATEGORY_MODE", categoryMode.ordinal());

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putString("EXTRA_CATEGORY_NAME", categoryName);

        return bundle;
    }

    @Override
    public void onClickViewHolder(int position) {
        Cursor cursor = screenAdapter.getCursorSwapper().getCursor();

        // A null cursor or a position outside it makes the click do nothing.
        if (cursor != null && cursor.moveToPosition(position)) {
            // Read before branching but used only by the two branches that report to analytics.
            ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();

            int categoryId = cursor.getInt(0);
            String categoryName = cursor.getString(2);
            int nbChildQuiz = cursor.getInt(16);
            int nbChildLesson = cursor.getInt(19);
            int nbChildCategory = cursor.getInt(21);

            // Routing example: with 3 quizzes, 2 lessons and no subcategories, QUIZ mode opens the
            // quiz list here, LESSON mode fails this test and opens the lesson list in the next
            // branch, and HAS_CHILD mode matches neither and falls through to the detail screen.
            // Any subcategory count above zero skips both of the first two branches.
            if (nbChildQuiz > 0 && (nbChildLesson == 0 || dataType.getCategoryMode() == CategoryDataType.CategoryMode.QUIZ) && nbChildCategory == 0) {
                ((GAKHomeActivity) getActivity()).showFragment(RecyclerFragmentQuizDefinedFromCategory.class, RecyclerFragmentQuizDefinedFromCategory.buildBundle(categoryId, categoryName), true);

                // Only the quiz and lesson branches report a view to analytics, labelled with the
                // current contest node name and the category name.
                GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewQuizzesSubject, contestNode.getName(), categoryName));
            } else if ((nbChildQuiz == 0 || dataType.getCategoryMode() == CategoryDataType.CategoryMode.LESSON) && nbChildLesson > 0 && nbChildCategory == 0) {
                ((GAKHomeActivity) getActivity()).showFragment(RecyclerFragmentLessonFromCategory.class, RecyclerFragmentLessonFromCategory.buildBundle(categoryId, categoryName), true);

                // After this branch, a category with only subcategories opens a nested category
                // list that keeps the current mode; every other mix, such as both quizzes and
                // lessons in HAS_CHILD mode or children of all three kinds, opens the node detail
                // screen with all three counts.
                GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewLessonsSubject, contestNode.getName(), categoryName));
            } else if (nbChildQuiz == 0 && nbChildLesson == 0 && nbChildCategory > 0) {
                //Sous-sous-Categorie => [child count Categories]>0 && [child count Lesson]=0 && [child count Quiz]=0
                ((GAKHomeActivity) getActivity()).showFragment(RecyclerFragmentCategoryQuiz.class, RecyclerFragmentCategoryQuiz.buildBundle(dataType.getCategoryMode(), categoryId, categoryName), true);
            } else {
                ((GAKHomeActivity) getActivity()).showFragment(GAKNodeDetailFragment.class, GAKNodeDetailFragment.buildBundle(dataType.getCategoryMode(), categoryId, categoryName, nbChildCategory, nbChildLesson, nbChildQuiz), true);
            }
        }
    }
}
