/*
 * Binds category rows from a cursor and gives each row the number of past-paper documents grouped
 * under its category id in a sparse map set from outside. The same map instance is read back by
 * the fragment's click handler, so the counts and the navigation data come from one source.
 */
package com.garrino.bts.screens.home.pages.categories;

import android.content.Context;
import android.util.SparseArray;

import com.garrino.bts.screens.home.pages.categories.model.Document;
import com.cyvivik.feedget.learning.ui.adapter.GenericRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;

import java.util.List;

public class CategoryCursorAdapter extends GenericRecyclerAdapter {

    private SparseArray<List<Document>> categoriesData;

    public CategoryCursorAdapter(final Context context, final ViewHolderListener viewHolderListener, final AdapterListener adapterListener) {
        super(context, viewHolderListener, adapterListener);
    }

    @Override
    public void onBindViewHolder(final AbstractBaseViewHolder abstractBaseViewHolder, final int position) {
        super.onBindViewHolder(abstractBaseViewHolder, position);
        // Reads column 0 of the shared cursor as the category id, at whatever row the base bind
        // left it.
        final int id = cursor.getInt(0);
        // Rows whose id has no entry keep only the base binding and show no count. So does every
        // row while no map is set. For example, an id mapped to two documents passes 2, and the
        // cast requires every holder to be a BaseGradCategoryViewHolder.
        if (categoriesData != null && categoriesData.get(id) != null) {
            final int countPastPapers = categoriesData.get(id).size();
            ((BaseGradCategoryViewHolder) abstractBaseViewHolder).setData(cursor, countPastPapers);
        }
    }

    public void setCategoriesData(final SparseArray<List<Document>> categoriesData) {
        this.categoriesData = categoriesData;
    }

    public SparseArray<List<Document>> getCategoriesData() {
        return categoriesData;
    }
}
