package com.veldavel.cabbydriver;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Iterator;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        removeAddedRides();
    }

    /** Adds a copy of a seed booking for the seed driver, days from today, with the given status. */
    static void addRide(String id, int days, String status) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, days);
        synchronized (Host.server) {
            JsonObject ride = Host.server.booking("bk-3003").deepCopy();
            ride.addProperty("request_id", "t3-" + id);
            ride.addProperty("order_id", "ORD-" + id);
            ride.addProperty("status", status);
            ride.addProperty("trip_time", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "T04:30:00.000Z");
            Host.server.data().getAsJsonArray("bookings").add(ride);
        }
    }

    static void removeAddedRides() {
        synchronized (Host.server) {
            Iterator<JsonElement> it = Host.server.data().getAsJsonArray("bookings").iterator();
            while (it.hasNext()) if (it.next().getAsJsonObject().get("request_id").getAsString().startsWith("t3-")) it.remove();
        }
    }

    static JsonObject driver() {
        return Host.server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    static String serverLat() {
        synchronized (Host.server) {
            return driver().has("location") ? driver().getAsJsonObject("location").get("lat").getAsString() : null;
        }
    }

    static void fix(LocationManager manager, double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** Job 5: the driver's name, going online (work status stored), fixes sent while online every 30 s, offline stops them. */
    @Test
    public void goOnlineSendsStatusAndLocations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        synchronized (Host.server) {
            driver().addProperty("is_online", false);
        }
        HomeScreen home = Host.logIn();
        assertTrue(Host.screenText(home).contains("Ravi Kumar"));
        SwitchCompat online = home.findViewById(R.id.onlineSwitch);
        assertFalse(online.isChecked());

        online.performClick();
        assertTrue(Host.waitFor(() -> HomeScreen.locationUpdatesEnabled));
        assertTrue(driver().get("is_online").getAsBoolean());
        fix(manager, 25.1801, 75.8301);
        assertTrue(Host.waitFor(() -> "25.1801".equals(serverLat())));
        assertEquals(new LatLng(25.1801, 75.8301), HomeScreen.mainMap.getCameraTarget());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fix(manager, 25.1901, 75.8401);
        assertTrue(Host.waitFor(() -> "25.1901".equals(serverLat())));

        online.performClick();
        assertTrue(Host.waitFor(() -> !HomeScreen.locationUpdatesEnabled));
        assertFalse(driver().get("is_online").getAsBoolean());
        assertFalse(online.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        fix(manager, 25.2001, 75.8501);
        Host.waitFor(() -> false);
        assertEquals("25.1901", serverLat());
    }

    /** Job 5: today's rides from the server are listed; RESUME on one opens that ride. */
    @Test
    public void todaysRideResumes() throws Exception {
        addRide("T3TODAY", 0, "scheduled");
        HomeScreen home = Host.logIn();
        RecyclerView rides = home.findViewById(R.id.todaysRidesView);
        assertTrue(Host.waitFor(() -> rides.getChildCount() > 0));
        assertTrue(Host.screenText(home).contains("Trip ID: ORD-T3TODAY"));

        rides.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okButton).performClick();
        assertTrue(Host.waitFor(() -> shown(home) instanceof TripAcceptedFragment));
        assertEquals("t3-T3TODAY", VeldavelApp.AppState.currentTrip.getRequestId());
    }

    static Fragment shown(HomeScreen home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /** Job 12: the map shows its marker. */
    @Test
    public void mapsActivityShowsMarker() throws Exception {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(Host.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty()));
        Marker marker = map[0].getMarkers().get(0);
        assertEquals(new LatLng(-34, 151), marker.getPosition());
        assertEquals("Marker in Sydney", marker.getTitle());
    }
}
