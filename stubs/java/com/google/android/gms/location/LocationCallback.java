// Stand-in for Play services' LocationCallback (its host, Google Play services, can't run here): told of each batch of fixes.
package com.google.android.gms.location;

/**
 * Lacks onLocationAvailability, which Play services' callback also has.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
