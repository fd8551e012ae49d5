// Stand-in for Google Play services maps (renderer host not rebuilt): a marker added to a GoogleMap, holding its own options.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private static int sNextId;

    private final int mId;
    /** Copy of the options given to addMarker; the setters below update it. */
    private final MarkerOptions mOptions;
    /** The map's marker list, which remove() takes this marker out of. */
    private final Collection<Marker> mOwner;

    /** Stand-in constructor; only GoogleMap.addMarker builds markers. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        synchronized (Marker.class) {
            mId = sNextId++;
        }
        mOptions = new MarkerOptions()
                .position(options.mPosition)
                .icon(options.mIcon)
                .anchor(options.mAnchorU, options.mAnchorV)
                .alpha(options.mAlpha);
        mOwner = owner;
    }

    public LatLng getPosition() {
        return mOptions.mPosition;
    }

    public void setPosition(LatLng latLng) {
        mOptions.position(latLng);
    }

    public void setIcon(BitmapDescriptor iconDescriptor) {
        mOptions.icon(iconDescriptor);
    }

    public void setAnchor(float anchorU, float anchorV) {
        mOptions.anchor(anchorU, anchorV);
    }

    public void setAlpha(float alpha) {
        mOptions.alpha(alpha);
    }

    public void remove() {
        mOwner.remove(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Marker && ((Marker) o).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
