/*
 * Supplies the category parts to the generic listing fragment: a category data type for loading, a
 * recycler screen adapter for display, and a category view holder for each row. The page title is
 * the category name held by the data type.
 */
package com.garrino.gak.ui.home.pages.category;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garrino.gak.ui.home.pages.base.BaseListingFragment;
import com.garrino.gak.ui.home.pages.base.recycler.RecyclerScreenAdapter;
import com.garrino.gak.ui.home.pages.category.viewHolder.CategoryViewHolder;
import com.garrino.genericak.utils.GAKFragmentDelegate;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

public abstract class BaseRecyclerFragmentCategory extends BaseListingFragment<CategoryDataType, RecyclerScreenAdapter> implements GAKFragmentDelegate.TitlePublisher {

    @Override
    protected CategoryDataType buildDataType() {
        return new CategoryDataType();
    }

    @Override
    protected RecyclerScreenAdapter buildScreenAdapter() {
        return new RecyclerScreenAdapter();
    }


    @Override
    public AbstractBaseViewHolder onCreateViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        // The mode is passed down so each row counts only quizzes, only lessons or both.
        return new CategoryViewHolder(parent, this, dataType.getCategoryMode());
    }

    @Override
    public CharSequence getTitle() {
        return dataType.getCategoryName();
    }

    @Override
    public void onUserStatusChanged() {
        // The view holder manager is rebuilt before the adapter is reset, so every row is rebound
        // with the refreshed setup after the user's status changes.
        screenAdapter.initViewHolderManager();
        screenAdapter.notifyDataSetChanged();
    }
}
