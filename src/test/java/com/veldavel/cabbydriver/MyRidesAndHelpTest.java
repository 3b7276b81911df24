/*
 * Robolectric tests of the home screen's menu: the my rides list and resuming a ride from it, the
 * help page and its support e-mail link, and a my rides load that ends on the login screen once
 * the driver's token is gone. Rides are added through HomeScreenTest's helpers and removed after
 * every test, so the next test sees an unchanged list.
 */
package com.veldavel.cabbydriver;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRidesAndHelpTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        // Runs even when a test fails, so rides added here never show up in another test's list.
        HomeScreenTest.removeAddedRides();
    }

    /** My rides lists the open rides of the next ten days; RESUME opens the chosen one. */
    @Test
    public void myRidesListsAndResumes() throws Exception {
        // Only T3NEAR should be listed: T3DONE has the end_ride status and T3FAR sits at 11,
        // beyond the ten days, as the checks below confirm.
        HomeScreenTest.addRide("T3NEAR", 2, "scheduled");
        HomeScreenTest.addRide("T3DONE", 3, "end_ride");
        HomeScreenTest.addRide("T3FAR", 11, "scheduled");
        HomeScreen home = Host.logIn();
        shadowOf(home).clickMenuItem(R.id.menuMyRides);
        assertTrue(Host.waitFor(() -> Host.shown(home) instanceof UpcomingRidesFragment));
        // The list fills after the screen shows, so the test polls for the ride's text before
        // reading the rest.
        assertTrue(Host.waitFor(() -> Host.screenText(home).contains("Trip ID: ORD-T3NEAR")));
        String text = Host.screenText(home);
        assertFalse(text.contains("ORD-T3DONE"));
        assertFalse(text.contains("ORD-T3FAR"));
        assertTrue(text.contains("Sunrise Public School, Kunhari, Kota"));

        RecyclerView rides = home.findViewById(R.id.upcomingRidesView);
        // Rows are matched on the ride id's text, so the click reaches T3NEAR wherever it sits in
        // the list.
        for (int i = 0; i < rides.getChildCount(); i++)
            if (((TextView) rides.getChildAt(i).findViewById(R.id.rideId)).getText().toString().endsWith("T3NEAR"))
                rides.getChildAt(i).performClick();
        // Pressing OK on the confirmation dialog is what resumes the ride.
        ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
        assertTrue(Host.waitFor(() -> Host.shown(home) instanceof TripAcceptedFragment));
        // The current trip's request id is the ride id with the t3- prefix, which shows that the
        // chosen ride, and not another, became current.
        assertEquals("t3-T3NEAR", VeldavelApp.AppState.currentTrip.getRequestId());
    }

    /** The help text ends in the support address; tapping it opens an e-mail chooser to that address. Back goes home. */
    @Test
    public void helpLinksToSupportEmail() throws Exception {
        HomeScreen home = Host.logIn();
        shadowOf(home).clickMenuItem(R.id.menuHelp);
        assertTrue(Host.waitFor(() -> Host.shown(home) instanceof HelpFragment));
        TextView help = home.findViewById(R.id.textView);
        Spanned text = (Spanned) help.getText();
        assertTrue(text.toString().contains("Go online to receive ride requests"));
        // The first clickable span is the link, and the text it covers must be exactly the
        // address.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("support@rides.example", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        link.onClick(help);
        // The click starts a chooser whose EXTRA_INTENT carries the SEND intent addressed to
        // support.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("support@rides.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Back from help returns to the standby screen.
        home.onBackPressed();
        assertTrue(Host.waitFor(() -> Host.shown(home) instanceof StandbyFragment));
    }

    /** A ride request pushed while my rides loads, then the session ends: the login screen opens. */
    @Test
    public void myRidesFailAfterLeaving() throws Exception {
        HomeScreen home = Host.logIn();
        synchronized (Host.server) {
            // The menu click, the pushed booking request and the removal of the driver's token all
            // happen while this test holds the Host.server lock, so the token is gone before the
            // lock is released. The app is then expected to land on the login screen.
            shadowOf(home).clickMenuItem(R.id.menuMyRides);
            assertTrue(Host.waitFor(() -> Host.shown(home) instanceof UpcomingRidesFragment));
            Host.push("action", "booking_request", "data", Host.server.booking("bk-3001").toString());
            Host.serverDriver().remove("token");
        }
        assertTrue(Host.nextActivity() instanceof LoginActivity);
        Host.settle();
    }
}
