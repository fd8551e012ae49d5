// Stand-in for Google Play services maps (renderer host not rebuilt): plain FrameLayout hosting a GoogleMap, no tiles drawn.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final int BACKGROUND_COLOR = 0xFFE8E4DC;
    private static final String KEY_LATITUDE = "com.google.android.gms.maps.MapView.latitude";
    private static final String KEY_LONGITUDE = "com.google.android.gms.maps.MapView.longitude";
    private static final String KEY_ZOOM = "com.google.android.gms.maps.MapView.zoom";
    private static final CameraPosition DEFAULT_CAMERA = CameraPosition.fromLatLngZoom(new LatLng(0d, 0d), 2f);

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;
    /** Camera the map starts with: the default one or the one restored in onCreate. */
    private CameraPosition mInitialCamera = DEFAULT_CAMERA;
    private float mDownX;
    private float mDownY;
    private boolean mTapCandidate;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setBackgroundColor(BACKGROUND_COLOR);
    }

    /** Restores the camera saved by onSaveInstanceState, if the bundle holds one. */
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LATITUDE),
                    savedInstanceState.getDouble(KEY_LONGITUDE));
            mInitialCamera = CameraPosition.fromLatLngZoom(target, savedInstanceState.getFloat(KEY_ZOOM));
        }
    }

    /** Nothing to resume: no renderer runs behind this view. */
    public void onResume() {
    }

    /** Nothing to pause either. */
    public void onPause() {
    }

    /** Drops a map callback that has not run yet, and the map's pending idle. */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mMap != null) {
            mMap.onDestroy();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition camera = mMap != null ? mMap.getCameraPosition() : mInitialCamera;
        outState.putDouble(KEY_LATITUDE, camera.target.latitude);
        outState.putDouble(KEY_LONGITUDE, camera.target.longitude);
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    /** The callback always runs later on the main looper, never inside this call. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mMap == null) {
                    mMap = new GoogleMap(MapView.this, mInitialCamera);
                }
                callback.onMapReady(mMap);
            }
        });
    }

    /** Taps are passed to the map (marker or map click); drags are ignored. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mTapCandidate = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop) {
                    mTapCandidate = false;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mTapCandidate) {
                    mTapCandidate = false;
                    performClick();
                    if (mMap != null) {
                        mMap.onTap(event.getX(), event.getY());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mTapCandidate = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
