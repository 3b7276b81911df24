/*
 * Drives a ride request pushed to the home screen. A booking copied from a seed under a random id
 * is added to the server and delivered by a push, and the request screen shows. The test then
 * checks accept, reject, time-out, a refused answer and an answer that arrives after a cancel,
 * looking both at the screen and at the status the server holds. TripAcceptedTest reuses these
 * static helpers through a static import, so the static fields carry state between calls: host
 * clears players, and finish clears home and added. Time is moved forward by idling the main
 * looper through Robolectric's shadow, which is how the countdown is made to run out.
 */
package com.veldavel.cabbydriver;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A ride request pushed to the home screen, with its countdown, alert sound and addresses, and the answer. */
@RunWith(RobolectricTestRunner.class)
public class RideRequestTest {
    /**
     * Request ids of the bookings that tests put on the server; finish ends each one.
     * answerAfterCancel reads added.get(0) as its first booking.
     */
    static final List<String> added = new ArrayList<>();
    /**
     * Filled by the create listener, so alertPlaying can look at every MediaPlayer the app made.
     */
    static final List<MediaPlayer> players = new ArrayList<>();

    /** The host's part: server, location permission and GPS, the alert sound's media info. */
    static void host() throws Exception {
        Host.start();
        Context app = RuntimeEnvironment.getApplication();
        Host.enableLocation();
        // The alert resource is registered with a duration of 3,600,000 ms and no preparation
        // delay. The sound therefore cannot end by itself during a 120 s countdown, so a stopped
        // player means the app stopped it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alert), new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Kept so that finish can still reach the screen after the test body returns.
     */
    static HomeScreen home;

    static HomeScreen logIn() throws Exception {
        return home = Host.logIn();
    }

    /** Takes the home screen's ride screen away and marks the bookings a test added as over, so that no later test meets them. */
    static void finish() throws Exception {
        // a home screen that came back waits for its list of today's rides, before the next test resets the app's state
        if (home != null && shown(home) instanceof StandbyFragment)
            Host.waitFor(() -> ((android.support.v7.widget.RecyclerView) home.findViewById(R.id.todaysRidesView)).getAdapter() != null);
        // commitNowAllowingStateLoss removes the fragment at once, even if the activity has saved
        // its state, so it is gone before the next test starts.
        if (home != null && shown(home) != null)
            home.getSupportFragmentManager().beginTransaction().remove(shown(home)).commitNowAllowingStateLoss();
        home = null;
        synchronized (Host.server) {
            for (String id : added) Host.server.booking(id).addProperty("status", "end_ride");
            added.clear();
        }
    }

    @Before
    public void setUp() throws Exception {
        host();
    }

    @After
    public void tearDown() throws Exception {
        finish();
    }

    /** A copy of a seed booking under a new request and order id, added to the server. */
    static JsonObject addBooking(String seedId) {
        synchronized (Host.server) {
            JsonObject b = Host.server.booking(seedId).deepCopy();
            // A random UUID gives unique request and order ids even when one seed is copied
            // several times; acceptRequest expects the order id to read "ORD-" followed by the
            // request id.
            String id = "bk-" + UUID.randomUUID();
            b.addProperty("request_id", id);
            b.addProperty("order_id", "ORD-" + id);
            Host.server.data().getAsJsonArray("bookings").add(b);
            added.add(id);
            return b;
        }
    }

    static String serverStatus(JsonObject b) {
        synchronized (Host.server) {
            // Reads the status the server holds now for b's booking, not the copy the test holds.
            return Host.serverBooking(b).get("status").getAsString();
        }
    }

    /** The push message of a ride event, with the trip as its data. */
    static void push(String action, Object data) {
        // The trip goes into the push as its JSON text.
        Host.push("action", action, "data", data.toString());
    }

    static Fragment shown(HomeScreen home) {
        // Pending transactions are run first, so that a fragment committed asynchronously already
        // counts as shown.
        home.getSupportFragmentManager().executePendingTransactions();
        return Host.shown(home);
    }

    static void fix(double lat, double lng) {
        // Moves the main looper on by 21 s, more than the 20 s fix interval that routeRequests
        // counts, before the fix is delivered. The idle afterwards runs whatever the fix posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Host.locationFix(lat, lng, 5);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the dialog showing last, or "" when none shows. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" rather than null, so callers can call contains on the result directly.
        if (d == null || !d.isShowing()) return "";
        return Host.dialogText(d);
    }

    static void clickInDialog(int id) {
        // Expects a dialog to exist; the idle runs what the click posted, so callers can check the
        // screen without waiting.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pushes a copy of the seed booking as a request and accepts it; the accepted-ride screen shows. */
    static JsonObject acceptedTrip(HomeScreen home, String seedId) throws Exception {
        JsonObject b = addBooking(seedId);
        fix(25.2000, 75.8600);
        // The booking's prebooked flag picks which push action delivers it.
        push(b.get("prebooked").getAsBoolean() ? "prebook_request" : "booking_request", b);
        Host.waitFor(() -> shown(home) instanceof PrebookFragment);
        home.findViewById(R.id.accept).performClick();
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.prebook_accepted))));
        clickInDialog(R.id.okButton);
        assertTrue(Host.waitFor(() -> shown(home) instanceof TripAcceptedFragment));
        return b;
    }

    static boolean alertPlaying() {
        for (MediaPlayer p : players) if (p.isPlaying()) return true;
        return false;
    }

    static String countDown(HomeScreen home) {
        // Reads the countdown button's text, which holds the remaining seconds.
        return ((android.widget.Button) home.findViewById(R.id.countDownButton)).getText().toString();
    }

    @Test
    public void acceptRequest() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = addBooking("bk-3001");
        push("booking_request", b);
        assertTrue(Host.waitFor(() -> shown(home) instanceof PrebookFragment));
        String screen = Host.screenText(home);
        assertTrue(screen, screen.contains("ORD-" + b.get("request_id").getAsString()));
        assertTrue(screen, screen.contains("5.72 Miles") && screen.contains("Bill: Cash"));
        // The countdown starts at 120 and the alert plays as soon as the request shows.
        assertEquals("120", countDown(home));
        assertTrue(alertPlaying());

        home.findViewById(R.id.accept).performClick();
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.prebook_accepted))));
        // The server already holds accepted by the time the dialog shows, and the alert stops with
        // the answer.
        assertEquals("accepted", serverStatus(b));
        assertTrue(!alertPlaying());
        clickInDialog(R.id.okButton);
        assertTrue(Host.waitFor(() -> shown(home) instanceof TripAcceptedFragment));
        assertTrue(Host.screenText(home).contains(b.get("name").getAsString()));
    }

    /** Rule: the countdown runs down from 120 s; reject, or no answer within it, goes to the server and the home screen returns. */
    @Test
    public void rejectAndTimeOut() throws Exception {
        HomeScreen home = logIn();
        JsonObject rejected = addBooking("bk-3002");
        push("prebook_request", rejected);
        assertTrue(Host.waitFor(() -> shown(home) instanceof PrebookFragment));
        home.findViewById(R.id.reject).performClick();
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.prebook_rejected))));
        assertEquals("rejected", serverStatus(rejected));
        clickInDialog(R.id.okButton);
        // No wait is needed here, because clickInDialog has already idled the looper.
        assertTrue(shown(home) instanceof StandbyFragment);

        JsonObject ignored = addBooking("bk-3002");
        push("prebook_request", ignored);
        assertTrue(Host.waitFor(() -> shown(home) instanceof PrebookFragment));
        // After 60 of 120 s the countdown reads 60 or 59, allowing one tick of rounding. The
        // server still holds prebook_request, so nothing was sent early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(countDown(home), Integer.parseInt(countDown(home)) <= 60 && Integer.parseInt(countDown(home)) >= 59);
        assertEquals("prebook_request", serverStatus(ignored));
        // The second 60 s reach the end; only then does time_out go to the server and the alert
        // stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.time_out))));
        assertEquals("time_out", serverStatus(ignored));
        assertTrue(!alertPlaying());
        clickInDialog(R.id.okButton);
        assertTrue(shown(home) instanceof StandbyFragment);
    }

    /** A request the server no longer offers: its message is shown and the home screen returns. */
    @Test
    public void answerRefused() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = addBooking("bk-3001");
        push("booking_request", b);
        assertTrue(Host.waitFor(() -> shown(home) instanceof PrebookFragment));
        // The server's status is changed before the click, so it refuses the accept; its own
        // message is what the dialog shows.
        synchronized (Host.server) {
            Host.serverBooking(b).addProperty("status", "time_out");
        }
        home.findViewById(R.id.accept).performClick();
        assertTrue(Host.waitFor(() -> dialogText().contains("This booking is no longer available")));
        assertTrue(shown(home) instanceof StandbyFragment);
    }

    /** A countdown whose last ticks come late, only after its end: the time-out still goes to the server. */
    @Test
    public void lateLastTick() throws Exception {
        HomeScreen home = logIn();
        JsonObject b = addBooking("bk-3002");
        push("prebook_request", b);
        assertTrue(Host.waitFor(() -> shown(home) instanceof PrebookFragment));
        // The looper runs the ticks up to 119.7 s. The clock is then moved 0.4 s past the 120 s
        // end without running the looper, so the last tick runs only during the wait and finds the
        // time already over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(119_700));
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        assertTrue(Host.waitFor(() -> dialogText().contains(home.getString(R.string.time_out))));
        assertEquals("time_out", serverStatus(b));
        assertTrue(!alertPlaying());
    }

    /** The answer, accepted or refused, comes after a cancel push took the request away: the home screen stays. */
    @Test
    public void answerAfterCancel() throws Exception {
        HomeScreen home = logIn();
        // In the first round the server still offers the booking, so the accept succeeds there; in
        // the second round it holds rider_canceled and refuses the accept.
        for (String status : new String[]{"booking_request", "rider_canceled"}) {
            JsonObject b = addBooking("bk-3001");
            push("booking_request", b);
            assertTrue(Host.waitFor(() -> shown(home) instanceof PrebookFragment));
            // Holding the lock keeps the server from answering the accept until the cancel push
            // has already taken the request away.
            synchronized (Host.server) {
                Host.serverBooking(b).addProperty("status", status);
                home.findViewById(R.id.accept).performClick();
                push("rider_canceled", b);
                assertTrue(shown(home) instanceof StandbyFragment);
            }
            // Lets the late answer arrive; whether it was accepted or refused, the home screen
            // must stay.
            Host.settle();
            assertTrue(shown(home) instanceof StandbyFragment);
        }
        // The first booking stays accepted on the server even though the app dropped the request.
        assertEquals("accepted", serverStatus(Host.server.booking(added.get(0))));
    }
}
