/*
 * Robolectric tests that take a started ride through the home screen against the test server in
 * Host. Each test accepts and starts a seeded booking, feeds in location fixes, and asks for the
 * end of the ride, then reads the server's copy of the booking to check what the screen did.
 * startedTrip and endRide are shared steps. The first builds on RideRequestTest's accepted trip.
 * The second leaves either the end confirmation dialog or a refusing toast. setUp and tearDown
 * bring the host up and close it around every test.
 */
package com.veldavel.cabbydriver;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.veldavel.cabbydriver.RideRequestTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ride in progress, the child list and the bill. */
@RunWith(RobolectricTestRunner.class)
public class TripStartedTest {

    @Before
    public void setUp() throws Exception {
        host();
    }

    @After
    public void tearDown() throws Exception {
        finish();
    }

    /**
     * Returns the booking JSON from acceptedTrip once the driver has arrived and started it, so
     * callers can look the same booking up on the server.
     */
    static JsonObject startedTrip(HomeScreen home, String seedId) throws Exception {
        JsonObject b = acceptedTrip(home, seedId);
        TripAcceptedTest.arriveAndStart(home, b);
        return b;
    }

    static void endRide(HomeScreen home) throws Exception {
        // Cleared first so that a toast left from an earlier step can't end the wait below as if
        // it answered this click.
        ShadowToast.reset();
        home.findViewById(R.id.endRide).performClick();
        // Either outcome ends the wait: the confirm dialog when the end is allowed, or the toast
        // that refuses it, as childListGatesEndRide checks.
        Host.waitFor(() -> dialogText().contains(home.getString(R.string.confirm_end_ride)) || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void rideAndBill() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = startedTrip(home, "bk-3001");
        String screen = Host.screenText(home);
        assertTrue(screen, screen.contains("ORD-" + b.get("request_id").getAsString()) && screen.contains("City Mall, Jhalawar Road, Kota"));
        // the fixes of the ride go to the server, which keeps the route
        fix(25.2000, 75.8600);
        fix(25.1700, 75.8500);
        assertTrue(Host.waitFor(() -> Host.serverBooking(b).getAsJsonArray("waypoints").size() >= 3));

        endRide(home);
        clickInDialog(R.id.okButton);
        // The bill dialog is awaited only after this fix, which follows the confirmation.
        fix(25.1490, 75.8412);
        assertTrue(Host.waitFor(() -> dialogText().contains("Bill: ")));
        JsonObject ended = Host.serverBooking(b);
        assertEquals("end_ride", ended.get("status").getAsString());
        assertTrue(ended.get("trip_distance").getAsDouble() > 8000);
        // The dialog must hold the server's bill string unchanged and end the line there, so an
        // amount formatted any other way fails.
        assertTrue(dialogText(), dialogText().contains("Bill: " + ended.get("bill").getAsString() + "\n"));
        assertTrue(shown(home) instanceof StandbyFragment);
        assertEquals(null, VeldavelApp.AppState.currentTrip);
    }

    /** Rule: the ride ends only when no child of the order is left without a status. */
    @Test
    public void childListGatesEndRide() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = startedTrip(home, "bk-3002");
        // The children are read from the server's booking, so the loop covers every child of this
        // seeded order.
        com.google.gson.JsonArray children = Host.serverBooking(b).getAsJsonArray("children");
        // One button per index, matched with the statuses checked at the end of the loop: 0
        // yesButton gives Picked, 1 absent gives Absent, 2 notButton gives Not Picked.
        int[] buttons = {R.id.yesButton, R.id.absent, R.id.notButton};
        for (int i = 0; i < children.size(); i++) {
            endRide(home);
            // Each pass first shows that the end is still refused, since child i and those after
            // it have no status yet.
            assertEquals("Please update student status to end the ride.", ShadowToast.getTextOfLatestToast());
            home.findViewById(R.id.updateStatus).performClick();
            RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.getChildDetails);
            assertTrue(Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == children.size()));
            // The dialog's RecyclerView creates no row views for getChildAt until it is measured
            // and laid out, so this is done by hand over a screen-sized area.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            // Copied to a final local so the lambda below can read it.
            final int child = i;
            String name = children.get(i).getAsJsonObject().get("childName").getAsString();
            assertTrue(Host.screenText(home) + dialogText(), dialogText().contains(name));
            list.getChildAt(i).findViewById(buttons[i]).performClick();
            // The server's copy is checked only after the status choice has closed the dialog.
            assertTrue(Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
            assertEquals(new String[]{"Picked", "Absent", "Not Picked"}[i], Host.serverBooking(b).getAsJsonArray("children").get(child).getAsJsonObject().get("status").getAsString());
        }
        // With every child given a status, the end now reaches its confirmation dialog.
        endRide(home);
        assertTrue(dialogText().contains(home.getString(R.string.confirm_end_ride)));
    }

    /** An end the server refuses: its message is shown and the ride goes on. */
    @Test
    public void endRefused() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = startedTrip(home, "bk-3001");
        // The booking is changed under the server's lock, the lock its shared data is read under.
        synchronized (Host.server) {
            Host.serverBooking(b).addProperty("status", "prebook_cancel");
        }
        endRide(home);
        clickInDialog(R.id.okButton);
        fix(25.1490, 75.8412);
        // The refusal shows the action_failed text, then " : ", then the server's message.
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.action_failed) + " : ")));
        assertTrue(dialogText().contains("Not allowed while the booking is prebook_cancel"));
        assertTrue(shown(home) instanceof TripStartedFragment);
    }

    /** My rides opened during a ride: the ride screen's location updates and trip polling end with it. */
    @Test
    public void leaveDuringRide() throws Exception {
        HomeScreen home = logIn();
        startedTrip(home, "bk-3001");
        // Kept so that its scheduler can be checked after another screen replaces it.
        TripStartedFragment ride = (TripStartedFragment) shown(home);
        shadowOf(home).clickMenuItem(R.id.menuMyRides);
        assertTrue(shown(home) instanceof UpcomingRidesFragment);
        fix(25.1700, 75.8500);
        // The fix after leaving must find the ride screen's scheduler already shut down.
        assertTrue(ride.scheduler.isShutdown());
    }

    /** A prebook request pushed while the ride's end is on its way: the ride still ends with its bill. */
    @Test
    public void requestWhileEnding() throws Exception {
        HomeScreen home = logIn();
        startedTrip(home, "bk-3001");
        endRide(home);
        clickInDialog(R.id.okButton);
        // The lock is held so that the end stays unanswered while the completing dialog is up and
        // the prebook request comes in.
        synchronized (Host.server) {
            fix(25.1490, 75.8412);
            assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.completing_ride))));
            push("prebook_request", addBooking("bk-3002"));
            assertTrue(shown(home) instanceof PrebookFragment);
        }
        // Once the lock is released, the end goes through, its bill is shown and the trip is
        // cleared.
        assertTrue(Host.waitFor(() -> dialogText().contains("Bill: ")));
        assertEquals(null, VeldavelApp.AppState.currentTrip);
    }
}
