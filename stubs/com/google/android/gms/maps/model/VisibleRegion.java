// Stand-in for Google Play services maps (renderer host not rebuilt): the part of the map shown, as lat/lng bounds.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /** Stand-in constructor; built by Projection.getVisibleRegion. */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
