// Stand-in for Play services' FusedLocationProviderApi (its host, Google Play services, can't run here): delivers the fixes of Android's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** Each GPS fix, at most once per interval and after the smallest displacement, goes to the listener on the caller's looper. */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider feeds the listener, and priority and fastest interval are never
        // read; Play services picks and fuses sources by priority and honours the fastest
        // interval.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), request.getSmallestDisplacement(), new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        });
    }
}
