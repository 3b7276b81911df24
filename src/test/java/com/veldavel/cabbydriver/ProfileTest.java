package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.common.RatingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;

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
        synchronized (Host.server) {
            HomeScreenTest.driver().remove("image_url");
        }
    }

    /** Job 9: the profile's details and rating stars; a picked picture is uploaded and becomes the driver's picture. */
    @Test
    public void profileShowsDetailsAndUploadsPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("TIME " + System.currentTimeMillis() + " 47");
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE);
        System.out.println("TIME " + System.currentTimeMillis() + " 49");
        HomeScreen home = Host.logIn();
        System.out.println("TIME " + System.currentTimeMillis() + " 51");
        shadowOf(home).clickMenuItem(R.id.menuProfile);
        System.out.println("TIME " + System.currentTimeMillis() + " 53");
        assertTrue(Host.waitFor(() -> HomeScreenTest.shown(home) instanceof ProfileFragment));
        System.out.println("TIME " + System.currentTimeMillis() + " 55");
        String text = Host.screenText(home);
        System.out.println("TIME " + System.currentTimeMillis() + " 57");
        for (String shown : new String[]{"Ravi Kumar", "CD1001", "9876543210", "9876500011", "RJ20 20190012345", "Male"})
            assertTrue(shown, text.contains(shown));
        RatingView stars = (RatingView) ((LinearLayout) home.findViewById(R.id.ratingContainer)).getChildAt(0);
        System.out.println("TIME " + System.currentTimeMillis() + " 61");
        assertEquals(5, stars.getChildCount());
        System.out.println("TIME " + System.currentTimeMillis() + " 63");
        assertEquals(4.6, stars.getRating(), 0);
        System.out.println("TIME " + System.currentTimeMillis() + " 65");

        home.findViewById(R.id.uploadButton).performClick();
        System.out.println("TIME " + System.currentTimeMillis() + " 68");
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        System.out.println("TIME " + System.currentTimeMillis() + " 70");
        assertEquals(106, pick.requestCode);
        System.out.println("TIME " + System.currentTimeMillis() + " 72");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/gone.jpg")));
        System.out.println("TIME " + System.currentTimeMillis() + " 74");
        assertEquals("Could not read selected file", ShadowToast.getTextOfLatestToast());
        System.out.println("TIME " + System.currentTimeMillis() + " 76");

        byte[] picture = "picture bytes".getBytes();
        System.out.println("TIME " + System.currentTimeMillis() + " 79");
        Uri uri = Uri.parse("content://media/images/face.jpg");
        System.out.println("TIME " + System.currentTimeMillis() + " 81");
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(picture));
        System.out.println("TIME " + System.currentTimeMillis() + " 83");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        System.out.println("TIME " + System.currentTimeMillis() + " 85");
        assertTrue(Host.waitFor(() -> "Picture uploaded".equals(ShadowToast.getTextOfLatestToast())));
        System.out.println("TIME " + System.currentTimeMillis() + " 87");
        synchronized (Host.server) {
            JsonArray uploads = Host.server.data().getAsJsonArray("uploads");
            JsonObject upload = uploads.get(uploads.size() - 1).getAsJsonObject();
            assertEquals("drv-1001", upload.get("owner").getAsString());
            assertEquals(picture.length, upload.get("size").getAsInt());
            String url = HomeScreenTest.driver().get("image_url").getAsString();
            assertTrue(url.endsWith("face.jpg"));
            assertEquals(url, VeldavelApp.AppState.loginResponse.getImageUrl());
        }
        assertEquals("Ravi Kumar", HomeScreen.toolbarTitle.getText().toString());
        System.out.println("TIME " + System.currentTimeMillis() + " 98");
    }
}
