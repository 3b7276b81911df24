// Stand-in for Play services' FusedLocationProviderClient (its host, Google Play services, can't run here): delivers the fixes of Android's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;

    /** The GPS listener behind each callback asked for, as Play services keeps them per app. */
    private static final Map<LocationCallback, android.location.LocationListener> requests = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** Each GPS fix, at most once per interval and after the smallest displacement, goes to the callback as a LocationResult (a null looper: the caller's). */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        android.location.LocationListener listener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        requests.put(callback, listener);
        // Each GPS fix arrives alone in its own result, and priority and fastest interval go
        // unread; Play services fuses sources and can batch several fixes into one result.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), request.getSmallestDisplacement(), listener, looper);
        return Tasks.forResult(null);
    }

    /** Stops the updates going to the callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener listener = requests.remove(callback);
        if (listener != null)
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
        return Tasks.forResult(null);
    }
}
