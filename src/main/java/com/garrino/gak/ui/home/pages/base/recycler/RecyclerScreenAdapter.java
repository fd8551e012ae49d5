/*
 * Shows a listing screen as a RecyclerView grid, backed by a generic recycler adapter fed from the
 * base adapter's item descriptions. bindView finds the RecyclerView, installs the grid layout
 * manager, builds the item adapter and attaches swipe handling, in that order. The adapter's click
 * listener opens in-app billing, and its snack bar undo hook restores a removed item and scrolls
 * back to it. The grid asks the adapter for each position's span size, so full-width items take a
 * whole row.
 */
package com.garrino.gak.ui.home.pages.base.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.garrino.gak.entities.inApp.internal.billing.HillaryAkaBillManager;
import com.garrino.gak.ui.home.pages.base.BaseScreenAdapter;
import com.garrino.genericak.R;
import com.cyvivik.feedget.learning.ui.ItemSwipeCallback;
import com.cyvivik.feedget.learning.ui.adapter.GenericRecyclerAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ItemTouchHelperAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.SnackBarItem;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;
import com.cyvivik.feedget.learning.utils.ManagerViewHolder;

public class RecyclerScreenAdapter extends BaseScreenAdapter<RecyclerView.Adapter> {

    protected RecyclerView recyclerView;

    @Override
    protected RecyclerView.Adapter buildItemAdapter(ViewHolderListener viewHolderListener, AdapterListener adapterListener) {
        final GenericRecyclerAdapter genericAdapter = new GenericRecyclerAdapter(fragment.getContext(), viewHolderListener, adapterListener, fragment.getView());

        // The view holder manager is primed with the current item descriptions before the adapter
        // is handed back for attaching.
        genericAdapter.initManagerVH(itemDescriptionList);
        genericAdapter.setViewListener(new ViewListener() {
            @Override
            public void onClick(int v) {
                HillaryAkaBillManager.showInAppBilling(fragment.getActivity());
            }
        });

        SnackBarItem snackBarItem = new SnackBarItem() {

            @Override
            public void onUndoRemoveItem(int itemPosition) {
                genericAdapter.undoRemoveItem(itemPosition);
                // Scrolls to the restored position so the item the user brought back comes into
                // view.
                recyclerView.smoothScrollToPosition(itemPosition);
            }
        };

        genericAdapter.setSnackBarItem(snackBarItem);

        return genericAdapter;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.fragment_recycler;
    }

    @Override
    public void bindView(View view, ViewHolderListener viewHolderListener,
                         AdapterListener adapterListener) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Set before the adapter exists; the span lookup reads the adapter field only when rows
        // are laid out, so this order still works.
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setHasFixedSize(true);
        // Stored in the inherited adapter field, which the span lookup, the swipe callback and
        // notifyDataSetChanged read later.
        adapter = buildItemAdapter(viewHolderListener, adapterListener);
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);

        // Must come after the adapter is assigned, because the swipe callback wraps the current
        // adapter cast to the touch-helper adapter interface.
        attachSwipeListener();
    }

    protected void attachSwipeListener() {

        ItemTouchHelper.Callback callback = new ItemSwipeCallback((ItemTouchHelperAdapter) adapter);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        final int nbColumn = getNbItemsPerRow();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(fragment.getContext(), nbColumn);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {

                int columnSize;
                ManagerViewHolder.SpanSize spanSize = ((GenericRecyclerAdapter) adapter).getItemSpanSize(position);
                // Full spans every column and any other size takes one; with 3 columns a Full item
                // fills its row while others sit three to a row.
                switch (spanSize) {

                    case Full:
                        columnSize = nbColumn;
                        break;
                    default:
                        columnSize = 1;
                        break;
                }
                return columnSize;
            }
        });


        return gridLayoutManager;
    }

    public int getNbItemsPerRow() {
        // Taken from an integer resource, so the column count can differ by device configuration.
        return fragment.getResources().getInteger(R.integer.recycler_item_row_number);
    }

    public void notifyDataSetChanged() {
        // Setting the same adapter again makes the RecyclerView drop its current views and bind
        // every row afresh.
        recyclerView.setAdapter((RecyclerView.Adapter) adapter);
    }

    /**
     * Reads the adapter back from the RecyclerView, so bindView must already have run.
     */
    public void initViewHolderManager() {
        ((GenericRecyclerAdapter) recyclerView.getAdapter()).initManagerVH(itemDescriptionList);
    }
}
