// Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps not served): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
