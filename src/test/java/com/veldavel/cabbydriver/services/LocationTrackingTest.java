/*
 * Robolectric tests of LocationService. Fixes fed through Host reach the service, which drops
 * inaccurate ones and stores the rest as LocationLog rows, each with its distance from the
 * previous one. It also sends them to the test server while the driver is marked online there. Two
 * sources of heading are checked: the bearing between two points, held for 20 seconds once
 * computed, and the compass built from accelerometer and magnetic readings. The last test checks
 * that restarting tracking and then destroying the service leaves wake locks and listeners
 * balanced.
 */
package com.veldavel.cabbydriver.services;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;

import com.google.android.gms.maps.model.LatLng;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.Host;
import com.veldavel.cabbydriver.model.LocationLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import static com.veldavel.cabbydriver.Host.serverDriver;
import static com.veldavel.cabbydriver.Host.serverLat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fixes filtered by accuracy, stored as location logs with their distance, and sent to the server; the heading. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    static List<LocationLog> logs() {
        return SQLite.select().from(LocationLog.class).queryList();
    }

    /** Online: an inaccurate fix is dropped; accurate ones are stored with accuracy, status and distance, and sent. */
    @Test
    public void fixesAreFilteredStoredAndSent() throws Exception {
        Host.enableLocation();
        synchronized (Host.server) {
            // Marked online on the server so that the service sends its fixes; the finally sets it
            // back for other tests.
            serverDriver().addProperty("is_online", true);
        }
        try {
            Host.logIn();
            // An accuracy of 120 is too coarse: this fix is neither stored nor sent.
            Host.locationFix(25.1701, 75.8201, 120);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));     // the update interval asked for
            assertEquals(0, logs().size());

            Host.locationFix(25.1801, 75.8301, 12);
            // The server's latitude turning to 25.1801 shows the fix was sent; the stored row is
            // checked only after that.
            assertTrue(Host.waitFor(() -> "25.1801".equals(serverLat())));
            LocationLog first = logs().get(0);
            assertEquals(12, first.getAccuracy(), 0.01);
            assertEquals(1, first.getStatus());
            assertEquals("drv-1001", first.getDriverId());

            // The main looper's clock is moved past the update interval before the next fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Host.locationFix(25.1901, 75.8301, 12);
            assertTrue(Host.waitFor(() -> "25.1901".equals(serverLat())));
            assertEquals(2, logs().size());
            assertEquals(1108, logs().get(1).getDistance(), 3);     // 0.01 degree of latitude

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Host.locationFix(25.19012, 75.8301, 12);                   // 2 m on: under the distance asked for
            // Idled so that a fix on its way would have been delivered before the count.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, logs().size());
        } finally {
            synchronized (Host.server) {
                serverDriver().addProperty("is_online", false);
            }
        }
    }

    /** Rule: the heading is the complement of the bearing between two points, recomputed at most every 20 s. */
    @Test
    public void headingBetweenTwoPoints() {
        LatLng from = new LatLng(25.18, 75.83);
        // Setting the last heading time to the epoch makes the next call compute the heading
        // afresh.
        LocationService.lastHeadingTime = new Date(0);
        // Due east is bearing 90, and 360 - 90 = 270.
        assertEquals(270, LocationService.bearingBetween(from, new LatLng(25.18, 75.84)), 0.01);
        // Within the 20 seconds the last heading, 270, comes back even though this point is due
        // north.
        assertEquals(270, LocationService.bearingBetween(from, new LatLng(25.19, 75.83)), 0.01);
        LocationService.lastHeadingTime = new Date(0);
        // Recomputed now: due north is bearing 0, which comes back as 360 rather than 0.
        assertEquals(360, LocationService.bearingBetween(from, new LatLng(25.19, 75.83)), 0.01);
        LocationService.lastHeadingTime = new Date(0);
        assertEquals(222.15, LocationService.bearingBetween(from, new LatLng(25.17, 75.84)), 0.01);     // bearing 137.85
    }

    /** Rule: the compass heading runs clockwise from north, so facing west gives 270 and east 90. */
    @Test
    public void compassHeadingWestAndEast() {
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        // Gravity entirely on z: the device lies flat, face up.
        service.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), new float[]{0, 0, 9.81f}).build());
        // A field with x at 20 and a downward z gives west; the next reading flips x to -20 and
        // gives east.
        service.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[]{20, 0, -40}).build());
        assertEquals(270, LocationService.heading, 0.5);
        service.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), new float[]{-20, 0, -40}).build());
        assertEquals(90, LocationService.heading, 0.5);
    }

    /** Tracking started again holds one wake lock and one listener per provider; destroy releases them all. */
    @Test
    public void restartAndDestroyLeaveNothingBehind() {
        Host.enableLocation();
        LocationService service = Robolectric.buildService(LocationService.class).create().get();
        LocationManager manager = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
        SensorManager sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        // A sensor is added so that startTracking has an accelerometer to register for.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Listeners registered before this service are counted first, so that only its own are
        // compared.
        int before = shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size();
        service.startTracking();
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startTracking();
        // The restart released the first wake lock rather than holding a second one.
        assertFalse(first.isHeld());
        // One listener more, not two: the first registration was removed when tracking started
        // again.
        assertEquals(before + 1, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertTrue(shadowOf(sensors).hasListener(service));

        // Destroy brings every count back to where it began.
        service.onDestroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(before, shadowOf(manager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
        assertFalse(shadowOf(sensors).hasListener(service));
    }
}
