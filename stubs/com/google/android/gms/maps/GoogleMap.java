// Stand-in for Google Play services maps (renderer host not rebuilt): keeps markers, camera and listeners; draws nothing.
package com.google.android.gms.maps;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Main-thread object, like the real one. Camera changes are applied at once (no animation). */
public final class GoogleMap {
    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Radius, in dp, within which a tap hits a marker. */
    private static final float MARKER_HIT_DP = 24f;

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** In adding order; the last one is on top. */
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCamera;
    private int mPaddingLeft;
    private int mPaddingTop;
    private int mPaddingRight;
    private int mPaddingBottom;
    private boolean mMyLocationEnabled;
    private boolean mIdlePending;

    private OnCameraIdleListener mOnCameraIdleListener;
    private OnCameraMoveListener mOnCameraMoveListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    private final Runnable mIdleRunnable = new Runnable() {
        @Override
        public void run() {
            mIdlePending = false;
            if (mOnCameraIdleListener != null) {
                mOnCameraIdleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(MapView mapView, CameraPosition camera) {
        mMapView = mapView;
        mCamera = camera;
        // The real map reports idle once it has loaded, even without a camera change.
        postCameraIdle();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(mCamera);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        mCamera = CameraPosition.fromLatLngZoom(next.target, zoom);
        if (mOnCameraMoveListener != null) {
            mOnCameraMoveListener.onCameraMove();
        }
        postCameraIdle();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight(), mPaddingLeft,
                mPaddingTop, mPaddingRight, mPaddingBottom, density());
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        mOnCameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        mOnCameraMoveListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    /** A tap on the map view: the topmost marker near it gets the click, else the map does. */
    void onTap(float x, float y) {
        Projection projection = getProjection();
        float radius = MARKER_HIT_DP * density();
        for (int i = mMarkers.size() - 1; i >= 0; i--) {
            Marker marker = mMarkers.get(i);
            LatLng position = marker.getPosition();
            if (position == null) {
                continue;
            }
            PointF point = projection.toScreen(position);
            if (Math.hypot(point.x - x, point.y - y) <= radius) {
                // Unconsumed clicks centre the camera on the marker, as the real map does.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLng(position));
                }
                return;
            }
        }
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(projection.fromScreen(x, y));
        }
    }

    /** Called by the map view's onDestroy: a destroyed map reports no idle any more. */
    void onDestroy() {
        mHandler.removeCallbacks(mIdleRunnable);
    }

    /** Several camera changes in a row give one idle call, after they are done. */
    private void postCameraIdle() {
        if (!mIdlePending) {
            mIdlePending = true;
            mHandler.post(mIdleRunnable);
        }
    }

    private float density() {
        return mMapView.getResources().getDisplayMetrics().density;
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
