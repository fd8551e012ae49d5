// Stand-in for Google Play services maps (renderer host not rebuilt): marker icon source (bitmap or drawable id), never drawn.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    /** Null when the icon comes from a resource. */
    private final Bitmap mBitmap;
    /** 0 when the icon comes from a bitmap. */
    private final int mResourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        mBitmap = bitmap;
        mResourceId = resourceId;
    }
}
