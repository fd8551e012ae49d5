/*
 * Tells DiffUtil how two snapshots of the point-of-interest list differ, so a RecyclerView adapter
 * can update only the changed rows. Identity is the poi id, and content equality is
 * PointOfInterest.equals.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.utils;

import android.support.annotation.Nullable;
import android.support.v7.util.DiffUtil;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;

import java.util.Collections;
import java.util.List;

public class PointOfInterestDiffCallBack extends DiffUtil.Callback {

    private List<PointOfInterest> oldPoiList;
    private List<PointOfInterest> newPoiList;

    public PointOfInterestDiffCallBack(List<PointOfInterest> oldPoiList, List<PointOfInterest> newPoiList) {
        // Null lists are treated as empty, so a null old list reports every new item as inserted
        // and a null new list reports every old one as removed.
        this.oldPoiList = oldPoiList == null ? Collections.<PointOfInterest>emptyList() : oldPoiList;
        this.newPoiList = newPoiList == null ? Collections.<PointOfInterest>emptyList() : newPoiList;
    }

    @Override
    public int getOldListSize() {
        return oldPoiList.size();
    }

    @Override
    public int getNewListSize() {
        return newPoiList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        // Same id means the same row, even if its data changed; areContentsTheSame then decides
        // whether the row needs rebinding.
        return oldPoiList.get(oldItemPosition).getId() == newPoiList.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        PointOfInterest oldItem = oldPoiList.get(oldItemPosition);
        PointOfInterest newItem = newPoiList.get(newItemPosition);
        return oldItem.equals(newItem);
    }

    @Nullable
    @Override
    public Object getChangePayload(int oldItemPosition, int newItemPosition) {
        // The base implementation returns null, so a changed item is rebound in full rather than
        // with a partial payload.
        return super.getChangePayload(oldItemPosition, newItemPosition);
    }
}
