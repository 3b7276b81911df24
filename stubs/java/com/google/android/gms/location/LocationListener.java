// Stand-in for Play services' fused LocationListener (its host, Google Play services, can't run here): told of each fix.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
