/*
 * Robolectric tests of the profile page opened from the home screen's menu: the driver's details
 * and rating stars, picking and uploading a new picture, a date of birth sent as a UTC timestamp,
 * and an upload from a screen other than the home screen. The upload tests add image_url to the
 * server's driver record. restoreDriver removes it after each test, so later logins start without
 * a picture.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.common.RatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.TimeZone;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void restoreDriver() {
        // Runs after every test, so a failed upload test does not leave its picture on the shared
        // record.
        synchronized (Host.server) {
            Host.serverDriver().remove("image_url");
        }
    }

    /** The profile's details and rating stars; a picked picture is uploaded and becomes the driver's picture. */
    @Test
    public void profileShowsDetailsAndUploadsPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the read permission before opening the profile lets the pick below start
        // without a permission request.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        HomeScreen home = Host.logIn();
        shadowOf(home).clickMenuItem(R.id.menuProfile);
        assertTrue(Host.waitFor(() -> Host.shown(home) instanceof ProfileFragment));
        String text = Host.screenText(home);
        // Each detail from the login answer must appear somewhere on the screen; the value itself
        // serves as the failure message.
        for (String shown : new String[]{"Ravi Kumar", "CD1001", "9876543210", "9876500011", "RJ20 20190012345", "Male"})
            assertTrue(shown, text.contains(shown));
        // The rating view is the first child of the container; it should have five child views and
        // a rating of 4.6.
        RatingView stars = (RatingView) ((LinearLayout) home.findViewById(R.id.ratingContainer)).getChildAt(0);
        assertEquals(5, stars.getChildCount());
        assertEquals(4.6, stars.getRating(), 0);

        home.findViewById(R.id.uploadButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The pick is started for a result with code 106, and receiveResult routes each answer
        // back through the same intent.
        assertEquals(106, pick.requestCode);
        // No stream is registered for this address, so reading it fails and only a toast follows.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/gone.jpg")));
        assertEquals("Could not read selected file", ShadowToast.getTextOfLatestToast());

        byte[] picture = "picture bytes".getBytes();
        Uri uri = Uri.parse("content://media/images/face.jpg");
        // The registered stream hands the resolver the 13 bytes of "picture bytes" for this
        // address.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(Host.waitFor(() -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast())));
        synchronized (Host.server) {
            // The newest upload must belong to drv-1001 and hold all 13 bytes. Its address is then
            // expected on both the server's record and the app's login answer.
            JsonArray uploads = Host.server.data().getAsJsonArray("uploads");
            JsonObject upload = uploads.get(uploads.size() - 1).getAsJsonObject();
            assertEquals("drv-1001", upload.get("owner").getAsString());
            assertEquals(picture.length, upload.get("size").getAsInt());
            String url = Host.serverDriver().get("image_url").getAsString();
            assertTrue(url.endsWith("face.jpg"));
            assertEquals(url, VeldavelApp.AppState.loginResponse.getImageUrl());
        }
        // The toolbar still names the driver after the upload.
        assertEquals("Ravi Kumar", HomeScreen.toolbarTitle.getText().toString());

        // back at once from the profile: the picture that arrives later leaves the app running
        shadowOf(home).clickMenuItem(R.id.menuProfile);
        home.onBackPressed();
        Host.settle();
        assertTrue(Host.shown(home) instanceof StandbyFragment);
        shadowOf(home).clickMenuItem(R.id.menuProfile);   // staying, the picture shows
        // The picture counts as shown once the profile image view holds a RoundedBitmapDrawable;
        // this is polled because the picture loads after the page opens.
        assertTrue(Host.waitFor(() -> ((ImageView) home.findViewById(R.id.profilePic)).getDrawable() instanceof RoundedBitmapDrawable));
    }

    @Test
    public void dateOfBirthAtMidnightUtcShowsThatDay() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // In Asia/Kolkata, UTC+05:30, midnight UTC is 05:30 local on 14 March, and the page must
        // show that day.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        synchronized (Host.server) {
            Host.serverDriver().addProperty("dob", "1988-03-14T00:00:00.000Z");
        }
        try {
            HomeScreen home = Host.logIn();
            shadowOf(home).clickMenuItem(R.id.menuProfile);
            assertTrue(Host.waitFor(() -> Host.shown(home) instanceof ProfileFragment));
            assertTrue(Host.screenText(home).contains("Mar 14, 1988"));
        } finally {
            // The default time zone and the plain date are put back even when an assertion fails,
            // since both are shared with other tests.
            TimeZone.setDefault(zone);
            synchronized (Host.server) {
                Host.serverDriver().addProperty("dob", "1988-03-14");
            }
        }
    }

    @Test
    public void uploadOnAScreenWithoutTheListenerKeepsThePicture() throws Exception {
        Host.logIn();
        // A plain FragmentActivity hosts the profile instead of HomeScreen, and uploadImage is
        // called directly without the picker.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ProfileFragment profile = ProfileFragment.newInstance(VeldavelApp.AppState.loginResponse);
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        Uri uri = Uri.parse("content://media/images/face.jpg");
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("picture bytes".getBytes()));
        profile.uploadImage(uri);
        // The new address must still reach the app's login answer even though the hosting screen
        // is not the home screen.
        assertTrue(Host.waitFor(() -> VeldavelApp.AppState.loginResponse.getImageUrl() != null
                && VeldavelApp.AppState.loginResponse.getImageUrl().endsWith("face.jpg")));
        Host.settle();
    }
}
