/*
 * Runs a three-step driver sign-up screen in which each step is one of three stacked layouts, and
 * showForm moves from one to the next. Step one posts contact and cab details. Step two collects
 * document photos, cab model and licence. Step three collects bank details. Every step goes
 * through submitRegistration, and only its success snackbar advances the wizard. The static
 * driverProfile holds the server's latest copy of the driver record, which photo uploads and the
 * later steps edit before sending it back whole, while pendingDocType records which document slot
 * a camera or gallery pick is meant for.
 */
package com.veldavel.cabbydriver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.common.AlertHelper;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.model.DriverRegistration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment hosting the registration steps; its view fields are assigned in onCreateView, so
 * methods that touch them must not run before it.
 */
public class RegistrationFragment extends Fragment {
    /**
     * Text of the checked gender radio button; it stays null until the driver picks one, and that
     * null is what is passed to setGender.
     */
    String selectedGender;
    public ConstraintLayout rootLayout;
    public Button registerButton;
    public RadioGroup genderGroup;
    public RadioButton maleRadio, femaleRadio;
    public Spinner cabCategorySpinner;
    // document code (101..112) of the picture currently being picked
    public static int pendingDocType;
    /**
     * Server copy of the driver record, replaced on every successful submitRegistration and edited
     * in place by uploadDocument and the step two and three buttons; being static it is shared by
     * every instance of this fragment, and it is null until the first registration succeeds.
     */
    static JsonObject driverProfile;
    public EditText cabModelInput, drivingLicenseInput, panInput, ifscInput, accountInput;
    public RelativeLayout form1Layout, form2Layout, form3Layout;
    public ImageView
            dlFrontIcon, dlFrontEditIcon, dlFrontPreview,
            dlBackIcon, dlBackEditIcon, dlBackPreview,
            aadharIcon, aadharEditIcon, aadharPreview,
            rcIcon, rcEditIcon, rcPreview,
            fitnessIcon, fitnessEditIcon, fitnessPreview,
            permitIcon, permitEditIcon, permitPreview,
            insuranceIcon, insuranceEditIcon, insurancePreview,
            nocIcon, nocEditIcon, nocPreview,
            car1Icon, car1EditIcon, car1Preview,
            car2Icon, car2EditIcon, car2Preview,
            policeIcon, policeEditIcon, policePreview,
            pancardIcon, pancardEditIcon, pancardPreview;

    /**
     * Launches the system image picker from the hosting activity rather than the fragment, so the
     * chosen image comes back to the activity's onActivityResult with request code 99.
     */
    public void openGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(pickPhoto, 99);
    }

    /**
     * Uses layout ids as step keys: form2 hides step one, form3 hides step two, and finish shows a
     * closing alert whose OK button opens LoginActivity; any other id does nothing. It is reached
     * only through the Next action of the snackbar shown by submitRegistration.
     */
    void showForm(int which) {
        switch (which) {
            case R.id.form2:
                form2Layout.setVisibility(View.VISIBLE);
                form1Layout.setVisibility(View.GONE);
                break;
            case R.id.form3:
                form3Layout.setVisibility(View.VISIBLE);
                form2Layout.setVisibility(View.GONE);
                break;
            case R.id.finish:
                final AlertHelper alert = new AlertHelper(getContext());
                // The icon is hidden through the static dialogView right after the helper is
                // constructed, for this success message only.
                AlertHelper.dialogView.findViewById(R.id.alert_icon).setVisibility(View.GONE);
                alert.setContent("Congtratulations...", " Thank you for joining with Rideway family. Your account will be activated within next 24 hours, our representative will call you soon. For any assistance call: 8005550123", false);
                alert.showWithButtons("OK", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                        // Leaves the wizard by starting LoginActivity from the hosting activity.
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        getActivity().startActivity(intent);
                    }
                }, null);
                break;
        }
    }

    /**
     * Shared click handler for the document icons: the empty-slot icon and its edit icon map to
     * the same code, e.g. rc and rcEdit both set 105, so picking again replaces the URL stored for
     * that slot. Clicks on views with no case leave pendingDocType unchanged and open no menu.
     */
    class PhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The code is set before the menu opens because the camera or gallery result arrives
            // later with no reference to the tapped view.
            switch (view.getId()) {
                case R.id.dlFront:
                    pendingDocType = 101;
                    showPhotoMenu(dlFrontIcon);
                    break;
                case R.id.dlFrontEdit:
                    pendingDocType = 101;
                    showPhotoMenu(dlFrontEditIcon);
                    break;
                case R.id.dlBack:
                    pendingDocType = 102;
                    showPhotoMenu(dlBackIcon);
                    break;
                case R.id.dlBackEdit:
                    pendingDocType = 102;
                    showPhotoMenu(dlBackEditIcon);
                    break;
                case R.id.aadhar:
                    pendingDocType = 104;
                    showPhotoMenu(aadharIcon);
                    break;
                case R.id.aadharEdit:
                    pendingDocType = 104;
                    showPhotoMenu(aadharEditIcon);
                    break;
                case R.id.rc:
                    pendingDocType = 105;
                    showPhotoMenu(rcIcon);
                    break;
                case R.id.rcEdit:
                    pendingDocType = 105;
                    showPhotoMenu(rcEditIcon);
                    break;
                case R.id.insurance:
                    pendingDocType = 108;
                    showPhotoMenu(insuranceIcon);
                    break;
                case R.id.insuranceEdit:
                    pendingDocType = 108;
                    showPhotoMenu(insuranceEditIcon);
                    break;
                case R.id.car1:
                    pendingDocType = 110;
                    showPhotoMenu(car1Icon);
                    break;
                case R.id.car1Edit:
                    pendingDocType = 110;
                    showPhotoMenu(car1EditIcon);
                    break;
                case R.id.car2:
                    pendingDocType = 111;
                    showPhotoMenu(car2Icon);
                    break;
                case R.id.car2Edit:
                    pendingDocType = 111;
                    showPhotoMenu(car2EditIcon);
                    break;
            }
        }
    }

    /**
     * Anchors a camera-or-gallery popup to the tapped icon; each choice calls pickImageSource with
     * true for camera and false for gallery, and every click is reported as handled by returning
     * true, even for an unknown item.
     */
    public void showPhotoMenu(View icon) {
        PopupMenu menu = new PopupMenu(getActivity(), icon);
        menu.getMenuInflater().inflate(R.menu.photo_upload_option, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {

                boolean takePhoto = true;
                switch (menuItem.getItemId()) {
                    case R.id.camera:
                        takePhoto = true;
                        pickImageSource(takePhoto);
                        break;
                    case R.id.gallery:
                        takePhoto = false;
                        pickImageSource(takePhoto);
                        break;
                }

                return true;
            }
        });
        menu.show();
    }

    /**
     * Uploads one document photo as the multipart field pic, under a server name derived from
     * docType. On success it swaps the slot's placeholder icon for its edit icon and preview and
     * stores the returned URL in driverProfile's pics object. It reads the token from
     * driverProfile, so it can only work after a registration has succeeded. A null photoFile
     * shows an error toast and sends nothing.
     */
    public void uploadDocument(RequestBody photoFile, String fileName, final int docType) {
        final PromptDialog prompt = new PromptDialog(getContext());
        // The prompt is closed through PromptDialog.dismissActive in every branch below, not
        // through this local reference.
        prompt.show(getString(R.string.uploading_pic), false);
        if (photoFile != null) {
            MultipartBody.Part filePart = MultipartBody.Part.createFormData("pic", fileName, photoFile);
            RequestBody.create(MediaType.parse("multipart/form-data"), "fileUpload");

            // The token from the last registration response is sent as a bearer authorization
            // header.
            String authHeader = "bearer " + driverProfile.get("token").getAsString();
            String docName = "default";
            // Maps the document code to its server-side name, e.g. 105 becomes RC and 110 becomes
            // CAR1; a code outside 101 to 112 keeps the name default.
            switch (docType) {
                case 110: docName = "CAR1";break;
                case 111: docName = "CAR2";break;
                case 112: docName = "PANCARD";break;
                case 101: docName = "DLFRONT";break;
                case 102: docName = "DLBACK";break;
                case 103: docName = "POLICE";break;
                case 104: docName = "AADHAR";break;
                case 105: docName = "RC";break;
                case 106: docName = "FITNESS";break;
                case 107: docName = "PERMIT";break;
                case 108: docName = "INSURANCE";break;
                case 109: docName = "NOC";break;
            }
            // The call goes through the app-wide Retrofit service held by VeldavelApp.appState;
            // enqueue runs it asynchronously and reports back through the callback below.
            Call<JsonArray> uploadCall = VeldavelApp.appState.retrofitService.api.uploadIndependentDocument(authHeader, docName, filePart);
            uploadCall.enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, final Response<JsonArray> response) {
                    // Any 2xx status counts as success; any other status shows its code appended
                    // to the failure text, e.g. a 500 reply ends the message with 500.
                    if (response.isSuccessful()) {
                        // The toast and prompt dismissal come before the UI update, so the success
                        // message shows even if reading the URL below then throws.
                        Toast.makeText(getActivity(), getString(R.string.file_uploaded), Toast.LENGTH_SHORT).show();
                        PromptDialog.dismissActive();
                        // The icon swaps and JSON edits are posted to the UI thread because they
                        // change the slot views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is read as an array whose first element carries
                                // extra.Location, taken as the photo URL; an empty array or a
                                // missing key throws inside this runnable.
                                String photoUrl = response.body().get(0).getAsJsonObject().get("extra").getAsJsonObject().get("Location").getAsString();
                                // Reuses the existing pics object when the profile has one, so
                                // earlier uploads are kept; otherwise it starts an empty one.
                                JsonObject pics = null;
                                if (driverProfile.get("pics") == null) {
                                    pics = new JsonObject();
                                } else {
                                    pics = driverProfile.get("pics").getAsJsonObject();
                                }
                                String picKey = null;
                                // Besides the icon swap, each case picks the key the URL is stored
                                // under, e.g. 108 shows the insurance edit icon and preview and
                                // uses the key insurance, one of the six keys the step two button
                                // requires.
                                switch (docType) {
                                    case 101: dlFrontIcon.setVisibility(View.GONE);
                                        dlFrontEditIcon.setVisibility(View.VISIBLE);
                                        dlFrontPreview.setVisibility(View.VISIBLE);picKey="dlfront";break;
                                    case 102: dlBackIcon.setVisibility(View.GONE);
                                        dlBackEditIcon.setVisibility(View.VISIBLE);
                                        dlBackPreview.setVisibility(View.VISIBLE);picKey="dlback";break;
                                    case 103: policeIcon.setVisibility(View.GONE);
                                        policeEditIcon.setVisibility(View.VISIBLE);
                                        policePreview.setVisibility(View.VISIBLE);
                                        picKey="police";
                                        break;
                                    case 104: aadharIcon.setVisibility(View.GONE);
                                        aadharEditIcon.setVisibility(View.VISIBLE);
                                        aadharPreview.setVisibility(View.VISIBLE);picKey="aadhar";break;
                                    case 105: rcIcon.setVisibility(View.GONE);
                                        rcEditIcon.setVisibility(View.VISIBLE);
                                        rcPreview.setVisibility(View.VISIBLE);picKey="rc";break;
                                    case 106: fitnessIcon.setVisibility(View.GONE);
                                        fitnessEditIcon.setVisibility(View.VISIBLE);
                                        fitnessPreview.setVisibility(View.VISIBLE);picKey="fitness";
                                        break;
                                    case 107: permitIcon.setVisibility(View.GONE);
                                        permitEditIcon.setVisibility(View.VISIBLE);
                                        permitPreview.setVisibility(View.VISIBLE);
                                        picKey="permit";
                                        break;
                                    case 108: insuranceIcon.setVisibility(View.GONE);
                                        insuranceEditIcon.setVisibility(View.VISIBLE);
                                        insurancePreview.setVisibility(View.VISIBLE);picKey="insurance";break;
                                    case 109: nocIcon.setVisibility(View.GONE);
                                        nocEditIcon.setVisibility(View.VISIBLE);
                                        nocPreview.setVisibility(View.VISIBLE);picKey="noc";break;
                                    case 110: car1Icon.setVisibility(View.GONE);
                                        car1EditIcon.setVisibility(View.VISIBLE);
                                        car1Preview.setVisibility(View.VISIBLE);picKey="car1";break;
                                    case 111: car2Icon.setVisibility(View.GONE);
                                        car2EditIcon.setVisibility(View.VISIBLE);
                                        car2Preview.setVisibility(View.VISIBLE);picKey="car2";break;
                                    case 112: pancardIcon.setVisibility(View.GONE);
                                        pancardEditIcon.setVisibility(View.VISIBLE);
                                        pancardPreview.setVisibility(View.VISIBLE);picKey="pancard";break;
                                }
                                // For a code with no case, picKey stays null and no URL is stored,
                                // yet the pics object is still attached below.
                                if (picKey != null) {
                                    pics.addProperty(picKey, photoUrl);
                                }
                                // Attaching pics matters when it was just created; when it already
                                // existed, this puts the same object back under the same key.
                                driverProfile.add("pics", pics);
                            }
                        });
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.pic_upload_failed) + response.code(), Toast.LENGTH_SHORT).show();
                        PromptDialog.dismissActive();
                    }
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    Log.e("Upload error:", t.getMessage());
                    Toast.makeText(getActivity(), "Profile pic upload failed", Toast.LENGTH_SHORT).show();
                    PromptDialog.dismissActive();
                }
            });
        } else {
            Toast.makeText(getActivity(), "Could not read selected file", Toast.LENGTH_SHORT).show();
            PromptDialog.dismissActive();
        }
    }

    String fallbackPartnerId = "5ab2ece8abbf56147e882f59";
    /**
     * partnerId is sent as the vendor id of every registration built in the step one handler.
     */
    String partnerId = "5d07da129457b553b68aa418";

    /**
     * Copies the known keys of a profile into the step two and three text fields and skips any
     * other key. The parameter shadows the static driverProfile, so it works on whatever object is
     * passed in. It runs after each successful submit, so the inputs show what the server
     * returned. An exception stops the loop with later keys unset, and submitRegistration catches
     * it.
     */
    public void fillForm(JsonObject driverProfile) {
        for (Map.Entry<String, JsonElement> entry : driverProfile.entrySet()) {
            switch (entry.getKey()) {
                case "pics":
                    // The result is discarded; the call only checks that pics is a JSON object and
                    // throws if it is not.
                    driverProfile.get("pics").getAsJsonObject();
                    // no break: the licence field is refreshed as well
                case "driving_licence":
                    drivingLicenseInput.setText(driverProfile.get("driving_licence").getAsString());
                    break;
                case "pan":
                    panInput.setText(driverProfile.get("pan").getAsString());
                    break;
                case "model":
                    cabModelInput.setText(driverProfile.get("model").getAsString());
                    break;
                case "ifsc":
                    ifscInput.setText(driverProfile.get("ifsc").getAsString());
                    break;
                case "bank_acc":
                    accountInput.setText(driverProfile.get("bank_acc").getAsString());
                    break;
            }
        }
    }

    /**
     * Posts a driver object to the registration endpoint. On success it makes the reply the new
     * driverProfile, refills the form and shows a persistent snackbar whose Next action calls
     * showForm(nextForm). Callers pass form2 from step one, form3 from step two and finish from
     * step three, so the wizard moves on only after the server accepts a step. Failures show an
     * alert and leave the current step visible.
     */
    public void submitRegistration(JsonObject driver, final int nextForm) {
        final PromptDialog prompt = new PromptDialog(getContext());
        prompt.show(getString(R.string.checking_regdata), false);
        Call<JsonObject> registerCall = VeldavelApp.appState.retrofitService.api.registerIndependent(driver);
        registerCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, final Response<JsonObject> response) {
                try {
                    // The prompt is closed first, so it goes away even if the handling below
                    // throws.
                    PromptDialog.dismissActive();
                    if (response.isSuccessful()) {
                        // The server's reply replaces the local profile wholesale, so later steps
                        // build on what the server returned rather than on what was sent.
                        driverProfile = response.body();
                        try {
                            fillForm(driverProfile);
                        } catch (Exception e) {e.printStackTrace();}
                        // LENGTH_INDEFINITE keeps the bar up until Next is tapped or it is
                        // dismissed, so the driver chooses when to move on.
                        Snackbar bar = Snackbar.make(form1Layout, getString(R.string.profile_updated), Snackbar.LENGTH_INDEFINITE);
                        bar.setAction("Next", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showForm(nextForm);
                            }
                        });
                        // The stock snackbar text view is found by its id and allowed up to five
                        // lines, so a long message is not cut short.
                        TextView snackbarText = bar.getView().findViewById(R.id.snackbar_text);
                        snackbarText.setMaxLines(5);
                        bar.show();
                    } else {
                        // A non-2xx reply is parsed as JSON and its message field fills the alert;
                        // a body that is not JSON or has no message throws into the outer catch,
                        // and then no alert is shown.
                        String errorBody = response.errorBody().string();
                        final JsonObject regError = new Gson().fromJson(errorBody, JsonObject.class);
                        final AlertHelper alert = new AlertHelper(getContext());
                        alert.setContent("Registration failed!", regError.get("message").getAsString(), true);
                        alert.showWithButtons("OK", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                final AlertHelper alert = new AlertHelper(getContext());
                alert.setContent(getString(R.string.registration_failed_title), getString(R.string.registration_failed_msg), true);
                alert.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alert.dismiss();
                    }
                }, null);
            }
        });

    }

    /**
     * Maps the choice to request code 1 for camera or 2 for gallery. The source opens only when
     * write storage, camera and read storage are all granted. If any is missing, it asks for the
     * pair that matches the source and opens nothing. The answer goes to the hosting activity's
     * onRequestPermissionsResult with that code.
     */
    public void pickImageSource(boolean takePhoto) {
        int imageRequestCode;
        if (takePhoto) {
            imageRequestCode = 1;
        } else {
            imageRequestCode = 2;
        }
        // Verify storage and camera permissions
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        // The check covers all three permissions for either source, while the request below asks
        // for two of them, chosen by source.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED ||
                cameraPermission != PackageManager.PERMISSION_GRANTED ||
                readPermission != PackageManager.PERMISSION_GRANTED) {
            if(takePhoto) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, imageRequestCode);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, imageRequestCode);
            }
        } else {
            if (takePhoto) {
                openCamera();
            } else {
                openGallery();
            }
        }
    }

    public boolean isValidEmail(String email) {
        String emailRegex = "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$";
        Pattern pattern = Pattern.compile(emailRegex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

    /**
     * Creates an empty file for the photo, records its path in
     * RegistrationActivity.cameraImagePath and asks a camera app to write into it, using request
     * code 999 on the hosting activity. If the file cannot be created, the path is set to empty
     * and no camera is launched.
     */
    public void openCamera() {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File imageFile = newImageFile();
            // With EXTRA_OUTPUT the camera writes the picture into this file, so the stored path
            // is how the result is found later.
            RegistrationActivity.cameraImagePath = imageFile.getAbsolutePath();
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // allow the file:// output URI to be handed to the camera app
                try {
                    // The method is looked up by name through reflection; if it cannot be found or
                    // invoked, the error is only printed and the camera is still launched.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            getActivity().startActivityForResult(cameraIntent, 999);
        } catch (IOException e) {
            e.printStackTrace();
            RegistrationActivity.cameraImagePath = "";
        }
    }

    /**
     * Thin wrapper that delegates to createImageFile.
     */
    public File newImageFile() throws IOException {
        return createImageFile();
    }

    /**
     * Creates a new empty .jpg in the shared DCIM directory. Its name is IMG_, a timestamp to the
     * second, an underscore and the random digits createTempFile inserts, so two calls in the same
     * second still get distinct files. It throws IOException if the directory cannot be written.
     */
    public File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);
        return image;
    }

    /**
     * Builds the three-step form: finds the views, wires seven document slots to one
     * PhotoClickListener, fills the fixed category spinner, and sets the gender listener and the
     * three step buttons. It also starts the city list download.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.fragment_registration, parent, false);

        // ============ Initialize Form Views ==================
        form1Layout = (RelativeLayout) rootLayout.findViewById(R.id.form1);
        form2Layout = (RelativeLayout) rootLayout.findViewById(R.id.form2);
        form3Layout = (RelativeLayout) rootLayout.findViewById(R.id.form3);
        registerButton = (Button) form1Layout.findViewById(R.id.registerButton);
        final EditText phoneInput = (EditText) form1Layout.findViewById(R.id.phone);
        final EditText nameInput = (EditText) form1Layout.findViewById(R.id.name);
        final EditText emailInput = (EditText) form1Layout.findViewById(R.id.email);
        final EditText regNoInput = (EditText) form1Layout.findViewById(R.id.regNo);
        final CheckBox termsCheckBox = (CheckBox) form1Layout.findViewById(R.id.acceptCheckbBox);
        final TextView termsLink = (TextView) form1Layout.findViewById(R.id.termsLink);
        // The terms text becomes a clickable HTML link, and a click listener also opens the same
        // address in a browser; exceptions from startActivity, such as there being no browser, are
        // ignored.
        termsLink.setClickable(true);
        termsLink.setMovementMethod(LinkMovementMethod.getInstance());
        String htmlText = "<a href='https://terms.example/driver/tnc.html'><u>Terms & Conditions</u></a>";
        termsLink.setText(Html.fromHtml(htmlText));


        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/driver/tnc.html"));
                    startActivity(browserIntent);
                } catch (Exception e) {

                }
            }
        });

        genderGroup = (RadioGroup) form1Layout.findViewById(R.id.radioGroup);
        maleRadio = (RadioButton) form1Layout.findViewById(R.id.radiomale);
        femaleRadio = (RadioButton) form1Layout.findViewById(R.id.radiofemale);

        // ============= Initialize Upload Options =================
        dlFrontIcon = (ImageView) form2Layout.findViewById(R.id.dlFront);
            dlFrontEditIcon = (ImageView) form2Layout.findViewById(R.id.dlFrontEdit);
            dlFrontPreview = (ImageView) form2Layout.findViewById(R.id.dlFrontImage);
        dlBackIcon = (ImageView) form2Layout.findViewById(R.id.dlBack);
            dlBackEditIcon = (ImageView) form2Layout.findViewById(R.id.dlBackEdit);
            dlBackPreview = (ImageView) form2Layout.findViewById(R.id.dlBackImage);
        aadharIcon = (ImageView) form2Layout.findViewById(R.id.aadhar);
            aadharEditIcon = (ImageView) form2Layout.findViewById(R.id.aadharEdit);
            aadharPreview = (ImageView) form2Layout.findViewById(R.id.aadharImage);
        rcIcon = (ImageView) form2Layout.findViewById(R.id.rc);
            rcEditIcon = (ImageView) form2Layout.findViewById(R.id.rcEdit);
            rcPreview = (ImageView) form2Layout.findViewById(R.id.rcImage);
        insuranceIcon = (ImageView) form2Layout.findViewById(R.id.insurance);
            insuranceEditIcon = (ImageView) form2Layout.findViewById(R.id.insuranceEdit);
            insurancePreview = (ImageView) form2Layout.findViewById(R.id.insuranceImage);
        car1Icon = (ImageView) form2Layout.findViewById(R.id.car1);
            car1EditIcon = (ImageView) form2Layout.findViewById(R.id.car1Edit);
            car1Preview = (ImageView) form2Layout.findViewById(R.id.car1Image);
        car2Icon = (ImageView) form2Layout.findViewById(R.id.car2);
            car2EditIcon = (ImageView) form2Layout.findViewById(R.id.car2Edit);
            car2Preview = (ImageView) form2Layout.findViewById(R.id.car2Image);

        // One listener instance serves all fourteen icons and tells them apart by view id.
        PhotoClickListener photoClickListener = new PhotoClickListener();
        dlFrontIcon.setOnClickListener(photoClickListener);
        dlFrontEditIcon.setOnClickListener(photoClickListener);
        dlBackIcon.setOnClickListener(photoClickListener);
        dlBackEditIcon.setOnClickListener(photoClickListener);
        aadharIcon.setOnClickListener(photoClickListener);
        aadharEditIcon.setOnClickListener(photoClickListener);
        rcIcon.setOnClickListener(photoClickListener);
        rcEditIcon.setOnClickListener(photoClickListener);
        insuranceIcon.setOnClickListener(photoClickListener);
        insuranceEditIcon.setOnClickListener(photoClickListener);
        car1Icon.setOnClickListener(photoClickListener);
        car1EditIcon.setOnClickListener(photoClickListener);
        car2Icon.setOnClickListener(photoClickListener);
        car2EditIcon.setOnClickListener(photoClickListener);

        cabCategorySpinner = (Spinner) form1Layout.findViewById(R.id.cabCategoryList);
        // Each category label begins with the seat count, which the register handler parses into
        // capacity, so any new label must keep a leading number followed by a space.
        List<String> categories = new ArrayList<>(Arrays.asList("8 seater", "10 seater", "12 seater"));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item);
        cabCategorySpinner.setAdapter(dataAdapter);

        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SuppressLint("ResourceType")
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the selection is cleared; then nothing is found and
                // selectedGender keeps its last value.
                RadioButton radioButton = group.findViewById(checkedId);
                if (radioButton != null && checkedId > -1) {
                    String gender = radioButton.getText().toString();
                    selectedGender = gender;
                }
            }
        });

        cabModelInput = (EditText) form2Layout.findViewById(R.id.cabModel);
        drivingLicenseInput = (EditText) form2Layout.findViewById(R.id.drivingLicense);

        panInput = (EditText) form3Layout.findViewById(R.id.pan);
        ifscInput = (EditText) form3Layout.findViewById(R.id.ifsc);
        accountInput = (EditText) form3Layout.findViewById(R.id.acc);

        // cityList is filled later by the cities request; until then it has no adapter and
        // getSelectedItem returns null, so registration falls back to the default city.
        Spinner cityList = (Spinner) form1Layout.findViewById(R.id.cityList);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and the first failure shows its message: the phone must be
                // exactly 10 characters, the terms must be accepted, then name and registration
                // number must be non-empty. By the third check the phone length and checkbox are
                // already known good, so only an empty name or registration number can trigger it.
                if (phoneInput.getText().length() != 10) {
                    Snackbar.make(form1Layout, getString(R.string.invalid_phone), Snackbar.LENGTH_SHORT).show();
                }
                else if(!termsCheckBox.isChecked()){
                    Snackbar.make(form1Layout, "Please accept terms and conditions", Snackbar.LENGTH_SHORT).show();
                }
                else if(phoneInput.getText().length() == 0 ||
                        nameInput.getText().length() == 0 ||
                        termsCheckBox.isChecked()  == false ||
                        regNoInput.getText().length() == 0
                        ){
                    Snackbar.make(form1Layout, getString(R.string.enter_all_fields), Snackbar.LENGTH_SHORT).show();
                } else {
                    JsonObject formData;
                    // Email is optional. When present it must pass isValidEmail. The two branches
                    // otherwise differ only in the email field; the capacity is the seat count of
                    // the category picked.
                    if(emailInput.getText()==null||emailInput.getText().length()==0){
                        // The model is turned into a JsonObject through a Gson round trip so extra
                        // keys can be added to it.
                        DriverRegistration postData = new DriverRegistration();
                        postData.setRegistrationNo(regNoInput.getText().toString());
                        postData.setName(nameInput.getText().toString());
                        postData.setPhone1(phoneInput.getText().toString());
                        postData.setVendorId(partnerId);
                        postData.setGender(selectedGender);
                        formData = new Gson().fromJson(new Gson().toJson(postData), JsonObject.class);
                        // addProperty replaces an existing key, so the fixed category and city are
                        // only defaults: category is always overwritten by the spinner text, and
                        // city by the selected city when there is one.
                        formData.addProperty("category", "Mini Cab AC");
                        formData.addProperty("category", cabCategorySpinner.getSelectedItem().toString());
                        // E.g. "10 seater" splits on the space to "10", giving capacity 10; a
                        // label without a leading number throws NumberFormatException here.
                        formData.addProperty("capacity", Integer.valueOf(cabCategorySpinner.getSelectedItem().toString().split(" ")[0]));
                        formData.addProperty("city", "Kota");
                        if (cityList.getSelectedItem() != null) formData.addProperty("city", cityList.getSelectedItem().toString());
                        // Success of step one moves the wizard to the documents step.
                        submitRegistration(formData, R.id.form2);
                    }else{
                        // A non-empty address that fails validation blocks submission with a
                        // snackbar.
                        if(!isValidEmail(emailInput.getText().toString())){
                            Snackbar.make(form1Layout, getString(R.string.invalid_email), Snackbar.LENGTH_SHORT).show();
                        }else{
                            DriverRegistration postData = new DriverRegistration();
                            postData.setRegistrationNo(regNoInput.getText().toString());
                            postData.setName(nameInput.getText().toString());
                            postData.setPhone1(phoneInput.getText().toString());
                            postData.setEmail(emailInput.getText().toString());
                            postData.setVendorId(partnerId);
                            postData.setGender(selectedGender);
                            formData = new Gson().fromJson(new Gson().toJson(postData), JsonObject.class);
                            formData.addProperty("category", "Mini Cab AC");
                            formData.addProperty("category", cabCategorySpinner.getSelectedItem().toString());
                            formData.addProperty("capacity", Integer.valueOf(cabCategorySpinner.getSelectedItem().toString().split(" ")[0]));
                            formData.addProperty("city", "Kota");
                            if (cityList.getSelectedItem() != null) formData.addProperty("city", cityList.getSelectedItem().toString());
                            submitRegistration(formData, R.id.form2);
                        }
                    }

                }
            }
        });

        // A wait prompt covers the screen until the city list returns or fails; either callback
        // closes it.
        final PromptDialog dialog = new PromptDialog(getContext());
        dialog.show(getString(R.string.wait), true);
        Call<JsonObject> citiesCall = VeldavelApp.appState.retrofitService.api.getCityList();
        citiesCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                PromptDialog.dismissActive();
                if (response.isSuccessful()) {
                    // The cities array must hold strings; each is added in order, then one named
                    // entry is removed before the adapter is attached. On any failure the spinner
                    // keeps no adapter.
                    JsonArray cities = response.body().get("cities").getAsJsonArray();
                    ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item);
                    cityAdapter.setDropDownViewResource(R.layout.spinner_item);
                    for (int i = 0; i < cities.size(); i++) {
                        cityAdapter.add(cities.get(i).getAsString());
                    }
                    // ArrayAdapter.remove drops the first matching item and does nothing if it is
                    // absent.
                    cityAdapter.remove("Bengaluru");
                    cityList.setAdapter(cityAdapter);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                PromptDialog.dismissActive();
            }
        });

        ((Button)form2Layout.findViewById(R.id.completeForm2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step two copies the model and licence text into driverProfile when non-empty. It
                // submits only when pics holds dlfront, dlback, rc, insurance, car1 and car2 and
                // both fields are non-blank after trimming; otherwise it shows a reminder. Without
                // a profile from step one it asks the driver to retry.
                if (driverProfile != null) {
                    if (cabModelInput.getText().length() > 0) {
                        // Typed values are stored even when the document check below fails, so
                        // they stay in driverProfile for the next attempt.
                        driverProfile.addProperty("model", cabModelInput.getText().toString());
                    }
                    if (drivingLicenseInput.getText().length() > 0) {
                        driverProfile.addProperty("driving_licence", drivingLicenseInput.getText().toString());
                    }
                    if(driverProfile.get("pics") != null){
                        JsonObject pics = driverProfile.get("pics").getAsJsonObject();
                        // The trim checks reject whitespace-only input, which the length checks
                        // above let through.
                        if(pics.get("dlfront") != null &&
                                pics.get("dlback") != null &&
                                pics.get("rc") != null &&
                                pics.get("insurance") != null &&
                                pics.get("car1") != null &&
                                pics.get("car2") != null &&
                                cabModelInput.getText() != null &&
                                drivingLicenseInput.getText() != null &&
                                cabModelInput.getText().toString().trim().length() > 0 &&
                                drivingLicenseInput.getText().toString().trim().length() > 0
                        ) {
                            // Returning here skips the reminder snackbar below.
                            submitRegistration(driverProfile, R.id.form3);
                            return;
                        }
                    }
                    Snackbar.make(form1Layout, "Please submit all required Documents to continue..", Snackbar.LENGTH_SHORT).show();
                } else {
                    Snackbar.make(form1Layout, getString(R.string.retry), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        ((Button)form3Layout.findViewById(R.id.finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Step three copies non-empty PAN, IFSC and account text into driverProfile, and
                // empty fields keep their earlier values. It submits with finish as the next step,
                // so the closing alert appears only after the server accepts it. No field is
                // required here.
                if (driverProfile != null) {
                    if (panInput.getText().length() > 0) {
                        driverProfile.addProperty("pan", panInput.getText().toString());
                    }
                    if (ifscInput.getText().length() > 0) {
                        driverProfile.addProperty("ifsc", ifscInput.getText().toString());
                    }
                    if (accountInput.getText().length() > 0) {
                        driverProfile.addProperty("bank_acc", accountInput.getText().toString());
                    }
                    submitRegistration(driverProfile, R.id.finish);
                } else {
                    Snackbar.make(form1Layout, getString(R.string.retry), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        // The cities request may still be in flight when the view is returned; its callback fills
        // cityList later.
        return rootLayout;
    }
}
