/*
 * Records the driver's position for a ride-hailing driver app, logs it and shares it with the app.
 * startTracking takes a wake lock and registers GPS, network and fused location providers plus
 * motion sensors. Each accepted fix goes through handleLocation, which measures distance from the
 * previous fix, saves a LocationLog, updates the shared heading and notifies the registered
 * LocationCallback2 listeners. When there is no current trip, it also sends the position to the
 * server. Sensor callbacks keep the compass azimuth in the static heading, which bearingBetween
 * may use. State is held in static fields, so every instance and the listener singleton share it.
 */
package com.veldavel.cabbydriver.services;

import android.Manifest;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.veldavel.cabbydriver.HomeScreen;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.R;
import com.veldavel.cabbydriver.TripStartedFragment;
import com.veldavel.cabbydriver.common.DistanceUtils;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.model.LatLng2;
import com.veldavel.cabbydriver.model.LocationLog;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocationService extends IntentService implements SensorEventListener, com.google.android.gms.location.LocationListener {

    final String tag = "LocationService";
    /**
     * Most recent accepted fix. It is null until the first fix after startTracking or onDestroy,
     * and the provider filters use that null to let the first fix through.
     */
    public static Location lastLocation;
    /**
     * Callbacks keyed by tag. Registering with a tag that is already present replaces the older
     * callback.
     */
    public static HashMap<String, LocationService.LocationCallback2> listeners = new HashMap<>();
    /**
     * Degrees in 0..360. Sensor callbacks write it and handleLocation reads it on other threads,
     * which is why it is volatile.
     */
    public static volatile float heading;
    static Date lastHeadingTime = new Date();
    /**
     * Used only for the distance stored in each LocationLog. startTracking does not reset it, so
     * the first fix of a new session is measured from the last fix of the previous one.
     */
    static Location previousLocation = null;
    private PowerManager.WakeLock wakeLock;
    static ScheduledExecutorService scheduler = null;
    static boolean onRide = false;
    static SensorManager sensorManager;
    public static Sensor accelerometerSensor;
    public static Sensor magnetometerSensor;
    public static Sensor orientationSensor;
    public static float[] accelerometerValues = new float[3];
    public static float[] magnetometerValues = new float[3];
    public static float[] rotationMatrix = new float[9];
    public static float[] inclinationMatrix = new float[9];
    /**
     * orientationAngles[0] holds the azimuth in radians, as filled in by
     * SensorManager.getOrientation.
     */
    public static float[] orientationAngles = new float[3];
    private LocationManager locationManager;
    static boolean useSensorHeading = false;
    static LocationListener listenerInstance;
    private android.location.LocationListener gpsListener;
    private android.location.LocationListener networkListener;

    static {
        heading = 0;
    }

    /**
     * Returns the cached heading unless the last recompute was more than 20 whole seconds ago. It
     * then takes the heading from the sensor azimuth when useSensorHeading is set, or from the
     * great-circle bearing between the two points otherwise.
     */
    public static float bearingBetween(LatLng startPoint, LatLng endPoint) {

        // recompute the heading at most every 20 seconds
        Date currentTime = new Date();
        long diff = currentTime.getTime() - lastHeadingTime.getTime();
        // toSeconds truncates, so a gap of 20,999 ms counts as 20 and is not enough. A recompute
        // needs at least 21,000 ms.
        long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);

        if (useSensorHeading && seconds > 20) {
            lastHeadingTime = currentTime;
            // getOrientation gives the azimuth in the range -180..180 degrees. Adding 360 before
            // % 360 maps it onto 0..360, so -90 (west) becomes 270.
            heading = (float) ((Math.toDegrees(orientationAngles[0]) + 360) % 360);
        } else {
            if (seconds > 20) {
                double lat1 = Math.toRadians(startPoint.latitude);
                double lng1 = startPoint.longitude;
                double lat2 = Math.toRadians(endPoint.latitude);
                double longDiff = Math.toRadians(endPoint.longitude - lng1);
                double y = Math.sin(longDiff) * Math.cos(lat2);
                double x = java.lang.Math.cos(lat1) * java.lang.Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(longDiff);
                // atan2 yields -180..180 degrees, and the +360 then %360 shifts it into 0..360.
                // For example, -45 becomes 315.
                double brng = (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
                // The stored heading is 360 minus the bearing. A bearing of 90 is therefore stored
                // as 270.
                heading = (float) (360 - brng);
                lastHeadingTime = currentTime;
            } else
                return heading;
        }

        return heading;
    }


    public LocationService() {
        super("LocationService");
    }


    /**
     * Every accepted fix ends up here. It holds the service's monitor, so fixes from the fused
     * listener and the two provider listeners are processed one at a time. Any exception is logged
     * and the fix is dropped.
     */
    private void handleLocation(Location location) {
        synchronized (this) {
            // A fix has arrived, so any waiting prompt that shows either of these messages is
            // closed.
            PromptDialog.dismissIfMessageMatches(getString(R.string.getting_location));
            PromptDialog.dismissIfMessageMatches(getString(R.string.wait));
            double distance = 0;
            try {
                if (previousLocation != null)
                    distance = DistanceUtils.distanceMeters(previousLocation.getLatitude(), previousLocation.getLongitude(),
                            location.getLatitude(), location.getLongitude());
                previousLocation = location;

                // These reads assume appState.loginResponse is set. The listeners check this
                // before calling, and if it is missing the catch block logs the exception.
                boolean hasTrip = VeldavelApp.appState.currentTrip != null;
                boolean online = VeldavelApp.appState.loginResponse.isOnline;
                onRide = hasTrip && VeldavelApp.appState.currentTrip.getStatus().equals(EventType.start_ride.getValue());
                // Status encodes the driver state: 2 with a trip, 1 online without a trip, 0
                // offline. For example, an online driver with no trip logs 1.
                int status = hasTrip ? 2 : online ? 1 : 0;
                LocationLog locationLog = new LocationLog();
                locationLog.setAccuracy(location.getAccuracy());
                locationLog.setDate(new Date());
                locationLog.setDistance(distance);
                locationLog.setStatus(status);
                locationLog.setLatLng(new LatLng2(location.getLatitude(), location.getLongitude()));
                locationLog.getLatLng().save();
                locationLog.setTime(new Date().getTime());
                locationLog.setDriverId(VeldavelApp.appState.loginResponse.getDriverId());
                locationLog.save();

                // The first fix only sets lastLocation and reports the existing heading through
                // onLocationWithHeading. Each later fix recomputes the heading from the last fix
                // to this one and goes to onLocationDetailed with its saved log.
                if (lastLocation != null) {
                    heading = bearingBetween(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()),
                            new LatLng(location.getLatitude(), location.getLongitude()));
                    for (LocationService.LocationCallback2 lc : listeners.values()) {
                        lc.onLocationDetailed(location, heading, locationLog);
                    }
                    lastLocation = location;
                } else {
                    lastLocation = location;
                    for (LocationService.LocationCallback2 lc : listeners.values()) {
                        lc.onLocationWithHeading(location, heading);

                    }
                }
                // The server gets a location update only while there is no current trip.
                if (!hasTrip)
                    VeldavelApp.appState.retrofitService.updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), heading);


            } catch (Exception ex) {
                LogEntry.logException(0, getString(R.string.log_location), ex);
            }
        }

    }

    /**
     * Clears lastLocation so the provider filters accept the next accurate fix, and calls
     * stopUpdates first so a repeated call does not stack listeners or wake locks. If neither
     * location permission is granted it returns early, and no providers or sensors are registered.
     */
    public void startTracking() {
        lastLocation = null;
        stopUpdates();
        PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "all:wakeLock");
        wakeLock.acquire();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // GPS updates come at most every 5000 ms and only after a move of at least 5 m. The
        // provider listeners reach handleLocation through ServiceLocationListener.service, which
        // requestFusedLocationUpdates sets further down.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000, 5, gpsListener = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                try {
                    // A fix is passed on only when a login response exists and either no fix has
                    // been recorded yet and accuracy is under 80 m, or the login has no token.
                    if (VeldavelApp.appState.loginResponse != null && ((LocationService.lastLocation == null && location.getAccuracy() < 80) || VeldavelApp.appState.loginResponse.getToken() == null)) {

                        ServiceLocationListener.service.handleLocation(location);
                    }
                } catch (Exception ex) {
                    LogEntry.logException(0, "location", ex);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
        // The network provider uses the same 5000 ms / 5 m limits and the same acceptance rule as
        // the GPS listener.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 5000, 5, networkListener = new android.location.LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                try {
                    if (VeldavelApp.appState.loginResponse != null && ((LocationService.lastLocation == null && location.getAccuracy() < 80) || VeldavelApp.appState.loginResponse.getToken() == null)) {
                        ServiceLocationListener.service.handleLocation(location);

                    }
                } catch (Exception ex) {
                    LogEntry.logException(0, "location", ex);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        });
        requestFusedLocationUpdates();
        try {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            magnetometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
            orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (sensorManager != null) {
                sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, magnetometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
            }
        } catch (Exception ex) {
            LogEntry.logException(2, "sensormgr", ex);
        }
        // Only the local field is cleared here. Any scheduler created elsewhere is not shut down,
        // whereas stopTracking shuts it down.
        scheduler = null;


    }

    /**
     * Needs startTracking to have run first, because locationManager is only assigned there. If
     * GPS is off, the new callback is told right away through onGpsDisabled.
     */
    public void registerListener(LocationService.LocationCallback2 locationCallback, String tag) {
        listeners.put(tag, locationCallback);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            locationCallback.onGpsDisabled();

        }
    }

    /**
     * Removing the callback for the trip screen's tag also ends tracking and clears the selected
     * stop. Any other tag only removes that callback.
     */
    public void unregisterListener(String tag) {
        listeners.remove(tag);
        if (tag.equals(TripStartedFragment.class.getName())) {
            stopTracking();
            TripStartedFragment.selectedStop = null;
            LogEntry.log(2, getString(R.string.log_stop_wp), "class" + tag);

        }

    }

    /**
     * Same as unregisterListener, except the caller decides whether to stop through the flag
     * rather than by tag.
     */
    public void unregisterListenerAndStop(String tag, boolean stop) {
        listeners.remove(tag);
        if (stop) {
            stopTracking();
            TripStartedFragment.selectedStop = null;
            LogEntry.log(2, getString(R.string.log_stop_wp), "class" + tag);

        }

    }

    @Override
    public IBinder onBind(Intent intent) {

        // Each bind gets a new binder, and every binder returns this same service.
        return new LocationBinder();
    }

    public class LocationBinder extends Binder {


        ScheduledExecutorService executor = null;

        public LocationService getService() {
            // Return this instance so clients can call public methods
            return LocationService.this;
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lastLocation = null;
        scheduler = null;
        stopUpdates();
    }

    /**
     * Releases the wake lock and removes the provider and sensor listeners that startTracking
     * registered, so a service that is destroyed or started again leaves none behind.
     */
    private void stopUpdates() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        if (gpsListener != null)
            locationManager.removeUpdates(gpsListener);
        if (networkListener != null)
            locationManager.removeUpdates(networkListener);
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed. Because
        // super.onStartCommand is not called, IntentService never queues the intent for
        // onHandleIntent.
        return START_STICKY;
    }

    /**
     * Shuts down the scheduler and removes foreground status with its notification. Location and
     * sensor listeners stay registered until stopUpdates runs.
     */
    public void stopTracking() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        stopForeground(true);
    }

    public void release() {
    }

    /**
     * Falls back to HomeScreen.lastKnownLatLng when no fix has been accepted since tracking
     * started.
     */
    public LatLng getCurrentLatLng() {
        if (lastLocation != null) {
            return new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
        } else {
            return HomeScreen.lastKnownLatLng;
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Asks for high-accuracy fused fixes about every 10,000 ms, as often as every 500 ms, and only
     * after a move of 5 m.
     */
    public LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(500);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(5);
        return mLocationRequest;
    }

    /**
     * Registers the shared ServiceLocationListener with HomeScreen.apiClient. That call also
     * points the listener, and so the provider listeners, at this service. Errors are logged and
     * not rethrown.
     */
    public void requestFusedLocationUpdates() {
        try {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (LocationServices.FusedLocationApi != null)
                LocationServices.FusedLocationApi.requestLocationUpdates(HomeScreen.apiClient, createLocationRequest(), ServiceLocationListener.getInstance(this));
        } catch (Exception e) {
            LogEntry.logException(0, getString(R.string.log_stop_location_service), e);
        }
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        handleLocation(location);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Copies accelerometer or magnetometer readings into the shared arrays. When a reading counts
     * as updated, it rebuilds the rotation matrix and stores the azimuth as heading.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            boolean isUpdated = false;
            switch (event.sensor.getType()) {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    System.arraycopy(event.values, 0, magnetometerValues, 0,
                            magnetometerValues.length);
                    // A magnetometer reading whose z component is exactly 0 is treated as no
                    // update, and the event is ignored.
                    isUpdated = (magnetometerValues[2] != 0);
                    break;

                case Sensor.TYPE_ACCELEROMETER:
                    System.arraycopy(event.values, 0, accelerometerValues, 0,
                            accelerometerValues.length);
                    // An accelerometer reading whose x component is exactly 0 is likewise ignored.
                    isUpdated = (accelerometerValues[0] != 0);
                    break;
            }

            if (!isUpdated)
                return;

            // getRotationMatrix returns false, for example when the device is in free fall, and
            // the heading then keeps its old value.
            boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, accelerometerValues, magnetometerValues);

            if (success) {
                SensorManager.getOrientation(rotationMatrix, orientationAngles);
                heading = (float) ((Math.toDegrees(orientationAngles[0]) + 360) % 360);
            }

        } catch (Exception ex) {
            LogEntry.logException(2, "sensormgr", ex);
        }
    }

    /**
     * Single fused-location listener shared through listenerInstance. Each getInstance call points
     * it at the latest service passed in, and the provider listeners also route through that
     * service field.
     */
    static class ServiceLocationListener implements LocationListener {
        static LocationService service;

        public static LocationListener getInstance(LocationService service) {
            if (listenerInstance == null) {
                listenerInstance = new ServiceLocationListener();
            }
            ServiceLocationListener.service = service;
            return listenerInstance;
        }

        @Override
        public void onLocationChanged(Location location) {
            try {
                // Applies the same acceptance rule as the provider listeners: a first fix with
                // accuracy under 80 m, or any fix while the login has no token.
                if (VeldavelApp.appState.loginResponse != null && ((lastLocation == null && location.getAccuracy() < 80) || VeldavelApp.appState.loginResponse.getToken() == null)) {
                    service.handleLocation(location);
                }
            } catch (Exception ex) {
                LogEntry.logException(0, "location", ex);
            }
        }
    }

    /**
     * handleLocation delivers a service's first fix to onLocationWithHeading and each later fix to
     * onLocationDetailed. registerListener calls onGpsDisabled when the GPS provider is off.
     */
    public interface LocationCallback2 {
        void onLocation(Location location);

        void onLocationWithHeading(Location location, float heading);

        void onLocationDetailed(Location location, float heading, LocationLog locationLog);

        void onGpsDisabled();

    }
}
