/*
 * Shows the driver's profile details, rating and photo, and lets the driver pick and upload a new
 * photo. newInstance stores the Driver, and onCreateView looks up the views, fills them through
 * showProfile, and checks for storage read permission. The upload button opens a system chooser
 * whose result goes to the host activity under request code 106. uploadImage then sends the chosen
 * file as a multipart avatar, saves the returned image URL in the login state, refreshes the home
 * screen picture, and notifies the listener when the host implements ProfileUpdateListener.
 */
package com.veldavel.cabbydriver;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import com.bumptech.glide.Glide;
import com.veldavel.cabbydriver.common.FileUtils;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PermissionUtils;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.common.RatingView;
import com.veldavel.cabbydriver.model.Driver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ProfileFragment extends android.support.v4.app.Fragment {

    private RelativeLayout rootLayout;

    private TextView nameView, vendorView, phone1View, phone2View, panView, licenseView, dobView, genderView, idView;

    /**
     * Set only by newInstance; when it is null, onCreateView leaves the fields empty.
     */
    Driver profile;

    public ImageView profileImage;
    private ProgressBar imageProgress;

    private LinearLayout profileContainer;
    private ScrollView scrollView;
    private ProgressBar progressBar;

    private ImageView uploadButton;
    /**
     * Null when the host does not implement ProfileUpdateListener, which is why callers check it
     * first.
     */
    ProfileUpdateListener listener;

    public ProfileFragment() {
        // Required empty public constructor
    }

    public static ProfileFragment newInstance(Driver profile) {
        ProfileFragment fragment = new ProfileFragment();
        fragment.profile = profile;

        // Not retained, so when the host is recreated the system rebuilds the fragment through the
        // empty constructor and profile starts as null.
        fragment.setRetainInstance(false);
        return fragment;
    }

    /**
     * Swaps the T separator for a space and cuts at the last dot, so a value shaped
     * yyyy-MM-ddTHH:mm:ss.SSSZ becomes yyyy-MM-dd HH:mm:ss before formatDisplayDate. Null or empty
     * input is returned as is. A value with no dot makes substring throw, which also returns the
     * input unchanged. The dot index is taken from the original string, which matches because the
     * swap keeps the length.
     */
    private String formatTimestamp(String timeStamp) {

        String formattedTime = timeStamp;
        try {
            if (timeStamp != null) {
                if (!timeStamp.isEmpty()) {
                    formattedTime = formatDisplayDate(timeStamp.replace("T", " ").substring(0, timeStamp.lastIndexOf(".")));
                }
            }
        } catch (Exception ex) {
        }

        return formattedTime;
    }

    /**
     * Opens a chooser for any openable image. Because the activity starts it, the picked result
     * reaches the activity's onActivityResult under code 106, not this fragment. If no app can
     * handle it, a toast asks the driver to install a file manager.
     */
    private void pickImage() {
        Toast.makeText(getActivity(), getActivity().getString(R.string.select_pic), Toast.LENGTH_SHORT).show();

        // Show only images, no videos or anything else
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            getActivity().startActivityForResult(Intent.createChooser(intent, getString(R.string.select_file)), 106);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), getString(R.string.install_file_manager), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses as UTC, formats back in UTC, then re-parses that text in the default zone, so the
     * result, formatted in the default zone, shows the UTC date. A parse failure
     * returns an empty string.
     */
    private String formatDisplayDate(String time) {
        String outputPattern = "MMM dd, yyyy";
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat zoneFormat = new SimpleDateFormat(inputPattern);
        zoneFormat.setTimeZone(TimeZone.getDefault());
        String output = "";
        try {
            Date inputDate = inputFormat.parse(time);
            String pre_output = inputFormat.format(inputDate);
            Date outputDate = zoneFormat.parse(pre_output);
            output = new SimpleDateFormat(outputPattern).format(outputDate);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return output;
    }

    public void uploadImage(Uri uri) {

        // Shows a blocking dialog that every path below dismisses: success, server error, network
        // failure or an unreadable file.
        new PromptDialog(getContext()).show(getString(R.string.uploading_pic), false);
        HomeScreen.toolbarTitle.setText(VeldavelApp.appState.loginResponse.getVendor().getName());

        // A null file means the Uri could not be turned into a file; the else branch reports this.
        File file = FileUtils.getFileFromUri(getActivity(), uri);

        if (file != null) {
            // create RequestBody instance from file
            RequestBody requestFile =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"),
                            file
                    );

            // MultipartBody.Part is used to send also the actual file name
            MultipartBody.Part body =
                    MultipartBody.Part.createFormData("avatar", file.getName(), requestFile);

            // add another part within the multipart request
            RequestBody description =
                    RequestBody.create(
                            MediaType.parse("multipart/form-data"), "fileUpload");
            // The token from the saved login is sent as a bearer value.
            String authHeader = "bearer ".concat(VeldavelApp.appState.loginResponse.getToken());
            VeldavelApp.appState.retrofitService.api.uploadAvatar(authHeader, body).enqueue(new retrofit2.Callback<com.google.gson.JsonObject>() {
                @Override
                public void onResponse(retrofit2.Call<com.google.gson.JsonObject> call, retrofit2.Response<com.google.gson.JsonObject> response) {

                    // Responses outside the 2xx range go to the else branch, which appends the
                    // HTTP message to the failure text.
                    if (response.isSuccessful()) {
                        Toast.makeText(getActivity(), getString(R.string.pic_uploaded), Toast.LENGTH_SHORT).show();
                        PromptDialog.dismissActive();
                        // Saves the returned image_url into the login state and persists it before
                        // notifying the listener, so the listener sees the new URL. The home
                        // screen picture is then reloaded from the same URL.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                VeldavelApp.appState.loginResponse.setImageUrl(response.body().get("image_url").getAsString());
                                VeldavelApp.appState.loginResponse.save();
                                if (listener != null) listener.onProfileImageChanged();
                                Glide.with(getContext())
                                        .load(response.body().get("image_url").getAsString())
                                        .into(HomeScreen.profileImage);
                            }
                        });

                    } else {
                        Toast.makeText(getActivity(), getString(R.string.pic_upload_failed) + response.message(), Toast.LENGTH_SHORT).show();
                        PromptDialog.dismissActive();
                    }

                }

                @Override
                public void onFailure(retrofit2.Call<com.google.gson.JsonObject> call, Throwable t) {
                    // Failure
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

    /**
     * Rebuilds the rating row on each call, clearing old views so repeated calls do not stack
     * ratings. A null rating is shown as 3.
     */
    public void showProfile(Driver driver) {
        LinearLayout ratingContainer = (LinearLayout) rootLayout.findViewById(R.id.ratingContainer);
        if (ratingContainer.getChildCount() > 0) {
            ratingContainer.removeAllViews();
        }
        RatingView ratingView = new RatingView(getActivity(), 5, driver.getRating() != null ? driver.getRating() : 3, 40);
        ratingView.setSize(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 3, false);
        ratingContainer.addView(ratingView);
        ratingContainer.requestLayout();

        // The custom id is preferred, and the driver id is the fallback.
        idView.setText(driver.getCustomId() != null ? driver.getCustomId() : driver.getDriverId());
        nameView.setText(driver.getName());
        licenseView.setText(driver.getDrivingLicence());
        dobView.setText(formatTimestamp(driver.getDob()));
        phone1View.setText(driver.getPhone1());
        phone2View.setText(driver.getPhone2());
        genderView.setText(driver.getGender());

        // The driver's image URL only decides whether to load; the picture actually loaded is the
        // one saved in the login state.
        if (driver.getImageUrl() != null && !driver.getImageUrl().isEmpty()) {
            try {
                Glide.with(this)
                        .load(VeldavelApp.appState.loginResponse.getImageUrl())
                        .asBitmap()
                        .centerCrop()
                        .listener(new com.bumptech.glide.request.RequestListener<String, Bitmap>() {
                            @Override
                            public boolean onException(Exception e, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFirstResource) {
                                profileImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.profile_pic));
                                imageProgress.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, String model, com.bumptech.glide.request.target.Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                imageProgress.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(profileImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                android.support.v4.graphics.drawable.RoundedBitmapDrawable circularBitmapDrawable =
                                        android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory.create(ProfileFragment.this.getContext().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                profileImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
                // Skips the default-picture fallback below once the load is queued; only an
                // exception while setting up the load falls through to it.
                return;
            } catch (Exception ex) {
                LogEntry.logException(2, getString(R.string.profile), ex);
            }
        }
        profileImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.profile_pic));
        imageProgress.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ProfileUpdateListener) {
            listener = (ProfileUpdateListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        rootLayout = (RelativeLayout) inflater.inflate(R.layout.fragment_profile, container, false);
        nameView = (TextView) rootLayout.findViewById(R.id.name);
        vendorView = (TextView) rootLayout.findViewById(R.id.vendorName);
        phone1View = (TextView) rootLayout.findViewById(R.id.phone1);
        phone2View = (TextView) rootLayout.findViewById(R.id.phone2);
        panView = (TextView) rootLayout.findViewById(R.id.pan);
        licenseView = (TextView) rootLayout.findViewById(R.id.license);
        dobView = (TextView) rootLayout.findViewById(R.id.dob);
        genderView = (TextView) rootLayout.findViewById(R.id.gender);
        idView = (TextView) rootLayout.findViewById(R.id.id);
        profileImage = (ImageView) rootLayout.findViewById(R.id.profilePic);
        imageProgress = (ProgressBar) rootLayout.findViewById(R.id.imgProgress);
        uploadButton = (ImageView) rootLayout.findViewById(R.id.uploadButton);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only when permission is already granted; otherwise this tap
                // does nothing more here.
                if (PermissionUtils.ensurePermission(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity(), 15)) {
                    pickImage();
                }
            }
        });

        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progress);
        profileContainer = (LinearLayout) rootLayout.findViewById(R.id.profileContainer);
        scrollView = (ScrollView) rootLayout.findViewById(R.id.scroll);
        // Without a Driver the fields stay empty, but the content is still shown and the spinner
        // hidden.
        if (profile != null) {
            showProfile(profile);
        }
        profileContainer.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Checked on every view creation, separately from the upload tap, with the same request
        // code 15.
        PermissionUtils.ensurePermission(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity(), 15);

        return rootLayout;
    }

    /**
     * Optional callback for the host, called after a new photo URL has been saved.
     */
    public interface ProfileUpdateListener {
        public void onProfileImageChanged();
    }
}
