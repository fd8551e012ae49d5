/*
 * Shows categories in a vertical RecyclerView backed by the cursor from the parent's category
 * loader. bindView builds the layout manager, the adapter and a swipe helper. The adapter calls
 * back here to create row holders, and row clicks come back to onClickViewHolder. Loaded and reset
 * cursors are swapped into the adapter. A click either opens a deeper category list that carries
 * the same mode and level, or opens the quiz or lesson list for that category.
 */
package com.cyvivik.feedget.learning.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvivik.feedget.learning.R;
import com.cyvivik.feedget.learning.loaders.CategoryListCursorLoader;
import com.cyvivik.feedget.learning.ui.adapter.GenericRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractCursorViewHolder;
import com.cyvivik.feedget.learning.utils.IntentUtils;

public class OLDCategoryRecyclerFragment extends OLDAbstractCategoryFragment implements ViewHolderListener, AdapterListener {

    public static final String TAG = OLDCategoryRecyclerFragment.class.getSimpleName();

    protected RecyclerView mRecyclerView;
    protected GenericRecyclerAdapter mAdapter;

    /**
     * Stores the mode as value(), which the parent's onCreate turns back into a Mode with
     * Mode.fromInt.
     */
    public static OLDCategoryRecyclerFragment newInstance(int categoryId, int levelId, CategoryListActivity.Mode mode) {
        OLDCategoryRecyclerFragment categoryRecyclerFragment = new OLDCategoryRecyclerFragment();
        Bundle b = new Bundle();
        b.putInt(OLDAbstractCategoryFragment.EXTRA_LEVEL_ID, levelId);
        b.putInt(OLDAbstractCategoryFragment.EXTRA_CATEGORY_ID, categoryId);
        b.putInt(OLDAbstractCategoryFragment.EXTRA_CATEGORY_MODE, mode.value());
        categoryRecyclerFragment.setArguments(b);
        return categoryRecyclerFragment;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_category_recycler;
    }

    @Override
    protected void bindView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(getLayoutManager());
        // Lets changes in the adapter also change the RecyclerView's own size.
        mRecyclerView.setHasFixedSize(false);
        // The adapter must exist before attachSwipeListener, which hands it to the swipe callback.
        mAdapter = buildAdapter();
        mRecyclerView.setAdapter(mAdapter);
        attachSwipeListener();
    }

    protected void attachSwipeListener() {
        ItemTouchHelper.Callback callback = new ItemSwipeCallback(mAdapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
    }

    protected GenericRecyclerAdapter buildAdapter() {
        // This fragment serves as both the holder listener and the adapter listener.
        return new GenericRecyclerAdapter(getActivity(), this, this);
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Each row shows the NAME column, and the holder reports its clicks to this fragment.
        return new AbstractCursorViewHolder(inflater.inflate(R.layout.item_generic, parent, false), this) {
            @Override
            public void setData(Cursor cursor) {
                ((TextView) itemView.findViewById(R.id.row_title_tv)).setText(cursor.getString(CategoryListCursorLoader.PROJ_FULL.NAME));
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the category loader ids are handled, and the swap clears the refreshing state set
        // in onCreateLoader.
        if (loader.getId() == getLoaderCategoryListId() || loader.getId() == getLoaderCategoryListIdAndLevel()) {
            setActivityRefreshingState(false);
            mAdapter.swapCursor(cursor);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == getLoaderCategoryListId() || loader.getId() == getLoaderCategoryListIdAndLevel()) {
            setActivityRefreshingState(false);
            // Null releases the adapter's hold on the cursor being reset.
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected boolean isChildCategory(int clickedPosition) {
        // Reads column 7 of the clicked row; a value above 0 counts as true, and no cursor counts
        // as false.
        Cursor c = mAdapter.getCursor();
        if(c != null) {
            c.moveToPosition(clickedPosition);
            return c.getInt(7) > 0;
        }
        return false;
    }

    @Override
    public void onClickViewHolder(int position) {
        if(mAdapter != null) {
            Cursor c = mAdapter.getCursor();
            // A position outside the cursor does nothing.
            if(c != null && c.moveToPosition(position)) {
                // Column 0 holds the category id used for the next screen.
                int categoryId = c.getInt(0);
                Intent intent;
                // If this category is a parent category.
                if (isChildCategory(position)) {
                    intent = IntentUtils.getCategoryListIntent(categoryId);
                    // Mode and level are carried over so the next list builds the same kind of
                    // loader id.
                    intent.putExtra(OLDAbstractCategoryFragment.EXTRA_CATEGORY_MODE, mMode.value());
                    intent.putExtra(OLDAbstractCategoryFragment.EXTRA_LEVEL_ID, mLevelId);
                }
                else {
                    // Other categories open the quiz or lesson list, chosen by mode.
                    intent = getQuizListOrLessonListIntent(categoryId);
                }
                startActivity(intent);
            }
        }
    }
}
