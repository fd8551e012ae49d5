// Stand-in for Google Play services maps (renderer host not rebuilt): callback receiving the map from MapView.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
