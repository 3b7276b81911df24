// Stand-in for Google Maps' CameraUpdate (the map renderer needs Google Play services, not here): where the camera is to look.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;

    CameraUpdate(LatLng target) {
        this.target = target;
    }
}
