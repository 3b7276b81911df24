package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.model.Driver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's splash, version check and session start. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void noStoredDriverOpensLoginAndKeepsTheDeviceAwake() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity next = Host.nextActivity();
        assertTrue(next instanceof LoginActivity);
        // The launcher's own window must carry the keep-screen-on flag, and it finishes once it
        // has forwarded.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialogAndOpensTheStore() throws Exception {
        JsonObject data = Host.server.data();
        // The finally block writes 1 back, so later tests see the version they expect.
        data.addProperty("app_version", 2);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertTrue(Host.dialogText(dialog).contains("A new version of Driver App is now available"));
            // While the dialog shows, no activity has been started: the launcher waits for the
            // user.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // Runs whatever the button click posted, before the started intent is read from the
            // launcher's shadow.
            shadowOf(Looper.getMainLooper()).idle();
            Intent store = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertTrue(store.getDataString().endsWith("details?id=" + main.getPackageName()));
            assertTrue(main.isFinishing());
        } finally {
            data.addProperty("app_version", 1);
        }
    }

    @Test
    public void storedDriverOpensHomeWithTheUnfinishedTrip() throws Exception {
        // The copy stays on the server for the whole test, so the launch after restart can find it
        // as the unfinished trip.
        JsonObject booking = Host.addBookingCopy("bk-3001", "bk-launch-1", "accepted");
        try {
            Host.logIn();
            // restart clears the statics but keeps the database, so the launch must rebuild the
            // session from the stored rows.
            Host.restart();
            Activity home = Host.launch();
            assertTrue(home instanceof HomeScreen);
            // Read straight from the database, not from the app's statics.
            Driver stored = SQLite.select().from(Driver.class).querySingle();
            assertEquals(Host.PHONE, stored.getPhone1());
            assertNotNull(VeldavelApp.AppState.currentTrip);
            assertEquals("bk-launch-1", VeldavelApp.AppState.currentTrip.getRequestId());
            assertTrue(Host.shown((HomeScreen) home) instanceof TripAcceptedFragment);
        } finally {
            Host.removeBooking(booking);
        }
    }
}
