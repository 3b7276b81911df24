/*
 * Simulates losing the network by swapping ConnectivityManager's active network through its shadow
 * and broadcasting CONNECTIVITY_ACTION. Delayed work then runs by advancing the main looper's
 * clock with idleFor, with no real waiting. Activities that were started are read from the
 * application's shadow queue.
 */
package com.veldavel.cabbydriver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** A drop shorter than 10 s changes nothing; offline for 10 s opens the no-network state; back online clears it and says so. */
    @Test
    public void offlineTenSecondsShowsNoNetworkThenRestored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Host.logIn();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network is kept so it can be put back later.
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network returns after 5 s and the clock runs 6 s more, past the 10 s mark, and still
        // nothing is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The no-network state is a view on the home screen, not a new activity.
        HomeScreen home = (HomeScreen) Host.nextActivity();
        View noNetwork = home.findViewById(R.id.noInternet);
        assertEquals(View.VISIBLE, noNetwork.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's handling so the view and the toast are updated.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, noNetwork.getVisibility());
        assertEquals("Internet connection restored", ShadowToast.getTextOfLatestToast());
    }
}
