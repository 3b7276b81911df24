/*
 * Runs the home screen tests against Host's test server. Rides are added as copies of seed booking
 * bk-3003 with request ids starting "t3-", and tearDown removes every such booking so the next
 * test sees the seed data. Server data is changed inside synchronized (Host.server). The main
 * looper's clock is advanced to fire the periodic location upload.
 */
package com.veldavel.cabbydriver;

import android.app.Dialog;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Iterator;

import static com.veldavel.cabbydriver.Host.serverLat;
import static com.veldavel.cabbydriver.Host.shown;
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
        // Example: days 0 means today, and -1 means yesterday.
        day.add(Calendar.DATE, days);
        synchronized (Host.server) {
            JsonObject ride = Host.addBookingCopy("bk-3003", "t3-" + id, status);
            ride.addProperty("order_id", "ORD-" + id);
            // The date is formatted in the default time zone, and the time of day is fixed at
            // 04:30 UTC.
            ride.addProperty("trip_time", new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + "T04:30:00.000Z");
        }
    }

    static void removeAddedRides() {
        synchronized (Host.server) {
            // The iterator's remove deletes bookings while they are being iterated, without
            // skipping any.
            Iterator<JsonElement> it = Host.server.data().getAsJsonArray("bookings").iterator();
            while (it.hasNext()) if (it.next().getAsJsonObject().get("request_id").getAsString().startsWith("t3-")) it.remove();
        }
    }

    /** The driver's name, going online (work status stored), fixes sent while online every 30 s, offline stops them. */
    @Test
    public void goOnlineSendsStatusAndLocations() throws Exception {
        // Location is enabled before logging in, so going online can start updates.
        Host.enableLocation();
        synchronized (Host.server) {
            // The driver starts offline, so the switch is unchecked at login.
            Host.serverDriver().addProperty("is_online", false);
        }
        HomeScreen home = Host.logIn();
        assertTrue(Host.screenText(home).contains("Ravi Kumar"));
        SwitchCompat online = home.findViewById(R.id.onlineSwitch);
        assertFalse(online.isChecked());

        online.performClick();
        assertTrue(Host.waitFor(() -> HomeScreen.locationUpdatesEnabled));
        assertTrue(Host.serverDriver().get("is_online").getAsBoolean());
        Host.locationFix(25.1801, 75.8301, 0);
        // serverLat reads the latitude the server stored last, e.g. "25.1801" after this fix.
        assertTrue(Host.waitFor(() -> "25.1801".equals(serverLat())));
        assertEquals(new LatLng(25.1801, 75.8301), HomeScreen.mainMap.getCameraTarget());
        // Advances 30 s so that the next fix is due to be sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.locationFix(25.1901, 75.8401, 0);
        assertTrue(Host.waitFor(() -> "25.1901".equals(serverLat())));

        online.performClick();
        assertTrue(Host.waitFor(() -> !HomeScreen.locationUpdatesEnabled));
        assertFalse(Host.serverDriver().get("is_online").getAsBoolean());
        assertFalse(online.isChecked());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Host.locationFix(25.2001, 75.8501, 0);
        // Waits the full waitFor time so a stray upload would have time to arrive; the latitude
        // must stay at "25.1901".
        Host.waitFor(() -> false);
        assertEquals("25.1901", serverLat());
    }

    /** Today's rides from the server are listed; RESUME on one opens that ride. */
    @Test
    public void todaysRideResumes() throws Exception {
        addRide("T3TODAY", 0, "scheduled");
        HomeScreen home = Host.logIn();
        RecyclerView rides = home.findViewById(R.id.todaysRidesView);
        // Rides load asynchronously, so the test waits until the list has rows.
        assertTrue(Host.waitFor(() -> rides.getChildCount() > 0));
        assertTrue(Host.screenText(home).contains("Trip ID: ORD-T3TODAY"));

        rides.getChildAt(0).performClick();
        // Clicking the row opens a dialog, and its OK button resumes the ride.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.okButton).performClick();
        assertTrue(Host.waitFor(() -> shown(home) instanceof TripAcceptedFragment));
        assertEquals("t3-T3TODAY", VeldavelApp.AppState.currentTrip.getRequestId());
    }

    /** The map shows its marker. */
    @Test
    public void mapsActivityShowsMarker() throws Exception {
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        assertTrue(Host.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty()));
        Marker marker = map[0].getMarkers().get(0);
        // The map activity's marker sits at (-34, 151), titled "Marker in Sydney".
        assertEquals(new LatLng(-34, 151), marker.getPosition());
        assertEquals("Marker in Sydney", marker.getTitle());
    }
}
