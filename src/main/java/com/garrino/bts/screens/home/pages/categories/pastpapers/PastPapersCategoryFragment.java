/*
 * Lists past-paper categories and opens the past-paper screen for the tapped one. It wires its
 * data type, screen adapter and row view holder together. On a click it reads the category from
 * the adapter's cursor and the matching documents from the adapter's grouping, records an
 * analytics view, and shows the next fragment.
 */
package com.garrino.bts.screens.home.pages.categories.pastpapers;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.bts.R;
import com.garrino.bts.screens.home.pages.categories.BaseGradCategoryViewHolder;
import com.garrino.bts.screens.home.pages.categories.CategoryCursorAdapter;
import com.garrino.bts.screens.home.pages.categories.model.Document;
import com.garrino.bts.screens.pastpapers.PastPapersFragment;
import com.garrino.gak.configuration.contestTree.ContestNode;
import com.garrino.gak.ui.home.pages.base.BaseListingFragment;
import com.garrino.genericak.GenericAKApplication;
import com.garrino.genericak.ui.activities.GAKHomeActivity;
import com.garrino.genericak.utils.PrefUtils;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

import java.util.List;

public class PastPapersCategoryFragment extends BaseListingFragment<PastPapersCategoryDataType, PastPapersCategoryRecyclerScreenAdapter> {

    /**
     * The tracked view name comes from a formatted string resource, given the contest name and
     * then the subject.
     */
    private void trackView(final String subjectPastPapers, final String contestName) {
        final GenericAKApplication genericAKApplication = ((GenericAKApplication)getActivity().getApplication());
        genericAKApplication.analyticsTrackView(getString(R.string.appTrackingViewAnnalesChoice, contestName, subjectPastPapers));
    }

    @Override
    protected void onUserStatusChanged() {

    }

    @Override
    protected PastPapersCategoryDataType buildDataType() {
        return new PastPapersCategoryDataType();
    }

    @Override
    protected PastPapersCategoryRecyclerScreenAdapter buildScreenAdapter() {
        return new PastPapersCategoryRecyclerScreenAdapter();
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
        // Every row uses this holder type, which CategoryCursorAdapter casts to when it binds the
        // counts.
        return new BaseGradCategoryViewHolder(parent, this);
    }

    @Override
    public void onClickViewHolder(final int position) {
        // Both the cursor and the grouping come from the same adapter, so they describe the same
        // finished load.
        final Cursor cursor = screenAdapter.getCursorSwapper().getCursor();
        SparseArray<List<Document>> categoriesData = ((CategoryCursorAdapter) screenAdapter.getCursorSwapper()).getCategoriesData();
        // Nothing happens when no cursor is loaded yet or the position is out of range.
        if (cursor != null && cursor.moveToPosition(position)) {
            // Column 0 holds the category id, column 2 its name
            final int categoryId = cursor.getInt(0);
            final String subject = cursor.getString(2);
            // Tracking is skipped for an empty name, but navigation still happens.
            if (!TextUtils.isEmpty(subject)) {
                final ContestNode contestNode = PrefUtils.Global.getCurrentContestNode();
                trackView(subject, contestNode.getName());
            }
            final GAKHomeActivity gakHomeActivity = (GAKHomeActivity) getActivity();
            // Passes the category id and the documents grouped under it, looked up in the shared
            // map by the same id read from column 0.
            gakHomeActivity.showFragment(PastPapersFragment.class, PastPapersFragment.buildDefaultBundle(categoryId, categoriesData.get(categoryId)) , true);
        }
    }
}
