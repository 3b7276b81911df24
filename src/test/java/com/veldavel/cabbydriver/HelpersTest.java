/*
 * Tests the helpers in common the way the screens call them, with Robolectric shadows in place of
 * the geocoder, media player, vibrator and permission system. PlacesGeocoder is installed only in
 * the geocode test through @Config; its static place list carries over, so that test clears it
 * before use. addressOf runs a GeocodeTask and waits for its callback. stars renders a RatingView
 * and names each star by the resource its bitmap was made from. text reads a TextView from a
 * dialog by id.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.veldavel.cabbydriver.common.*;
import com.veldavel.cabbydriver.model.NameHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The common helpers, called as the app's screens call them. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** GeocodeTask: the first address line of the point (latitude, longitude), or null when there is none. */
    @Test
    @Config(shadows = PlacesGeocoder.class)
    public void geocodeTaskGivesTheFirstAddressLineOrNull() throws Exception {
        Address kota = new Address(Locale.getDefault());
        kota.setAddressLine(0, "Kota Junction, Station Road, Kota");
        PlacesGeocoder.places.clear();
        PlacesGeocoder.places.add(kota);
        // The point (25.2237, 75.881) resolves to the only place listed, and its first address
        // line is returned.
        assertEquals("Kota Junction, Station Road, Kota", addressOf(new LatLng(25.2237, 75.881)).getList().get(0));
        // The geocoder is asked with the latitude first, in the same order as LatLng.
        assertEquals("25.2237,75.881", PlacesGeocoder.asked);
        PlacesGeocoder.places.clear();
        // An empty geocoder result gives a null NameHolder, not an empty one.
        assertNull(addressOf(new LatLng(25.149, 75.8412)));
    }

    /** Rule: each star is filled up to the next quarter (0.25 is a quarter, just over is a half). */
    @Test
    public void ratingStarsFillInQuarterSteps() {
        // Example: 3.6 gives three full stars; the 0.6 left over rounds up to 0.75, and the last
        // star is empty.
        assertEquals("100 100 100 75 0", stars(3.6));
        assertEquals("100 100 100 100 25", stars(4.25));
        // 4.26 is just over the quarter, so the fifth star is half full.
        assertEquals("100 100 100 100 50", stars(4.26));
        assertEquals("100 100 75 0 0", stars(2.75));
        assertEquals("100 0 0 0 0", stars(1));
        // Any positive remainder fills at least a quarter star.
        assertEquals("25 0 0 0 0", stars(0.01));
        // A rating above 5 is capped at five full stars.
        assertEquals("100 100 100 100 100", stars(5.4));
    }

    /** AlertHelper: its texts go to its own dialog, also when another alert was built after it. */
    @Test
    public void alertTextsStayWithTheirDialog() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AlertHelper first = new AlertHelper(activity);
        // A second helper is built after the first, to show the first still fills its own dialog.
        new AlertHelper(activity);
        first.setContent("Trip alert", "End the ride?", true);
        first.showWithButtons("Yes", "No", null, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("Trip alert", text(shown, R.id.title));
        assertEquals("End the ride?", text(shown, R.id.msg));
    }

    /** AlertHelper and PromptDialog: texts, buttons, the alert's vibration, one prompt at a time. */
    @Test
    public void alertAndPromptDialogsShowWhatTheyAreGiven() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        boolean[] clicked = new boolean[2];
        AlertHelper alert = new AlertHelper(activity);
        alert.setContent("Ride cancelled", "The rider cancelled the ride", false);
        // A null cancel text hides the cancel button, and the OK listener receives the click.
        alert.showWithButtons("OK", null, v -> clicked[0] = true, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // The false passed to setContent makes the alert not cancelable.
        assertFalse(shadowOf(shown).isCancelable());
        assertEquals("Ride cancelled", text(shown, R.id.title));
        assertEquals("The rider cancelled the ride", text(shown, R.id.msg));
        assertEquals(View.GONE, shown.findViewById(R.id.cancel).getVisibility());
        shown.findViewById(R.id.okButton).performClick();
        assertTrue(clicked[0]);
        // Showing an alert vibrates once for 1500 ms.
        assertEquals(1500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        new AlertHelper(activity).showWithButtons("Yes", "No", null, v -> clicked[1] = true);
        Dialog question = ShadowDialog.getLatestDialog();
        assertEquals("No", text(question, R.id.cancel));
        question.findViewById(R.id.cancel).performClick();
        assertTrue(clicked[1]);

        new PromptDialog(activity).show("Sending response", false);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Sending response", text(prompt, R.id.msg));
        assertEquals(View.GONE, prompt.findViewById(R.id.closeButton).getVisibility());
        // A message that doesn't match leaves the prompt showing.
        PromptDialog.dismissIfMessageMatches("Please wait");
        assertTrue(prompt.isShowing());
        PromptDialog.dismissIfMessageMatches("Sending response");
        assertFalse(prompt.isShowing());
        new PromptDialog(activity).show("Getting location", true);
        Dialog first = ShadowDialog.getLatestDialog();
        // Showing a new prompt dismisses the one already showing, so only one is visible at a
        // time.
        new PromptDialog(activity).show("Please wait", true);
        assertFalse(first.isShowing());
        PromptDialog.dismissActive();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** AlertPlayer: sound (full volume) and vibration loop until stopped, and start again after a stop. */
    @Test
    public void alertPlayerLoopsUntilStoppedAndStartsAgain() {
        // Registers the alert sound resource with a 3000 ms duration and no preparation delay, so
        // the player can start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alert),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        // Captures the player that AlertPlayer creates, so its state can be checked.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = created);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        AlertPlayer alert = new AlertPlayer(app);
        // Two rounds show that the alert starts again after stopAlert.
        for (int round = 0; round < 2; round++) {
            alert.startAlert();
            assertTrue(player[0].isPlaying());
            assertTrue(player[0].isLooping());
            assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertTrue(vibrator.isVibrating());
            // Alternating off and on durations in ms; a repeat index of 0 loops the pattern from
            // its start.
            assertArrayEquals(new long[]{0, 2000, 200, 100, 3000, 200, 100, 4000, 100, 50}, vibrator.getPattern());
            assertEquals(0, vibrator.getRepeat());
            alert.stopAlert();
            assertFalse(player[0].isPlaying());
            assertFalse(vibrator.isVibrating());
        }
    }

    /** PermissionUtils: asks only while something is missing (code 12: both location permissions). */
    @Test
    public void permissionsAreAskedForOnlyWhileMissing() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // With fine location already granted, code 12 requests only coarse location, and the call
        // returns false.
        assertFalse(PermissionUtils.ensurePermission(READ_EXTERNAL_STORAGE, activity, 12));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, asked.requestCode);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        PermissionUtils.requestLocationAndStoragePermissions(activity);
        asked = shadowOf(activity).getLastRequestedPermission();
        // Code 10 requests all four permissions, including one that is already granted.
        assertEquals(10, asked.requestCode);
        assertArrayEquals(new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                asked.requestedPermissions);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        PermissionUtils.requestLocationAndStoragePermissions(activity);
        assertTrue(PermissionUtils.ensurePermission(READ_EXTERNAL_STORAGE, activity, 15));
        assertTrue(PermissionUtils.ensurePermission(null, activity, 12));
        // With everything granted no new request is made, so the last request is still the same
        // object.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** Rule: distances on the WGS84 ellipsoid in metres, argument order (latitude, longitude). */
    @Test
    public void distanceMatchesKnownDistances() {
        // one degree of longitude on the equator, one degree of latitude from the equator
        assertEquals(111319.49, DistanceUtils.distanceMeters(0, 0, 0, 1), 0.5);
        // The LatLng overload gives the same result as the four-double form.
        assertEquals(110574.39, DistanceUtils.distanceMeters(new LatLng(0, 0), new LatLng(1, 0)), 0.5);
    }

    private NameHolder addressOf(LatLng point) throws Exception {
        // result[1] is a separate flag, because a null address is a valid result and can't mark
        // completion.
        Object[] result = {null, false};
        new GeocodeTask(app) {
            @Override
            public void onAddressResolved(NameHolder location) {
                result[0] = location;
                result[1] = true;
            }
        }.execute(point);
        assertTrue(Host.waitFor(() -> (boolean) result[1]));
        return (NameHolder) result[0];
    }

    /** The star images of a five-star row as ProfileFragment makes it, e.g. "100 75 0 0 0". */
    private String stars(double rating) {
        // Five stars, each 40 pixels wide, as asserted below.
        RatingView view = new RatingView(app, 5, rating, 40);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            Bitmap star = ((BitmapDrawable) ((ImageView) view.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(40, star.getWidth());
            // The resource id of the bitmap the star was scaled from.
            int res = shadowOf(shadowOf(star).getCreatedFromBitmap()).getCreatedFromResId();
            // Dropping the first five characters of the entry name leaves the fill percentage,
            // e.g. "75".
            names.append(app.getResources().getResourceEntryName(res).substring(5)).append(' ');
        }
        return names.toString().trim();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** A geocoder that knows the given places and notes the point asked about. */
    @Implements(Geocoder.class)
    public static class PlacesGeocoder {
        /**
         * Static so the shadow instance can read what the test set; it persists between tests
         * until cleared.
         */
        static final List<Address> places = new ArrayList<>();
        static String asked;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            asked = latitude + "," + longitude;
            // Returns a copy of at most maxResults places, and an empty list when none are set.
            return new ArrayList<>(places.subList(0, Math.min(maxResults, places.size())));
        }
    }
}
