/*
 * Shows a category row in lesson mode that is always marked done at full progress, with its
 * description line kept visible and filled with a pluralised count of past papers. The count is
 * not read from the cursor; the caller passes it through setData.
 */
package com.garrino.bts.screens.home.pages.categories;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.garrino.bts.R;
import com.garrino.gak.ui.home.pages.base.BaseCursorViewHolder;
import com.garrino.gak.ui.home.pages.category.CategoryDataType;
import com.garrino.gak.ui.home.pages.category.viewHolder.CategoryViewHolder;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class BaseGradCategoryViewHolder extends CategoryViewHolder {

    public BaseGradCategoryViewHolder(final ViewGroup parent, final ViewHolderListener viewHolderListener) {
        super(parent, viewHolderListener, CategoryDataType.CategoryMode.LESSON);
    }

    @Override
    protected void updateState(final Cursor curCursor) {
        // Every row is forced into the Done state at 100, whatever the cursor holds.
        state = BaseCursorViewHolder.State.Done;
        progress = 100;
    }

    @Override
    protected void updateDescription(final Cursor curCursor) {

    }

    @Override
    protected void toggleVisibility() {
        // Kept visible unconditionally so the count label set in setData is always shown.
        tvDescription.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the base row first and then overwrites the description, so the label must be set after
     * super.setData. For example, a count of 3 picks the plural form for 3 and formats 3 into it.
     */
    public void setData(final Cursor curCursor, final int countPastPapers) {
        super.setData(curCursor);

        final String pastPapersCountLabel = context.getResources().getQuantityString(R.plurals.past_papers_count, countPastPapers, countPastPapers);
        tvDescription.setText(pastPapersCountLabel);
    }

}
