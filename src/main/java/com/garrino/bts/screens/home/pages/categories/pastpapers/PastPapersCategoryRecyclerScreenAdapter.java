/*
 * Supplies the recycler screen with a single CategoryCursorAdapter for past-paper categories and
 * with the plain recycler layout.
 */
package com.garrino.bts.screens.home.pages.categories.pastpapers;

import android.support.v7.widget.RecyclerView;

import com.garrino.bts.R;
import com.garrino.bts.screens.home.pages.categories.CategoryCursorAdapter;
import com.garrino.gak.ui.home.pages.base.recycler.RecyclerScreenAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class PastPapersCategoryRecyclerScreenAdapter extends RecyclerScreenAdapter {

    @Override
    protected RecyclerView.Adapter buildItemAdapter(final ViewHolderListener viewHolderListener,
                                                    final AdapterListener adapterListener) {
        // The adapter is built once and then reused on later calls, so the grouping that
        // onLoadFinished sets on it stays attached.
        if (adapter == null) {
            adapter = new CategoryCursorAdapter(fragment.getContext(), viewHolderListener, adapterListener);
        }

        return (RecyclerView.Adapter) adapter;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_recycler;
    }
}
