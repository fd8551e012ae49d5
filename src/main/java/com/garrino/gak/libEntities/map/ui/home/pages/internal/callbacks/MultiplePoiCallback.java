package com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks;

import android.support.v7.util.DiffUtil;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;

import java.util.List;

/**
 * Called when a list of points of interest is retrieved or could not be retrieved.
 */
public interface MultiplePoiCallback {
    /**
     * The diff result lets an adapter apply only the changes from its previous list.
     */
    void onRetrieved(List<PointOfInterest> pointsOfInterest, DiffUtil.DiffResult result);

    /**
     * Called instead of onRetrieved; no cause is passed.
     */
    void onRetrievedError();
}
