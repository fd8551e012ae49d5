package com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;

/**
 * Called when a point of interest is retrieved.
 */
public interface SinglePoiCallback {
    /**
     * Success only: a single point has no error callback.
     */
    void onRetrieved(PointOfInterest pointOfInterest);
}
