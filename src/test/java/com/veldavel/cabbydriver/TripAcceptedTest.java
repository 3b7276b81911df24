/*
 * Follows an accepted ride from the accept to the start of the trip. It uses RideRequestTest's
 * static helpers and shared state through a static import, so setUp and tearDown call host and
 * finish exactly as that class does. acceptedTrip brings every test to the accepted-ride screen.
 * The tests then drive location fixes, clicks, pushes and changes to the server's data. They check
 * the screen text, the intents started, the map's polylines, the GPS location requests and the
 * status the server holds.
 */
package com.veldavel.cabbydriver;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import static com.veldavel.cabbydriver.Host.serverBooking;
import static com.veldavel.cabbydriver.RideRequestTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The accepted ride on its way to the pickup. */
@RunWith(RobolectricTestRunner.class)
public class TripAcceptedTest {

    @Before
    public void setUp() throws Exception {
        host();
    }

    @After
    public void tearDown() throws Exception {
        finish();
    }

    /** The driver looks at the profile and comes back to the accepted ride. */
    static void toProfileAndBack(HomeScreen home) {
        shadowOf(home).clickMenuItem(R.id.menuProfile);
        // Opening the profile and pressing back must bring back the same ride screen, not the
        // standby screen.
        assertTrue(shown(home) instanceof ProfileFragment);
        home.onBackPressed();
        assertTrue(shown(home) instanceof TripAcceptedFragment);
    }

    /** Arrived, then start with the rider's OTP at the next fix; the ride-in-progress screen shows. */
    static void arriveAndStart(HomeScreen home, JsonObject b) throws Exception {
        home.findViewById(R.id.arrived).performClick();
        // The start button appears only after the server has accepted the arrival.
        assertTrue(Host.waitFor(() -> home.findViewById(R.id.startRide).getVisibility() == View.VISIBLE));
        assertEquals("arrived", serverStatus(b));
        home.findViewById(R.id.startRide).performClick();
        // The start is sent with the next fix, so the start_location checked at the end carries
        // this fix's latitude, 25.2236.
        fix(25.2236, 75.8809);
        assertTrue(Host.waitFor(() -> shown(home) instanceof TripStartedFragment));
        assertEquals("start_ride", serverStatus(b));
    }

    @Test
    public void driveToPickupAndStart() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = acceptedTrip(home, "bk-3001");
        String screen = Host.screenText(home);
        assertTrue(screen, screen.contains("Kota Junction, Station Road, Kota") && screen.contains("City Mall, Jhalawar Road, Kota"));
        toProfileAndBack(home);
        // the next fix asks the server for the route from the driver to the pickup: its distance and time show
        fix(25.2100, 75.8700);
        // (?s) lets . cross line breaks, so the distance and the ETA may sit on different lines;
        // "mins?" accepts both min and mins.
        assertTrue(Host.waitFor(() -> Host.screenText(home).matches("(?s).*Distance to pickup: [0-9.]+ mi.*ETA: [0-9]+ mins?.*")));

        home.findViewById(R.id.call).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9812345670", dial.getDataString());
        home.findViewById(R.id.navigateButton).performClick();
        assertEquals("google.navigation:q=25.2237,75.881&mode=d", shadowOf(home).getNextStartedActivity().getDataString());

        arriveAndStart(home, b);
        assertEquals("25.2236", serverBooking(b).getAsJsonObject("start_location").get("lat").getAsString());
    }

    /** The lines of the route from the driver to the pickup on the map. */
    static List<Polyline> pickupRoutes() {
        // Lines of width 20 are taken as the route to the pickup; other polylines on the map are
        // ignored.
        return HomeScreen.mainMap.getPolylines().stream().filter(p -> p.getWidth() == 20).collect(Collectors.toList());
    }

    /** The 20 s fix requests that keep the route to the pickup fresh. */
    static long routeRequests() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Counts only the GPS requests with a 20,000 ms interval, the ones that keep the pickup
        // route fresh.
        return shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).stream().filter(r -> r.getIntervalMillis() == 20000).count();
    }

    /** The route to the pickup follows the driver: one line on the map after each fix, also between the redraws of the whole route. */
    @Test
    public void routeToPickupFollows() throws Exception {
        HomeScreen home = logIn();
        acceptedTrip(home, "bk-3001");
        // Each fix moves the driver north. A line must then start at the fix's own latitude, and
        // exactly one such line may remain, so the old route was removed.
        for (double lat : new double[]{25.2100, 25.2130, 25.2160, 25.2190, 25.2220}) {
            fix(lat, 75.8700);
            assertTrue(Host.waitFor(() -> pickupRoutes().stream().anyMatch(p -> p.getPoints().get(0).latitude == lat)));
            assertEquals(1, pickupRoutes().size());
        }
    }

    @Test
    public void cancelTrip() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = acceptedTrip(home, "bk-3001");
        home.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.trip_canceled))));
        assertEquals("driver_canceled", serverStatus(b));
        clickInDialog(R.id.okButton);
        assertTrue(shown(home) instanceof StandbyFragment);
    }

    /** An action the server refuses (the rider canceled meanwhile): its message is shown. */
    @Test
    public void actionRefused() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = acceptedTrip(home, "bk-3001");
        synchronized (Host.server) {
            // The server now refuses the arrived action; the dialog joins action_failed, " : " and
            // the server's message.
            serverBooking(b).addProperty("status", "prebook_cancel");
        }
        home.findViewById(R.id.arrived).performClick();
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.action_failed) + " : ")));
        assertTrue(dialogText().contains("Not allowed while the booking is prebook_cancel"));
    }

    /** The rider's changes pushed: TRIP_UPDATE with new addresses, then rider_canceled. */
    @Test
    public void riderChangesPushed() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = acceptedTrip(home, "bk-3001");
        // Only the copy gets the new start address and pickup latitude, so the later cancel push
        // carries the booking as it was accepted.
        JsonObject changed = b.deepCopy();
        changed.getAsJsonObject("address").addProperty("start_address", "Nayapura Bus Stand, Kota");
        changed.getAsJsonObject("pickup_location").addProperty("latitude", 25.1800);
        push("TRIP_UPDATE", changed);
        assertTrue(Host.waitFor(() -> dialogText().contains("Trip Locations have been updated")));
        assertTrue(Host.screenText(home).contains("Nayapura Bus Stand, Kota"));
        clickInDialog(R.id.okButton);

        push("rider_canceled", b);
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.rider_canceled))));
        clickInDialog(R.id.okButton);
        assertTrue(shown(home) instanceof StandbyFragment);
    }

    /** The same changes picked up by polling the server, also after a look at the profile. */
    @Test
    public void riderChangesPolled() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = acceptedTrip(home, "bk-3001");
        toProfileAndBack(home);
        synchronized (Host.server) {
            JsonObject s = serverBooking(b);
            s.getAsJsonObject("address").addProperty("start_address", "Nayapura Bus Stand, Kota");
            s.getAsJsonObject("pickup_location").addProperty("latitude", 25.1800);
            // Addresses and status change together, so a single poll brings both the new address
            // and the cancel.
            s.addProperty("status", "rider_canceled");
        }
        String canceled = home.getString(R.string.rider_canceled);
        // the first poll comes 10 s after the screen opened
        boolean shown = false;
        // The wait is repeated up to ten times, so that enough time passes for the first poll,
        // which comes 10 s after the screen opened.
        for (int i = 0; i < 10 && !shown; i++)
            shown = Host.waitFor(() -> dialogText().contains(canceled) && Host.screenText(home).contains("Nayapura Bus Stand, Kota"));
        assertTrue(shown);
        // the moved pickup drew the route again: still one request for fixes, none left by the screen before
        assertEquals(1, routeRequests());
        clickInDialog(R.id.okButton);
        assertTrue(shown(home) instanceof StandbyFragment);
    }
}
