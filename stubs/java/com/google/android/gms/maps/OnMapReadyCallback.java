// Stand-in for Google Maps' OnMapReadyCallback (the map renderer needs Google Play services, not here): told when the map is ready.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
