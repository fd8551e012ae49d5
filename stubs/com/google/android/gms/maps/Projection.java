// Stand-in for Google Play services maps (renderer host not rebuilt): Web-Mercator snapshot of the camera over the view size.
package com.google.android.gms.maps;

import android.graphics.PointF;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Immutable, so it can be read off the main thread (DefaultClusterRenderer does). */
public final class Projection {
    /** Width of one world tile at zoom 0, in dp. */
    private static final double TILE_DP = 256d;
    /** Just below 180, since LatLng folds 180 onto -180. */
    private static final double EAST_LIMIT = 179.999999d;

    /** World width in pixels at the camera zoom. */
    private final double mWorldSize;
    /** Camera target in world pixels. */
    private final double mTargetX;
    private final double mTargetY;
    /** Padded part of the view, in view pixels; the target sits at its centre. */
    private final float mLeft;
    private final float mTop;
    private final float mRight;
    private final float mBottom;

    Projection(CameraPosition camera, int width, int height, int paddingLeft, int paddingTop,
               int paddingRight, int paddingBottom, float density) {
        mWorldSize = TILE_DP * density * Math.pow(2d, camera.zoom);
        mTargetX = worldX(camera.target.longitude);
        mTargetY = worldY(camera.target.latitude);
        mLeft = Math.min(paddingLeft, width);
        mTop = Math.min(paddingTop, height);
        mRight = Math.max(mLeft, width - paddingRight);
        mBottom = Math.max(mTop, height - paddingBottom);
    }

    public VisibleRegion getVisibleRegion() {
        double north = fromScreen(mLeft, mTop).latitude;
        double south = fromScreen(mLeft, mBottom).latitude;
        double west;
        double east;
        if (mRight - mLeft >= mWorldSize) {
            west = -180d;
            east = EAST_LIMIT;
        } else {
            west = fromScreen(mLeft, mTop).longitude;
            east = fromScreen(mRight, mTop).longitude;
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    /** Geographic position under a view pixel. */
    LatLng fromScreen(float x, float y) {
        double wx = mTargetX + x - (mLeft + mRight) / 2f;
        double wy = Math.max(0d, Math.min(mWorldSize, mTargetY + y - (mTop + mBottom) / 2f));
        double lng = wx / mWorldSize * 360d - 180d;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * wy / mWorldSize))));
        return new LatLng(lat, lng);
    }

    /** View pixel of a geographic position (nearest copy of the world). */
    PointF toScreen(LatLng latLng) {
        double dx = worldX(latLng.longitude) - mTargetX;
        if (dx > mWorldSize / 2d) {
            dx -= mWorldSize;
        } else if (dx < -mWorldSize / 2d) {
            dx += mWorldSize;
        }
        double dy = worldY(latLng.latitude) - mTargetY;
        return new PointF((float) ((mLeft + mRight) / 2f + dx), (float) ((mTop + mBottom) / 2f + dy));
    }

    private double worldX(double longitude) {
        return (longitude + 180d) / 360d * mWorldSize;
    }

    private double worldY(double latitude) {
        double sin = Math.max(-0.9999d, Math.min(0.9999d, Math.sin(Math.toRadians(latitude))));
        return (0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI)) * mWorldSize;
    }
}
