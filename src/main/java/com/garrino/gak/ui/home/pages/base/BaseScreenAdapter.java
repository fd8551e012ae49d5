/*
 * Holds a list adapter for a listing fragment together with the header item descriptions and a
 * back-reference to the fragment; subclasses choose the layout, build the adapter and bind it to
 * the inflated view.
 */
package com.garrino.gak.ui.home.pages.base;

import android.view.View;

import com.cyvivik.feedget.learning.model.ItemDescription;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.AdapterListener;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;
import com.cyvivik.feedget.learning.ui.listing.CursorSwapper;

import java.util.ArrayList;

public abstract class BaseScreenAdapter<Adapter> {

    protected BaseListingFragment fragment;
    protected Adapter adapter;
    protected ArrayList<ItemDescription> itemDescriptionList;

    /**
     * For result DataType
     * @return Cursor Swapper
     */
    public CursorSwapper getCursorSwapper() {
        // Unchecked cast: the Adapter type a subclass builds must implement CursorSwapper, or
        // loader callbacks fail here with ClassCastException.
        return (CursorSwapper) adapter;
    }

    public void setFragment(BaseListingFragment fragment) {
        this.fragment = fragment;
    }

    public abstract int getContentLayoutId();

    public void setItemDescriptionsList(ArrayList<ItemDescription> itemDescriptionList) {
        // Stores the caller's list reference, so a later change to that same list shows up here.
        this.itemDescriptionList = itemDescriptionList;
    }

    protected abstract Adapter buildItemAdapter(ViewHolderListener viewHolderListener, AdapterListener adapterListener);
    public abstract void bindView(View view, ViewHolderListener viewHolderListener, AdapterListener adapterListener);
}
