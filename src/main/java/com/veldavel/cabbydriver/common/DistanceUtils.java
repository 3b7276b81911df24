/*
 * Gives the straight-line distance in meters between two coordinates, using Android's
 * Location.distanceBetween and widening the float result to double.
 */
package com.veldavel.cabbydriver.common;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public class DistanceUtils {
    public static double distanceMeters(double lat_a, double lng_a, double lat_b, double lng_b) {
        float[] dist = new float[1];
        // Only the first slot is needed, and it receives the distance.
        Location.distanceBetween(lat_a, lng_a, lat_b, lng_b, dist);
        return dist[0];
    }

    public static double distanceMeters(LatLng from, LatLng to){
        // from is source, to is destination
        return distanceMeters(from.latitude, from.longitude, to.latitude, to.longitude);
    }

}
