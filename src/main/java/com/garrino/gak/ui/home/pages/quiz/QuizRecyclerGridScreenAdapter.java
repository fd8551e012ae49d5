/*
 * Grid variant of the quiz recycler adapter that changes only how many items share a row.
 */
package com.garrino.gak.ui.home.pages.quiz;

import android.support.v7.widget.RecyclerView;

import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

public class QuizRecyclerGridScreenAdapter extends QuizRecyclerScreenAdapter {

    @Override
    protected RecyclerView.Adapter buildItemAdapter(ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
        return super.buildItemAdapter(viewHolderListener, adapterListener);
    }

    @Override
    public int getNbItemsPerRow() {
        // Read from an integer resource, so the column count can vary with resource qualifiers
        // such as screen width.
        return fragment.getResources().getInteger(R.integer.recycler_grid_item_row_number);
    }

}
