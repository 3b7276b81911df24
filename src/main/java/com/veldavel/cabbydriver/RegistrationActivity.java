/*
 * Lets a registering driver attach document pictures from the gallery or the camera, and uploads
 * each one through the registration fragment. onActivityResult sends a gallery pick (request 99)
 * to loadImageFromUri and a camera shot (request 999) to loadImageFromPath. Each of those starts a
 * thread that decodes a downsampled bitmap, resizes it, applies its orientation and writes a JPEG
 * whose path is stored in selectedImagePath. It then posts uploadImage back to the UI thread.
 * Permission results for requests 1 and 2, a settings dialog and static flags read in onResume let
 * the camera or gallery flow resume once access is granted.
 */
package com.veldavel.cabbydriver;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RegistrationActivity extends android.support.v7.app.AppCompatActivity {
    /**
     * Path of the latest processed JPEG; empty or null means there is nothing to upload. It is
     * written on worker threads and read on the UI thread after they post back.
     */
    String selectedImagePath = "";
    /**
     * Camera output path, read by onActivityResult when request 999 succeeds.
     */
    public static String cameraImagePath = "";
    /**
     * Set when the user is sent to the app settings page, so onResume rechecks the grants; cleared
     * once they are granted. Being static, it is shared by every instance of the activity.
     */
    public static boolean awaitingPermissionCheck;
    /**
     * Tells onResume which flow to retry: true for the camera (CAMERA plus
     * WRITE_EXTERNAL_STORAGE), false for the gallery (READ plus WRITE_EXTERNAL_STORAGE).
     */
    public static boolean cameraPermissionRequested;
    /**
     * Doubles the sample factor while both halved dimensions divided by it stay above the request,
     * so the decoded image is still at least the requested size. Example: 4000x3000 against
     * 500x500 halves to 2000x1500. Since 1500/1 and 1500/2 exceed 500, the factor goes to 4, and
     * 1500/4 = 375 stops the loop, so the image decodes at about 1000x750. An image already within
     * the request gets 1.
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

        }
        return inSampleSize;
    }

    /**
     * Accepts either an ExifInterface orientation code or a degree value of 90, 180 or 270, as
     * returned by getExifRotation and getOrientationFromUri, and returns a bitmap turned or
     * mirrored to match. ORIENTATION_NORMAL, 0 and any unlisted code return the input unchanged.
     */
    public static Bitmap rotateBitmap(int orientation, Bitmap bitmap) {
        if (orientation == ExifInterface.ORIENTATION_NORMAL) {
            return bitmap;
        }
        int degrees = 1;
        // Values of 90 and above are degrees rather than EXIF orientation codes
        if (orientation >= 90) {
            // 270 degrees becomes the same turn as -90. The code is then set to ORIENTATION_NORMAL
            // so the switch applies a plain rotation by those degrees; for example, 90 gives
            // setRotate(90).
            degrees = orientation==270 ? -90 : orientation;
            orientation = ExifInterface.ORIENTATION_NORMAL;
        }
        try {
            Matrix matrix = new Matrix();
            // The mirrored cases use setRotate followed by postScale(-1, 1), so the mirror is
            // applied after the rotation.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    matrix.setRotate(degrees);
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:{
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_TRANSPOSE:{
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:{
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    break;
                default:
                    return bitmap;
            }
            try {
                // The source is recycled right after the transformed copy is made, so callers must
                // keep only the returned bitmap.
                Bitmap bmRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                return bmRotated;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public CoordinatorLayout rootLayout;
    public android.support.v7.app.AlertDialog permissionDialog;
    /**
     * Writes the bitmap as a JPEG at quality 90 into the public Pictures folder and returns the
     * full path, or null if the file cannot be opened or written. It first deletes the file at
     * selectedImagePath, so each new picture replaces the previous processed one on disk. For a
     * camera shot, that path is the camera's own file.
     */
    private String saveBitmap(Bitmap bmp, String filename) {
        String storeFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
        File storeFolder = new File(storeFolderPath);
        // The mkdirs result is not checked; if the folder is missing, opening the stream throws
        // FileNotFoundException and null is returned.
        storeFolder.mkdirs();

        OutputStream outStream = null;
        try {
            String fullFilePath = storeFolderPath + filename;
            if(!TextUtils.isEmpty(selectedImagePath) && new File(selectedImagePath).exists()){
                new File(selectedImagePath).delete();
            }
            outStream = new FileOutputStream(fullFilePath);
            BufferedOutputStream bos = new BufferedOutputStream(outStream);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            bos.flush();
            bos.close();

            return fullFilePath;

        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Converts only the plain EXIF rotations to degrees: ROTATE_90, ROTATE_180 and ROTATE_270
     * become 90, 180 and 270. NORMAL, which is also the default when the tag is absent, becomes
     * ORIENTATION_UNDEFINED, which is 0. Mirrored codes and an unreadable file give -1.
     */
    public static int getExifRotation(String imgPath){
        try{
            ExifInterface exif=new ExifInterface(imgPath);
            int rotation =exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationInDegrees=-1;
            switch(rotation){

                case ExifInterface.ORIENTATION_NORMAL: rotationInDegrees = ExifInterface.ORIENTATION_UNDEFINED;break;
                case ExifInterface.ORIENTATION_ROTATE_90: rotationInDegrees = 90;break;
                case ExifInterface.ORIENTATION_ROTATE_180: rotationInDegrees = 180;break;
                case ExifInterface.ORIENTATION_ROTATE_270: rotationInDegrees = 270;break;
            }
            return rotationInDegrees;

        }catch (IOException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Resizes with the shorter side passed as the wanted width, rotates unless orientation is -1,
     * and stores the saved path, or null if the write fails, in selectedImagePath. A null bitmap,
     * such as from a failed decode, leaves selectedImagePath as it was.
     */
    private void scaleRotateAndSave(Bitmap bitmap, int orientation) {
        if (bitmap != null) {
            bitmap = scaleBitmap(bitmap, bitmap.getWidth() >= bitmap.getHeight() ? bitmap.getHeight() : bitmap.getWidth());
            if(orientation != -1){
                bitmap = rotateBitmap(orientation, bitmap);
            }
            selectedImagePath = saveBitmap(bitmap, System.currentTimeMillis()+".jpg");
        }
    }

    /**
     * Turns the picked content URI into a file path through the MediaStore DATA column, decodes it
     * sampled toward 500 pixels, applies the MediaStore orientation and saves it, all off the UI
     * thread. The upload is posted back to the UI thread, where the fragment is looked up.
     */
    private void loadImageFromUri(final Uri uri) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] projection = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(uri, projection,  null, null, null);

                if(cursor!=null)
                {
                    cursor.moveToFirst();

                    // An empty cursor or a missing column gives a null path instead of an
                    // exception.
                    String filePath = cursor.getCount() > 0 && cursor.getColumnIndex(projection[0]) >= 0 ? cursor.getString(cursor.getColumnIndex(projection[0])) : null;
                    cursor.close();
                    // A pick without a readable path leaves no earlier picture to upload in its place.
                    if (TextUtils.isEmpty(filePath)) selectedImagePath = "";
                    if(!TextUtils.isEmpty(filePath)) {
                        int orientation = getOrientationFromUri(uri);

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first decode reads only the bounds, so the full-size image is never
                        // loaded.
                        options.inJustDecodeBounds = true;

                        BitmapFactory.decodeFile(filePath, options);
                        int w = options.outWidth;
                        int h = options.outHeight;
                        int min = w >= h ? h : w;
                        BitmapFactory.Options optionsInner = new BitmapFactory.Options();
                        // Sampling applies only when the shorter side is over 500 pixels;
                        // otherwise inSampleSize stays at its default and the picture decodes at
                        // full size.
                        if (min > 500) {
                            optionsInner.inSampleSize = calculateInSampleSize(options, 500, 500);
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath, optionsInner);

                        scaleRotateAndSave(bitmap, orientation);
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(selectedImagePath)) {
                            uploadImage(selectedImagePath);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Handles a camera file like a gallery pick, but takes the orientation from the file's EXIF
     * data. It decodes the bounds, then decodes with the computed sample size. It then recovers
     * the factor actually used from the ratio of original to decoded size before the final decode.
     * Example: 4000x3000 decoded at 1000x750 gives min(4, 4) = 4.
     */
    private void loadImageFromPath(final String path) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(path)) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    // Reads selectedImagePath, which onActivityResult sets to this same path just
                    // before the call.
                    BitmapFactory.decodeFile(selectedImagePath, options);
                    int w = options.outWidth;
                    int h = options.outHeight;

                    int min = w >= h ? h : w;
                    BitmapFactory.Options optionsInner = new BitmapFactory.Options();
                    if (min > 500) {
                        optionsInner.inSampleSize = calculateInSampleSize(options, 500, 500);
                    }
                    BitmapFactory.decodeFile(selectedImagePath, optionsInner);

                    int w2 = optionsInner.outWidth;
                    int h2 = optionsInner.outHeight;

                    // The factor stays 1 when the bounds decode reported no size.
                    int insample = 1;
                    if (min > 0) {
                        insample = Math.min(w / w2, h / h2);
                    }

                    optionsInner.inJustDecodeBounds = false;
                    optionsInner.inSampleSize = insample;
                    optionsInner.inPurgeable = true;

                    Bitmap bitmap = BitmapFactory.decodeFile(path, optionsInner);

                    // The value is either degrees or -1, and rotateBitmap and scaleRotateAndSave
                    // handle both.
                    int orientation = getExifRotation(path);

                    scaleRotateAndSave(bitmap, orientation);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(selectedImagePath)) {
                            uploadImage(selectedImagePath);
                        }
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Returns the MediaStore ORIENTATION value in degrees, or 0 when the query gives no cursor, no
     * row or a null value. rotateBitmap treats 0 as no rotation.
     */
    public int getOrientationFromUri(final Uri uri) {
        String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
        int orientation = 0;
        Cursor cursor = getContentResolver().query(uri, orientationColumn, null, null, null);
        if (cursor != null) {
            int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            if (cursor.moveToFirst() && !cursor.isNull(orientationColumnIndex)) {
                orientation = cursor.getInt(orientationColumnIndex);
            }
            cursor.close();
        }
        return orientation;
    }

    /**
     * Sets the width to wantedWidth and derives the height from the aspect ratio. Called with the
     * shorter side, a landscape 1000x750 bitmap becomes 750x562 (750 / 1.333), while a portrait
     * 750x1000 keeps its size.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        int height = wantedWidth;
        int width = wantedWidth;
        if (ratio > 0) {
            height = (int) (wantedWidth / ratio);
        } else {
            width = (int) (wantedWidth * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Wraps the file in a multipart/form-data body and hands it to the fragment in
     * R.id.registrationFragment, with RegistrationFragment.pendingDocType as the third argument.
     */
    public void uploadImage(String path) {
        RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.registrationFragment);

        File file = new File(path);
        String fileName = file.getName();
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);

        fragment.uploadDocument(requestFile, fileName, RegistrationFragment.pendingDocType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Request 99 carries the picked URI in the result intent, and request 999 reads the
            // path from cameraImagePath. Any other outcome, including a cancelled pick, shows the
            // pic_select_failed toast.
            if (requestCode == 99 && resultCode == RESULT_OK && data!=null) {
                Uri uri = data.getData();
                    loadImageFromUri(uri);
            }
            else if(requestCode == 999 && resultCode == RESULT_OK) {
                // This must come first: loadImageFromPath reads bounds from selectedImagePath, and
                // saveBitmap deletes that file once the processed copy is written.
                selectedImagePath = cameraImagePath;
                loadImageFromPath(selectedImagePath);
            }else {
                Toast.makeText(this, getString(R.string.pic_select_failed), Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads to LoginActivity instead of whatever screen lies below in the stack.
        startActivity(new Intent(this,LoginActivity.class));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        rootLayout = (CoordinatorLayout) findViewById(R.id.root);
    }

    @Override
    protected void onDestroy(){
        // Dismissing before the window goes away prevents a leaked-window error; onPause and
        // onStop do the same, and onResume shows a fresh dialog if a check is still pending.
        if(permissionDialog !=null && permissionDialog.isShowing()){
            permissionDialog.dismiss();
        }
        super.onDestroy();
    }
    @Override
    protected void onPause(){
        if(permissionDialog !=null && permissionDialog.isShowing()){
            permissionDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request 2 is the gallery flow and request 1 the camera flow. Each acts only when at
        // least two results came back.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        // On API 23 and above, when shouldShowRequestPermissionRationale is false
                        // the user is offered the settings dialog, and the flag records which flow
                        // to resume from there. Otherwise a denial does nothing here.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                            cameraPermissionRequested = false;
                            showPermissionDialog("To select a picture we need to access Your media file. Please provide permission to access Media.");
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        // With both permissions granted, the pending check is cleared and the
                        // gallery opens at once.
                        awaitingPermissionCheck = false;
                        RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.registrationFragment);
                        fragment.openGallery();
                    }
                }
                break;
            case 1:
                if (grantResults.length > 1) {
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(permissions[0])) {
                            cameraPermissionRequested = true;
                            showPermissionDialog("To take a picture we need to access camera. Please provide permission to access Camera and Storage.");
                        }
                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        awaitingPermissionCheck = false;
                        RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.registrationFragment);
                        fragment.openCamera();
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after the settings dialog set the flag. If the grants are now present, the
        // camera or gallery opens; otherwise the dialog is shown again while the flag stays set,
        // so it returns on each resume until both are granted.
        if (awaitingPermissionCheck) {
            if (cameraPermissionRequested) {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    awaitingPermissionCheck = false;
                    RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.registrationFragment);
                    fragment.openCamera();
                } else {
                    String message = "To take a picture we need to access camera. Please provide permission to access Camera and Storage.";
                    showPermissionDialog(message);
                }
            } else {
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && android.support.v4.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    awaitingPermissionCheck = false;
                    RegistrationFragment fragment = (RegistrationFragment) getSupportFragmentManager().findFragmentById(R.id.registrationFragment);
                    fragment.openGallery();
                } else {
                    String message = "To select a picture we need to access Your media file. Please provide permission to access Media.";
                    showPermissionDialog(message);
                }
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled by tapping outside or pressing back. Its positive
     * button opens this app's page in system settings and marks a check as pending for onResume;
     * Cancel only closes it. Any dialog already showing is dismissed first, so one at most is on
     * screen.
     */
    private void showPermissionDialog(String message){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setTitle("Permission Required!!!");
        builder.setPositiveButton("Goto Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissionDialog != null) {
                    if(permissionDialog.isShowing()){
                        permissionDialog.dismiss();
                    }
                }
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // NEW_TASK starts the settings page in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = Uri.fromParts("package",getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                // Set after settings is launched, so the next onResume rechecks the grants.
                awaitingPermissionCheck = true;
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (permissionDialog != null) {
                    if (permissionDialog.isShowing()) {
                        permissionDialog.dismiss();
                    }
                }
            }
        });

        if (permissionDialog != null) {
            if (permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        }
        permissionDialog = builder.create();
        permissionDialog.show();
    }

    @Override
    protected void onStop() {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
        super.onStop();
    }
}
