/*
 * Exercises RegistrationActivity's static image helpers without building an activity.
 * calculateInSampleSize gets options holding only a width and height. rotateBitmap is checked by
 * reading back the matrix its result was created from. getExifRotation reads JPEGs written to the
 * cache directory with a chosen orientation tag.
 */
package com.veldavel.cabbydriver;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RegistrationActivity's image helpers: sample size, rotation by EXIF code or degrees, EXIF rotation. */
@RunWith(RobolectricTestRunner.class)
public class ImageHelpersTest {

    /**
     * With a 500x500 request, the sample doubles while both halved sides still exceed 500. Taking
     * 4000x3000 through the rule gives 4, the value the first line expects.
     */
    @Test
    public void sampleSizeKeepsBothHalvesAboveTheRequest() {
        assertEquals(4, sample(4000, 3000));   // 2000x1500 -> 1000x750 -> stop before 500x375
        assertEquals(2, sample(2000, 2000));   // a half of exactly 500 is not above 500
        assertEquals(1, sample(600, 100));     // one side over the request, but its half is not
        assertEquals(1, sample(400, 300));     // within the request: full size
    }

    /**
     * A 40x20 picture; each case names the result's size and where the source pixel (15, 5) lands, as
     * Bitmap.createBitmap places it: through the matrix asked for, shifted so the result starts at (0, 0).
     * (Robolectric's default graphics keep no pixels of a turned bitmap, so the matrix it was made with is read back.)
     */
    @Test
    public void rotateBitmapTurnsAndMirrorsByCodeOrDegrees() {
        Bitmap same = picture();
        // Codes that need no turn return the very bitmap passed in, and that bitmap is not
        // recycled.
        assertSame("code 1 (normal)", same, RegistrationActivity.rotateBitmap(ExifInterface.ORIENTATION_NORMAL, same));
        assertSame("0 (no rotation)", same, RegistrationActivity.rotateBitmap(0, same));
        // Each degree value and its EXIF rotation code share an expected result, so both input
        // forms must agree.
        Object[][] cases = {
                {90, "20x40 at 14,15"}, {180, "40x20 at 24,14"}, {270, "20x40 at 5,24"},
                {ExifInterface.ORIENTATION_ROTATE_90, "20x40 at 14,15"},
                {ExifInterface.ORIENTATION_ROTATE_180, "40x20 at 24,14"},
                {ExifInterface.ORIENTATION_ROTATE_270, "20x40 at 5,24"},
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, "40x20 at 24,5"},
                {ExifInterface.ORIENTATION_FLIP_VERTICAL, "40x20 at 15,14"},
                {ExifInterface.ORIENTATION_TRANSPOSE, "20x40 at 5,15"},
                {ExifInterface.ORIENTATION_TRANSVERSE, "20x40 at 14,24"},
        };
        for (Object[] c : cases) {
            Bitmap source = picture();
            Bitmap turned = RegistrationActivity.rotateBitmap((Integer) c[0], source);
            Matrix matrix = shadowOf(turned).getCreatedFromMatrix();
            // Mapping the source rectangle gives the rotated bounds. Their top-left is the offset
            // that createBitmap moves to (0, 0).
            RectF bounds = new RectF(0, 0, 40, 20);
            matrix.mapRect(bounds);
            // The pixel centre is used so that flooring gives the pixel index in every direction;
            // a corner would sit on a boundary. For 90, the matrix takes (15.5, 5.5) to (-5.5,
            // 15.5) and bounds.left to -20. Subtracting gives 14.5 and 15.5, which floor to
            // "14,15".
            float[] point = {15.5f, 5.5f};
            matrix.mapPoints(point);
            String landed = turned.getWidth() + "x" + turned.getHeight() + " at "
                    + (int) Math.floor(point[0] - bounds.left) + "," + (int) Math.floor(point[1] - bounds.top);
            assertEquals("orientation " + c[0], c[1], landed);
            // Every case that builds a new bitmap must recycle its source.
            assertTrue("orientation " + c[0] + " frees its source", source.isRecycled());
        }
    }

    @Test
    public void exifRotationIsReadInDegrees() throws Exception {
        assertEquals(90, exif(ExifInterface.ORIENTATION_ROTATE_90));
        assertEquals(180, exif(ExifInterface.ORIENTATION_ROTATE_180));
        assertEquals(270, exif(ExifInterface.ORIENTATION_ROTATE_270));
        // Normal orientation reads as no rotation, while a mirror-only code and a missing file
        // both read as -1.
        assertEquals(ExifInterface.ORIENTATION_UNDEFINED, exif(ExifInterface.ORIENTATION_NORMAL));
        assertEquals(-1, exif(ExifInterface.ORIENTATION_FLIP_HORIZONTAL));
        assertEquals(-1, RegistrationActivity.getExifRotation(new File(dir(), "missing.jpg").getPath()));
    }

    private static int sample(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds fields are filled, as a bounds-only decode would leave them.
        options.outWidth = width;
        options.outHeight = height;
        return RegistrationActivity.calculateInSampleSize(options, 500, 500);
    }

    private static Bitmap picture() {
        return Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    }

    private static File dir() {
        return RuntimeEnvironment.getApplication().getCacheDir();
    }

    /** A JPEG file carrying the given EXIF orientation, read back through getExifRotation. */
    private static int exif(int orientation) throws Exception {
        File file = File.createTempFile("exif", ".jpg", dir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real JPEG is written first, so ExifInterface has an image to store the tag in.
            // saveAttributes then rewrites the file with the tag.
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return RegistrationActivity.getExifRotation(file.getPath());
    }
}
