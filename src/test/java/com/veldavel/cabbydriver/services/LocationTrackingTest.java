package com.veldavel.cabbydriver.services;

import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.Host;
import com.veldavel.cabbydriver.model.LocationLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;
import java.util.List;

import static com.veldavel.cabbydriver.Host.serverDriver;
import static com.veldavel.cabbydriver.Host.serverLat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 17: fixes filtered by accuracy, stored as location logs with their distance, and sent to the server; the heading. */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackingTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    static List<LocationLog> logs() {
        return SQLite.select().from(LocationLog.class).c();     // queryList
    }

    /** Online: an inaccurate fix is dropped; accurate ones are stored with accuracy, status and distance, and sent. */
    @Test
    public void fixesAreFilteredStoredAndSent() throws Exception {
        Host.enableLocation();
        synchronized (Host.server) {
            serverDriver().addProperty("is_online", true);
        }
        try {
            Host.logIn();
            Host.locationFix(25.1701, 75.8201, 120);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));     // the update interval asked for
            assertEquals(0, logs().size());

            Host.locationFix(25.1801, 75.8301, 12);
            assertTrue(Host.waitFor(() -> "25.1801".equals(serverLat())));
            LocationLog first = logs().get(0);
            assertEquals(12, first.getAccuracy(), 0.01);
            assertEquals(1, first.getStatus());
            assertEquals("drv-1001", first.getDriverId());

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Host.locationFix(25.1901, 75.8301, 12);
            assertTrue(Host.waitFor(() -> "25.1901".equals(serverLat())));
            assertEquals(2, logs().size());
            assertEquals(1108, logs().get(1).getDistance(), 3);     // 0.01 degree of latitude

            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            Host.locationFix(25.19012, 75.8301, 12);                   // 2 m on: under the distance asked for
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
        LocationService.lastHeadingTime = new Date(0);
        assertEquals(270, LocationService.bearingBetween(from, new LatLng(25.18, 75.84)), 0.01);
        assertEquals(270, LocationService.bearingBetween(from, new LatLng(25.19, 75.83)), 0.01);
        LocationService.lastHeadingTime = new Date(0);
        assertEquals(360, LocationService.bearingBetween(from, new LatLng(25.19, 75.83)), 0.01);
        LocationService.lastHeadingTime = new Date(0);
        assertEquals(222.15, LocationService.bearingBetween(from, new LatLng(25.17, 75.84)), 0.01);     // bearing 137.85
    }
}
