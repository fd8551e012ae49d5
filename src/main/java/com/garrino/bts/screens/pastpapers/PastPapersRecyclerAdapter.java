/*
 * Feeds a list of Document items to a RecyclerView. Each row gets a PastPapersViewHolder built
 * with the single click listener given to the constructor, and onBindViewHolder hands that holder
 * the item and its position. Callers can also fetch items by position or by their id field.
 */
package com.garrino.bts.screens.pastpapers;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.garrino.bts.screens.home.pages.categories.model.Document;
import com.cyvivik.feedget.learning.ui.adapter.interfaces.ViewHolderListener;

import java.util.ArrayList;
import java.util.List;

public class PastPapersRecyclerAdapter extends RecyclerView.Adapter<PastPapersViewHolder> {

    private List<Document> dataset;
    private ViewHolderListener viewHolderListener;

    public PastPapersRecyclerAdapter(Context context, ViewHolderListener listener) {
        this.dataset = new ArrayList<>();
        this.viewHolderListener = listener;
    }

    @Override
    public PastPapersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PastPapersViewHolder(parent, viewHolderListener);
    }

    @Override
    public void onBindViewHolder(PastPapersViewHolder holder, int position) {
        holder.setData(dataset.get(position), position);
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list show up here;
     * a null list makes the item count 0.
     */
    public void setDataset(List<Document> list) {
        this.dataset = list;
        notifyDataSetChanged();
    }

    public void clear() {
        if (dataset != null) {
            dataset.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataset != null ? dataset.size() : 0;
    }

    public Document getItemAt(int position) {
        return dataset.get(position);
    }

    /**
     * Linear scan that returns the first Document whose id matches, or null if none does or the
     * dataset is null; e.g. ids [4, 7, 7] with id 7 return the item at index 1.
     */
    public Document getItemWithId(int id) {
        Document item = null;
        int count = getItemCount();
        Document tempItem;

        for (int i = 0; i < count; i++) {
            tempItem = dataset.get(i);
            if (tempItem.id == id) {
                item = tempItem;
                break;
            }
        }
        return item;
    }

}
