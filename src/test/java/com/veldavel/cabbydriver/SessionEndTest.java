/*
 * Covers two ways a session ends: a failing work-status request after the online switch, and a
 * token the server no longer knows when the app is launched again. Both tests expect the login
 * screen and no stored Driver row. The server's driver data is changed while holding the lock, and
 * restored in finally so that later tests start from the seed data.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;

import com.google.gson.JsonElement;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.model.Driver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.veldavel.cabbydriver.Host.serverDriver;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A rejected session clears the stored driver and the push token on the server and opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionEndTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void failedWorkStatusEndsTheSession() throws Exception {
        HomeScreen home = Host.logIn();
        JsonElement cab;
        synchronized (Host.server) {
            // Gives the server a push token, so its clearing can be observed below.
            serverDriver().addProperty("fcm_token", "push-token-1");
            cab = serverDriver().remove("cab");     // the server then fails the work-status request
        }
        try {
            home.findViewById(R.id.onlineSwitch).performClick();
            assertTrue(Host.nextActivity() instanceof LoginActivity);
            assertNull(VeldavelApp.AppState.loginResponse);
            assertNull(SQLite.select().from(Driver.class).querySingle());
            // The push-token clear goes out after the screen change, so the test waits for it.
            assertTrue(Host.waitFor(() -> {
                synchronized (Host.server) {
                    return !serverDriver().has("fcm_token");
                }
            }));
        } finally {
            synchronized (Host.server) {
                // Puts the cab back and marks the driver offline, because the switch click may
                // have changed is_online.
                serverDriver().add("cab", cab);
                serverDriver().addProperty("is_online", false);
            }
        }
    }

    @Test
    public void sessionUnknownToTheServerAtLaunchEndsOnTodaysRides() throws Exception {
        Host.logIn();
        // Lets the requests started by the login finish with the real token before it is replaced.
        Host.settle();
        JsonElement token;
        synchronized (Host.server) {
            // remove returns the real token for the finally block; the new value means the token
            // the app has stored no longer matches.
            token = serverDriver().remove("token");
            serverDriver().addProperty("token", "issued-elsewhere");
        }
        try {
            Host.restart();
            // With a driver stored, the launch opens HomeScreen first; its request for today's
            // rides is refused, and that is what leads to the login screen.
            Activity home = Host.launch();
            assertTrue(home instanceof HomeScreen);
            assertTrue(Host.nextActivity() instanceof LoginActivity);
            assertNull(SQLite.select().from(Driver.class).querySingle());
            assertFalse(HomeScreen.locationUpdatesEnabled);
        } finally {
            Host.settle();     // the push-token clear is still in flight: its answer comes before the test ends
            synchronized (Host.server) {
                serverDriver().add("token", token);
            }
        }
    }
}
