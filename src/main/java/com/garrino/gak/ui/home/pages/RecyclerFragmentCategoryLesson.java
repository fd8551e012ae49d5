/*
 * Category list in LESSON mode whose row click opens either the lessons of that category or, when
 * it holds none, another list of this same kind for the clicked category, going one level deeper
 * per click.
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
import com.garrino.genericak.utils.PrefUtils;

public class RecyclerFragmentCategoryLesson extends BaseRecyclerFragmentCategory {

    /**
     * Carries only the LESSON mode, without a category id or name.
     */
    public static Bundle buildDefaultBundle() {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_CATEGORY_MODE", CategoryDataType.CategoryMode.LESSON.ordinal());

        return bundle;
    }

    public static Bundle buildBundle(int categoryId, String categoryName) {
        Bundle bundle = new Bundle();

        bundle.putInt("EXTRA_CATEGORY_MODE", CategoryDataType.CategoryMode.LESSON.ordinal());

        bundle.putInt("EXTRA_CATEGORY_ID", categoryId);
        bundle.putString("EXTRA_CATEGORY_NAME", categoryName);

        return bundle;
    }

    @Override
    public void onClickViewHolder(int position) {
        Cursor cursor = screenAdapter.getCursorSwapper().getCursor();

        if (cursor != null && cursor.moveToPosition(position)) {
            int categoryId = cursor.getInt(0);
            String categoryName = cursor.getString(2);
            int nbChildLesson = cursor.getInt(19);

            // Only the lesson count decides: a category with 0 lessons is opened as a further
            // category list, whatever its quiz count.
            if (nbChildLesson > 0) {
                ((GAKHomeActivity) getActivity()).showFragment(RecyclerFragmentLessonFromCategory.class, RecyclerFragmentLessonFromCategory.buildBundle(categoryId, categoryName), true);
            } else {
                ((GAKHomeActivity) getActivity()).showFragment(RecyclerFragmentCategoryLesson.class, buildBundle(categoryId, categoryName), true);
            }

            // Reported after navigation on both branches, so each click on a valid row sends
            // exactly one view.
            ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();
            GAKConfigurator.GAK_CONFIGURATOR.getAppContext().analyticsTrackView(getString(R.string.appTrackingViewLessonsSubject, contestNode.getName(), categoryName));
        }
    }
}
