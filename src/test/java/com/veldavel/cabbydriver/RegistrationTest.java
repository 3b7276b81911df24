/*
 * Robolectric tests of the three-step registration opened from the login screen, checked against
 * what Host.server records. Step one sends the driver, cab and city and is confirmed by a
 * snackbar, whose Next action the snack helper presses. Step two needs six document pictures, each
 * picked from the gallery or shot by the camera and uploaded, plus the cab model and licence. Step
 * three sends the bank details and ends with a welcome alert leading back to login. A Gallery
 * provider answers the app's queries about a picked picture. image writes real JPEG files, so size
 * can read back the uploaded pictures' sizes. Each registration uses a fresh phone from newPhone,
 * so it can be found among the server's registrations.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.common.AlertHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering from the login screen in three steps, documents picked from the gallery or taken by the camera. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        RegistrationFragment.driverProfile = null;   // the app's static profile and alert outlive a test
        AlertHelper.dialogView = null;
    }

    @Test
    public void registerInThreeStepsWithDocuments() throws Exception {
        // open waits for the city list, so the spinner selections in stepOne have items to choose
        // from.
        RegistrationActivity reg = open();
        String phone = newPhone();
        stepOne(reg, phone, "rajesh@example.com");
        JsonObject sent = registration(phone);
        assertEquals("Rajesh Kumar", sent.get("name").getAsString());
        assertEquals("RJ20CA1234", sent.get("registration_no").getAsString());
        assertEquals("rajesh@example.com", sent.get("email").getAsString());
        // stepOne picked index 2 in both spinners, which the server sees as the 12 seater category
        // with 12 seats and the city Ajmer.
        assertEquals(reg.getString(R.string.female), sent.get("gender").getAsString());
        assertEquals("12 seater", sent.get("category").getAsString());
        assertEquals("its seats", 12, sent.get("capacity").getAsInt());
        assertEquals("the city picked", "Ajmer", sent.get("city").getAsString());
        assertEquals(View.VISIBLE, reg.findViewById(R.id.form2).getVisibility());

        // the gallery's picture: 2400x1600, turned by 90 degrees in the media store
        File galleryFile = image(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"), 2400, 1600, 0);
        // Registering Gallery under the media authority routes the app's queries for the picked
        // address to it.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(galleryFile.getPath(), 90));
        Uri picked = Uri.parse("content://media/external/images/media/7");
        int[] icons = {R.id.dlFront, R.id.dlBack, R.id.rc, R.id.insurance, R.id.car1, R.id.car2};
        int[] edits = {R.id.dlFrontEdit, R.id.dlBackEdit, R.id.rcEdit, R.id.insuranceEdit, R.id.car1Edit, R.id.car2Edit};
        for (int i = 0; i < icons.length; i++) {
            // Only the sixth document, car2, goes through the camera; the other five come from the
            // gallery.
            boolean camera = icons[i] == R.id.car2;
            // The last permission request is compared before and after the menu choice. A new one
            // means the app asked; the same one means it already held the permissions granted on
            // an earlier pass.
            ShadowActivity.PermissionsRequest before = shadowOf(reg).getLastRequestedPermission();
            reg.findViewById(icons[i]).performClick();
            PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
            shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(camera ? R.id.camera : R.id.gallery));
            ShadowActivity.PermissionsRequest asked = shadowOf(reg).getLastRequestedPermission();
            if (asked != before) {   // the system asks the user, who grants them
                // The camera must ask for CAMERA and WRITE_EXTERNAL_STORAGE, the gallery for
                // READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE. Passing the granted result to
                // the activity lets it go on to start the picker or camera.
                assertArrayEquals(camera ? new String[]{CAMERA, WRITE_EXTERNAL_STORAGE} : new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                        asked.requestedPermissions);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                reg.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            }
            ShadowActivity.IntentForResult started = shadowOf(reg).getNextStartedActivityForResult();
            if (camera) {   // the camera writes a 1200x1800 shot, turned by 90 degrees in its EXIF tag, to the file asked for
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
                // The app names the output file in EXTRA_OUTPUT; the shot is written there before
                // the result comes back with no data.
                Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                image(new File(output.getPath()), 1200, 1800, ExifInterface.ORIENTATION_ROTATE_90);
                shadowOf(reg).receiveResult(started.intent, Activity.RESULT_OK, null);
            } else {
                assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, started.intent.getData());
                // The gallery answer carries the picked address, which the registered provider
                // resolves.
                shadowOf(reg).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
            }
            View edit = reg.findViewById(edits[i]);
            // A document counts as uploaded once its edit button shows and its icon is gone.
            assertTrue("document " + i + " uploaded", Host.waitFor(() -> edit.getVisibility() == View.VISIBLE));
            assertEquals(View.GONE, reg.findViewById(icons[i]).getVisibility());
        }
        List<String> types = new ArrayList<>();
        // Only uploads whose owner equals the registration's id are kept, and their types must
        // appear in the order the documents were handled.
        for (JsonElement u : Host.server.data().getAsJsonArray("uploads"))
            if (u.getAsJsonObject().get("owner").equals(sent.get("id"))) types.add(u.getAsJsonObject().get("type").getAsString());
        assertEquals("[DLFRONT, DLBACK, RC, INSURANCE, CAR1, CAR2]", types.toString());

        // A single space as the model must still count as missing.
        text(reg, R.id.cabModel, " ");
        text(reg, R.id.drivingLicense, "RJ-0420110012345");
        reg.findViewById(R.id.completeForm2).performClick();
        // snack waits for a snackbar other than the one it read last, so this is the refusal from
        // this click and not the earlier success.
        assertEquals("Please submit all required Documents to continue..", snack(reg));   // a blank model
        text(reg, R.id.cabModel, "Tata Winger");
        reg.findViewById(R.id.completeForm2).performClick();
        assertEquals(reg.getString(R.string.profile_updated), snack(reg));
        // Step three's form shows only after step two is accepted.
        assertEquals(View.VISIBLE, reg.findViewById(R.id.form3).getVisibility());
        sent = registration(phone);
        assertEquals("Tata Winger", sent.get("model").getAsString());
        assertEquals("RJ-0420110012345", sent.get("driving_licence").getAsString());
        JsonObject pics = sent.getAsJsonObject("pics");
        // Read back from the server, the 2400x1600 gallery picture became 533x800: a third of each
        // side, with width and height swapped by the 90-degree turn. The 1200x1800 shot became
        // 900x600: half of each side, also swapped.
        assertEquals("533x800", size(pics.get("dlfront").getAsString()));   // subsampled, scaled to its shorter side, turned
        assertEquals("900x600", size(pics.get("car2").getAsString()));      // subsampled, scaled, turned by its EXIF tag

        text(reg, R.id.pan, "ABCDE1234F");
        text(reg, R.id.ifsc, "SBIN0001234");
        text(reg, R.id.acc, "001234567890");
        reg.findViewById(R.id.finish).performClick();
        assertEquals(reg.getString(R.string.profile_updated), snack(reg));
        sent = registration(phone);
        assertEquals("ABCDE1234F", sent.get("pan").getAsString());
        assertEquals("SBIN0001234", sent.get("ifsc").getAsString());
        assertEquals("001234567890", sent.get("bank_acc").getAsString());

        // The welcome alert is reached through AlertHelper's static view, which setUp clears, so
        // an alert from another test cannot pass this check.
        TextView welcome = AlertHelper.dialogView.findViewById(R.id.msg);
        assertTrue(welcome.isShown());
        assertTrue(welcome.getText().toString().contains("Thank you for joining"));
        AlertHelper.dialogView.findViewById(R.id.okButton).performClick();
        // OK on the welcome alert starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachStepTellsWhatIsMissing() throws Exception {
        JsonArray cities = Host.server.data().getAsJsonArray("cities");
        // The seed copy is taken before Bengaluru is added. The finally block puts it back, so
        // other tests see the server's usual cities even if open fails.
        JsonArray seed = cities.deepCopy();
        cities.add("Bengaluru");
        RegistrationActivity reg;
        try {
            reg = open();
        } finally {
            Host.server.data().add("cities", seed);
        }
        Spinner cityList = reg.findViewById(R.id.cityList);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < cityList.getAdapter().getCount(); i++) shown.add((String) cityList.getAdapter().getItem(i));
        // The spinner must list the seed cities in their order, leaving out the added Bengaluru.
        assertEquals("the server's cities but Bengaluru", seed.toString(), new Gson().toJson(shown));

        // The count taken here shows, after the app's own checks, that none of those refusals
        // reached the server.
        int registrations = Host.server.data().getAsJsonArray("registrations").size();
        // A five-digit phone fails first. Then a valid one without the terms accepted, then a
        // missing name and registration number, then an e-mail with no dot after the @.
        text(reg, R.id.phone, "98765");
        assertEquals(reg.getString(R.string.invalid_phone), register(reg));
        text(reg, R.id.phone, newPhone());
        assertEquals("Please accept terms and conditions", register(reg));
        reg.findViewById(R.id.acceptCheckbBox).performClick();
        assertEquals(reg.getString(R.string.enter_all_fields), register(reg));   // no name
        text(reg, R.id.name, "Rajesh Kumar");
        assertEquals(reg.getString(R.string.enter_all_fields), register(reg));   // no registration number
        text(reg, R.id.regNo, "RJ20CA1234");
        text(reg, R.id.email, "rajesh@example");
        assertEquals(reg.getString(R.string.invalid_email), register(reg));
        assertEquals("nothing sent", registrations, Host.server.data().getAsJsonArray("registrations").size());

        // the server's refusal is shown as it is worded
        text(reg, R.id.email, "");
        // The known login phone with otherwise valid fields makes the server refuse, and its
        // message and title appear in the alert exactly as sent.
        text(reg, R.id.phone, Host.PHONE);
        reg.findViewById(R.id.registerButton).performClick();
        assertTrue(Host.waitFor(() -> AlertHelper.dialogView != null && AlertHelper.dialogView.isShown()));
        assertEquals("This phone number is already registered", ((TextView) AlertHelper.dialogView.findViewById(R.id.msg)).getText().toString());
        assertEquals("Registration failed!", ((TextView) AlertHelper.dialogView.findViewById(R.id.title)).getText().toString());

        // step 2 goes on only with the documents
        String phone = newPhone();
        text(reg, R.id.phone, phone);
        // The same form with a fresh phone is accepted. The e-mail was emptied and the category
        // spinner never moved, so the registration has no email and 8 seats.
        assertEquals(reg.getString(R.string.profile_updated), register(reg));
        assertNull("the e-mail is optional", registration(phone).get("email"));
        assertEquals("8 seater", 8, registration(phone).get("capacity").getAsInt());
        text(reg, R.id.cabModel, "Tata Winger");
        text(reg, R.id.drivingLicense, "RJ-0420110012345");
        reg.findViewById(R.id.completeForm2).performClick();
        // Model and licence are filled but no document was uploaded. So step two is refused, none
        // of it reaches the server, and step three stays hidden.
        assertEquals("Please submit all required Documents to continue..", snack(reg));
        assertNull(registration(phone).get("model"));
        assertFalse(reg.findViewById(R.id.form3).isShown());
    }

    @Test
    public void galleryPickWithoutAFilePathIsLetGo() throws Exception {
        RegistrationActivity reg = open();
        // A one-element array so the handler lambda can record the throwable.
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Uncaught exceptions from any thread without its own handler are recorded here, so a
        // failure in the app's background work shows up as crash[0].
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        MatrixCursor answer = new MatrixCursor(new String[]{"_display_name"});   // a provider that keeps no file path
        answer.addRow(new Object[]{"cloud.jpg"});
        // Every query to the media authority gets the one-column cursor, so the app finds a
        // display name but no DATA column.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(null, 0) {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                return answer;
            }
        });
        try {
            // The result is passed straight to onActivityResult with the picked address, without
            // going through the document menu.
            reg.onActivityResult(99, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
            // The wait ends when something crashed or the app closed the cursor after reading it;
            // the next line requires the second.
            assertTrue(Host.waitFor(() -> crash[0] != null || answer.isClosed()));
            assertNull(crash[0]);
        } finally {
            // The previous handler is put back even if the test fails, since the default handler
            // is global to the process.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    /** The login screen's Register button opens the registration screen; its city list comes from the server. */
    private static RegistrationActivity open() throws Exception {
        Host.launch().findViewById(R.id.registerButton).performClick();
        RegistrationActivity reg = (RegistrationActivity) Host.nextActivity();
        Spinner cityList = reg.findViewById(R.id.cityList);
        // The city list fills from the server after the screen opens, so its adapter is awaited.
        assertTrue(Host.waitFor(() -> cityList.getAdapter() != null));
        return reg;
    }

    private static void stepOne(RegistrationActivity reg, String phone, String email) throws Exception {
        text(reg, R.id.phone, phone);
        text(reg, R.id.name, "Rajesh Kumar");
        text(reg, R.id.email, email);
        text(reg, R.id.regNo, "RJ20CA1234");
        // The female radio button and index 2 in both spinners give the values
        // registerInThreeStepsWithDocuments checks; the terms box is checked directly.
        reg.findViewById(R.id.radiofemale).performClick();
        ((Spinner) reg.findViewById(R.id.cabCategoryList)).setSelection(2);
        ((Spinner) reg.findViewById(R.id.cityList)).setSelection(2);
        ((CheckBox) reg.findViewById(R.id.acceptCheckbBox)).setChecked(true);
        // Step one must end with the profile_updated snackbar, whose Next action snack presses.
        assertEquals(reg.getString(R.string.profile_updated), register(reg));
    }

    /**
     * Returns the text of the snackbar the click raises, whether a refusal or profile_updated.
     */
    private static String register(Activity reg) throws InterruptedException {
        reg.findViewById(R.id.registerButton).performClick();
        return snack(reg);
    }

    /**
     * The snackbar text view read last, kept so the next call waits for a new one instead of
     * reading the old message again; being static, it carries over between calls and tests.
     */
    private static TextView lastBar;

    /** The text of the next snackbar shown; its action (Next), if any, is pressed. */
    private static String snack(Activity a) throws InterruptedException {
        // A one-element array because the waiting lambda must store the view it found.
        TextView[] bar = new TextView[1];
        assertTrue("a message is shown", Host.waitFor(() ->
                (bar[0] = a.findViewById(R.id.snackbar_text)) != null && bar[0] != lastBar && bar[0].isShown()));
        lastBar = bar[0];
        // The action sits beside the text in the snackbar's layout, hence the lookup through the
        // parent.
        View action = ((View) bar[0].getParent()).findViewById(R.id.snackbar_action);
        if (action.isShown()) action.performClick();
        return bar[0].getText().toString();
    }

    private static void text(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String newPhone() {
        // A 7 followed by the last nine digits of nanoTime, zero-padded, makes a ten-digit phone;
        // a remainder of 12345 gives 7000012345.
        return "7" + String.format("%09d", System.nanoTime() % 1000000000L);
    }

    private static JsonObject registration(String phone) {
        // The first registration whose phone_1 matches is returned; a phone never registered fails
        // the test with an AssertionError.
        for (JsonElement r : Host.server.data().getAsJsonArray("registrations"))
            if (phone.equals(r.getAsJsonObject().get("phone_1").getAsString())) return r.getAsJsonObject();
        throw new AssertionError("no registration for " + phone);
    }

    /** Writes a JPEG of the given size into the file; orientation: its EXIF tag (0: none). */
    private static File image(File file, int width, int height, int orientation) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank ARGB bitmap of the given size is saved as a JPEG at quality 80; only its
            // dimensions matter to the checks.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The EXIF tag is written after the file is closed, and saveAttributes rewrites the file
        // with it.
        if (orientation != 0) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    /** The size of the picture the server keeps at the address. */
    private static String size(String address) throws Exception {
        // Only the bounds are decoded, so outWidth and outHeight are set without loading the
        // pixels.
        try (InputStream in = new URL(address).openStream()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            return options.outWidth + "x" + options.outHeight;
        }
    }

    /** The media store's answer for a picked picture: its file and its orientation in degrees. */
    private static class Gallery extends ContentProvider {
        /**
         * The value given for the DATA column; null leaves the row without a file path.
         */
        final String path;
        /**
         * The value given for every other column the query asks for.
         */
        final int orientation;

        Gallery(String path, int orientation) {
            this.path = path;
            this.orientation = orientation;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the columns asked for and one row: DATA gets the path, and
            // every other column gets the orientation, whatever its name.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++)
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? path : (Object) orientation;
            cursor.addRow(row);
            return cursor;
        }

        /**
         * ContentProvider's other abstract methods: inserts return null, and deletes and updates
         * report 0 rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
