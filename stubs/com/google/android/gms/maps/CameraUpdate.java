// Stand-in for Google Play services maps (renderer host not rebuilt): a pending camera change (new target and/or zoom).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    private final LatLng mTarget;
    /** New zoom, or NaN to keep the current one. */
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        LatLng target = mTarget != null ? mTarget : current.target;
        float zoom = Float.isNaN(mZoom) ? current.zoom : mZoom;
        return CameraPosition.fromLatLngZoom(target, zoom);
    }
}
