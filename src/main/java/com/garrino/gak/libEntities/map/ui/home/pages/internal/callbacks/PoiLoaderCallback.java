/*
 * Defines two callbacks for receiving a point of interest: one before its data is loaded and one
 * once new data is ready.
 */
package com.garrino.gak.libEntities.map.ui.home.pages.internal.callbacks;

import com.garrino.gak.libEntities.map.ui.home.pages.internal.model.PointOfInterest;

/**
 * Provides loaded points of interest.
 */
public interface PoiLoaderCallback {
    void onPreLoadData(PointOfInterest pointOfInterest);

    void onNewDataReady(PointOfInterest pointOfInterest);
}
