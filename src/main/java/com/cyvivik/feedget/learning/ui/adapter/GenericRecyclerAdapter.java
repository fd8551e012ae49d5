/*
 * A recycler adapter that mixes extra items, described by ItemDescription lists and managed by
 * ManagerViewHolder, with the cursor rows of its base class. Every creation, binding, view type
 * and count request is first offered to the manager. Positions the manager does not handle fall
 * back to the base cursor adapter, with positions translated to cursor positions. initManagerVH
 * supplies the item descriptions the manager works from. Dismiss and undo also go through the
 * manager, and an undo snackbar is shown when the adapter was built with a root view.
 */
package com.cyvivik.feedget.learning.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.cyvivik.feedget.learning.model.ItemDescription;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ItemTouchHelperAdapter;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.SnackBarItem;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewListener;
import com.cyvivik.feedget.learning.ui.viewHolder.AbstractBaseViewHolder;
import com.cyvivik.feedget.learning.utils.ManagerViewHolder;
import com.cyvivik.feedget.learning.utils.SnackBarHandler;

import java.util.ArrayList;

public class GenericRecyclerAdapter extends AbstractRecyclerCursorAdapter implements ItemTouchHelperAdapter {


    /**
     * The default listener is handed to view holders the manager creates, so clicking one
     * dismisses that position just as a swipe does; setViewListener only affects holders created
     * afterwards.
     */
    public ViewListener viewListener = new ViewListener() {
        @Override
        public void onClick(int position) {
            GenericRecyclerAdapter.this.onItemDismiss(position);
        }
    };

    private ManagerViewHolder managerVH;
    private SnackBarItem snackBarItem;
    private SnackBarHandler snackBarHandler;

    /**
     * Without a root view there is no snackBarHandler, so onItemDismiss shows no undo snackbar.
     */
    public GenericRecyclerAdapter(Context context, ViewHolderListener viewListener, @NonNull AdapterListener adapterListener) {
        super(context, viewListener, adapterListener);
        // Both constructors go through this one, so the manager always exists even before
        // initManagerVH is called.
        managerVH = new ManagerViewHolder(context);
    }

    public GenericRecyclerAdapter(Context context, ViewHolderListener viewListener, @NonNull AdapterListener adapterListener, View rootView) {
        this(context, viewListener, adapterListener);

        // The snackbar handler exists only when this constructor is used, which is what enables
        // undo in onItemDismiss.
        snackBarHandler = new SnackBarHandler(rootView);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    public void initManagerVH(ArrayList<ItemDescription> itemDescriptions) {
        managerVH.initItemDescriptions(itemDescriptions);

    }

    public void setSnackBarItem(SnackBarItem snackBarItem) {
        this.snackBarItem = snackBarItem;
    }

    @Override
    public AbstractBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A null result means the manager does not know this view type, and the adapter listener
        // builds the holder instead.
        AbstractBaseViewHolder vh = managerVH.instantiateViewHolder(inflater, parent, viewType, viewHolderListener, viewListener);
        if (vh == null) {
            vh = adapterListener.onCreateViewHolder(inflater, parent);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(AbstractBaseViewHolder viewHolder, int position) {

        // The manager reports whether it owned the position; if it did not, the row comes from the
        // cursor.
        boolean wasPopulated = managerVH.populateViewHolder(viewHolder, position);
        if (!wasPopulated) {
            // this is an item in the cursor
            int cursorPosition = managerVH.getVirtualCursorPosition(position);
            // The cursor position differs from the adapter position because manager items take up
            // some adapter positions.
            super.onBindViewHolder(viewHolder, cursorPosition);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int itemType = managerVH.getItemViewType(position);
        // the position is not handled by the manager, fall back to the cursor type
        if (itemType == ManagerViewHolder.VIEW_TYPE_NOT_FOUND) {
            // The base type is computed from the adapter position, not the translated cursor
            // position.
            itemType = super.getItemViewType(position);
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        // The manager adds its own item count to the cursor row count, so the two sources together
        // give the size the RecyclerView sees.
        return managerVH.getTotalItemCount(super.getItemCount());
    }

    @Override
    public void onItemDismiss(int position) {
        // Removal is notified only when the manager actually removed something. The undo snackbar
        // is shown whenever a root view was given.
        removeItem(position);
        if (snackBarHandler != null) {
            snackBarHandler.showUndo(snackBarItem, position);
        }
    }

    private void removeItem(int position) {
        if (managerVH.removeItemAt(position)) {
            // A removal is notified only when the manager reports it removed something, which
            // keeps the RecyclerView's count consistent with getItemCount.
            notifyItemRemoved(position);
        }
    }

    public void undoRemoveItem(int position) {
        if (managerVH.undoRemoveItem(position)) {
            // An insertion is likewise notified only when the manager reports that it restored the
            // item.
            notifyItemInserted(position);
        }
    }

    public ManagerViewHolder.SpanSize getItemSpanSize(int position) {
        // The span size comes only from the manager, for layouts that let items span several
        // columns.
        return managerVH.getSpanItem(position);
    }
}
