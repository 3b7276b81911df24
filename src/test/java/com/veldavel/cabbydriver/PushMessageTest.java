/*
 * Robolectric tests that hand push messages to the app through Host.push and check what each
 * action changes. Each message is given as key and value pairs. The actions cover trip updates and
 * cancels on an accepted ride, a stored config value, a notification, a forced logout and the
 * refresh of the push token. Changes to the server's driver record or bookings are made under the
 * Host.server lock. Where a test must undo them, it does so in a finally block.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.fcm.FCMInstanceIDService;
import com.veldavel.cabbydriver.model.Config;
import com.veldavel.cabbydriver.model.Driver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.veldavel.cabbydriver.Host.push;
import static com.veldavel.cabbydriver.Host.serverDriver;
import static com.veldavel.cabbydriver.Host.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages handed to FcmMessagingService, and the push token refresh. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** TRIP_UPDATE puts the new addresses on the accepted ride; rider_canceled tells the driver and goes home. */
    @Test
    public void rideEventsReachTheAcceptedRide() throws Exception {
        // An accepted copy of a booking for t5-ride gives the driver an open ride; the finally
        // block removes it.
        JsonObject booking = Host.addBookingCopy("bk-3001", "t5-ride", "accepted");
        try {
            Host.logIn();
            // the ride comes back on the next start of the app
            Host.restart();
            // Launching after the restart must land on the home screen, which the cast relies on,
            // and the accepted-ride fragment is then awaited.
            HomeScreen home = (HomeScreen) Host.launch();
            assertTrue(Host.waitFor(() -> shown(home) instanceof TripAcceptedFragment));

            // The update carries new pickup and drop points and addresses; the new drop address
            // must reach both the screen and the current trip.
            push("action", "TRIP_UPDATE", "data", "{'pickup_location':{'latitude':25.2237,'longitude':75.881},"
                    + "'drop_location':{'latitude':25.1667,'longitude':75.8353},"
                    + "'address':{'start_address':'Kota Junction, Station Road, Kota','drop_address':'Nayapura Bus Stand, Kota'}}");
            assertTrue(Host.waitFor(() -> Host.screenText(home).contains("Nayapura Bus Stand, Kota")));
            assertEquals("Nayapura Bus Stand, Kota", VeldavelApp.AppState.currentTrip.getAddress().getDropAddress());

            // another booking's cancel leaves this ride as it is
            push("action", "prebook_cancel", "data", "{'request_id':'t9-other'}");
            // Only the newest dialog's text is read, and it must not hold the rider_canceled
            // wording; t5-ride stays the current trip.
            assertFalse(Host.dialogText(ShadowDialog.getLatestDialog()).contains(home.getString(R.string.rider_canceled)));
            assertTrue(shown(home) instanceof TripAcceptedFragment);
            assertEquals("t5-ride", VeldavelApp.AppState.currentTrip.getRequestId());

            // A rider_canceled naming this ride raises the alert; its OK button sends the driver
            // back to standby and clears the current trip.
            push("action", "rider_canceled", "data", "{'request_id':'t5-ride'}");
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(Host.dialogText(alert).contains(home.getString(R.string.rider_canceled)));
            alert.findViewById(R.id.okButton).performClick();
            assertTrue(Host.waitFor(() -> shown(home) instanceof StandbyFragment));
            assertNull(VeldavelApp.AppState.currentTrip);
        } finally {
            Host.removeBooking(booking);
        }
    }

    /** UPDATE_CONFIG stores the minimum response time; MSG shows a notification with its title and text. */
    @Test
    public void configIsStoredAndMessageIsNotified() {
        // The config values arrive as text; "45" must be stored as the number 45 in both the
        // database row and the app state.
        push("action", "UPDATE_CONFIG", "min_trip_response", "45", "sms_timer", "20");
        assertEquals(45, SQLite.select().from(Config.class).querySingle().getMinTripResponseTime());
        assertEquals(45, VeldavelApp.AppState.config.getMinTripResponseTime());

        push("action", "MSG", "title", "Holiday notice", "msg", "The office is closed on Friday");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, carrying the push's title and text, posted on the
        // Cabby channel.
        assertEquals(1, shown.size());
        assertEquals("Holiday notice", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The office is closed on Friday", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Cabby", shown.get(0).getChannelId());
    }

    /** A force_logout push logs out only when it names this device's push token; the login screen tells why. */
    @Test
    public void forceLogoutOnlyForThisDevicesToken() throws Exception {
        synchronized (Host.server) {
            // Set before login so the logged-in driver carries this device's token.
            serverDriver().addProperty("fcm_token", "t5-device-token");
        }
        HomeScreen home = Host.logIn();
        assertNotNull(home);

        // Peeking leaves the queue as it is, so finding the same entry after the push proves no
        // screen was started.
        Intent before = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        push("action", "force_logout", "data", "{'fcm_token':'t5-other-device','message':'Logged in elsewhere'}");
        assertSame(before, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertNotNull(VeldavelApp.AppState.loginResponse);
        assertNotNull(SQLite.select().from(Driver.class).querySingle());

        // With this device's token the login screen opens and shows the push's message, and both
        // the app state and the stored driver row are cleared.
        push("action", "force_logout", "data", "{'fcm_token':'t5-device-token','message':'Logged in on another phone'}");
        Activity login = Host.nextActivity();
        assertTrue(login instanceof LoginActivity);
        assertTrue(Host.dialogText(ShadowDialog.getLatestDialog()).contains("Logged in on another phone"));
        assertNull(VeldavelApp.AppState.loginResponse);
        assertNull(SQLite.select().from(Driver.class).querySingle());
    }

    /** A refreshed token is stored on the driver and sent to the server. */
    @Test
    public void refreshedTokenIsStoredAndSent() throws Exception {
        synchronized (Host.server) {
            serverDriver().addProperty("fcm_token", "t5-old-token");
        }
        Host.logIn();
        // The service is built by Robolectric and its refresh is called directly; the token read
        // next is the one the refresh should send.
        Robolectric.buildService(FCMInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(Host.waitFor(() -> {
            // On every poll the server's record is read under the same lock the tests use to
            // change it.
            synchronized (Host.server) {
                return token.equals(serverDriver().get("fcm_token").getAsString());
            }
        }));
        // The new token must reach the app's login answer, and then the stored driver row.
        assertTrue(Host.waitFor(() -> token.equals(VeldavelApp.AppState.loginResponse.getFcmToken())));
        assertEquals(token, SQLite.select().from(Driver.class).querySingle().getFcmToken());
    }
}
