/*
 * Runs the driver sign-in screen. It checks the phone and password locally, passes them to the
 * shared retrofit service with this activity as the VehicleCallback, and waits for
 * onVehicleReceived or onError. On success it saves the Driver, its cab, vendor, trip, trip points
 * and waypoints to the local database. It then publishes them through VeldavelApp.AppState, starts
 * the session service and reports device details. The screen closes only when that report call
 * returns or fails. Static fields let other components close this screen and reach the no-internet
 * dialog.
 */
package com.veldavel.cabbydriver;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.transition.Explode;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.callback.VehicleCallback;
import com.veldavel.cabbydriver.common.AlertHelper;
import com.veldavel.cabbydriver.common.AlertPlayer;
import com.veldavel.cabbydriver.common.DistanceUtils;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PermissionUtils;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.model.DeviceInfo;
import com.veldavel.cabbydriver.model.DeviceReport;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.GeoLocation;
import com.veldavel.cabbydriver.model.LatLng2;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.Waypoint;
import com.veldavel.cabbydriver.fcm.FCMInstanceIDService;
import com.veldavel.cabbydriver.services.SocketConnectionService;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A login screen that offers login via phone number and password.
 */
public class LoginActivity extends AppCompatActivity implements VehicleCallback {


    /**
     * Set in onCreate so closeLoginActivity can finish this screen from elsewhere. It is reset
     * in onDestroy, so it does not keep a finished screen.
     */
    private static LoginActivity instance;
    /**
     * UI references.
     */
    private EditText phoneField;
    private EditText passwordField;
    private View progressView;
    /**
     * The input form. The login click hides it while a request runs, and onError makes it visible
     * again so the driver can retry.
     */
    private View formView;
    private TextView statusText;
    private ProgressBar progressBar;
    private ImageView showPasswordIcon;
    private TextView forgotPasswordText;
    private Button loginButton;


    /**
     * A weak reference to the no-internet dialog, so showNoInternetDialog and onActivityResult can
     * find and dismiss it without the static field holding the dialog alive.
     */
    public static WeakReference<AlertDialog> dialogRef;
    /**
     * Finishes the current login screen, if one is open. Exceptions are logged using the
     * caller's context and are not rethrown.
     */
    public static void closeLoginActivity(android.content.Context context){
        try{
            if (instance != null){
                instance.finish();
            }
        }catch (Exception ex){
            LogEntry.logException(0, context.getString(R.string.exit_login),ex);
        }
    }


    /**
     * Returns true only when an active network exists and reports itself connected. With no active
     * network, getActiveNetworkInfo gives null and the result is false.
     */
    public static boolean isNetworkAvailable(android.content.Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    ///opens change password activity
    private void openChangePassword(){
        Intent intent = new Intent(this, ChangePasswordActivity.class);
        // Pre-fills the change-password screen with the typed phone number, but only when the
        // field is not empty.
        if (!phoneField.getText().toString().isEmpty()){
            intent.putExtra("phone", phoneField.getText().toString());
        }
        // Request code 18 identifies this launch. onActivityResult below only reacts to code 14.
        startActivityForResult(intent, 18);

    }


    public Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Publishes this screen for closeLoginActivity. onDestroy clears it again.
        instance = this;
        setContentView(R.layout.activity_login);
        // The Explode enter transition exists only from API 21 (Lollipop), so older devices skip
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Explode ex = new Explode();
            getWindow().setEnterTransition(ex);
        }

        // Set up the login form.
        phoneField = (EditText) findViewById(R.id.phone);
        passwordField = (EditText) findViewById(R.id.password);
        statusText = (TextView) findViewById(R.id.loginStatus);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        loginButton = (Button)findViewById(R.id.loginButton);
        Button registerButton = (Button)findViewById(R.id.registerButton);
        // Registration replaces this screen: the login activity finishes right after starting it.
        registerButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        showPasswordIcon = (ImageView)findViewById(R.id.showPassword);
        // The password starts masked. The toggle below uses a null transformation method to mean
        // the text is shown in clear.
        passwordField.setTransformationMethod(new PasswordTransformationMethod());
        forgotPasswordText = (TextView)findViewById(R.id.forgotPassword);
        forgotPasswordText.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openChangePassword();
            }
        });
        showPasswordIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null method means the password is currently visible, so the click masks it
                // again and switches the icon to "show". Otherwise it unmasks and switches to
                // "hide".
                if (passwordField.getTransformationMethod() == null) {
                    passwordField.setTransformationMethod(new PasswordTransformationMethod());
                    showPasswordIcon.setImageResource(R.drawable.show_password);
                } else {
                    passwordField.setTransformationMethod(null);
                    showPasswordIcon.setImageResource(R.drawable.hide_password);
                }
            }
        });

        handler = getWindow().getDecorView().getHandler();

        // Location and storage permissions are requested as soon as the screen is built, before
        // any login attempt.
        PermissionUtils.requestLocationAndStoragePermissions(this);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Hides the soft keyboard first, so the toasts and dialogs that follow are not
                // covered by it.
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0);

                // Checks are made in order. First the phone must be exactly 10 characters, then
                // the password must be non-empty, then a network must be available. Only then is
                // the request sent. For example, a 9-digit phone shows the invalid-phone toast
                // even when the password is empty.
                if (phoneField.getText().toString().length() != 10){
                    Toast.makeText(LoginActivity.this, getString(R.string.invalid_phone), Toast.LENGTH_SHORT).show();
                }
                else if (passwordField.getText().length() != 0){

                    // Without a connection the no-internet dialog is shown and no request is made,
                    // so the form stays visible.
                    if (!isNetworkAvailable(LoginActivity.this)){
                        showNoInternetDialog();
                        return;
                    }
                    if (phoneField.getText().length() == 10){

                        // Swaps the form for the "wait" status text while the request runs.
                        formView.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                        statusText.setText(getString(R.string.wait));

                        // This waiting prompt is closed by PromptDialog.dismissActive in
                        // onVehicleReceived or onError.
                        new PromptDialog(LoginActivity.this)
                                .show(getString(R.string.wait), true);

                        login(passwordField.getText().toString());
                    }
                } else {

                    Toast.makeText(LoginActivity.this, getString(R.string.error_invalid_password), Toast.LENGTH_SHORT).show();
                }
            }
        });
        try{

            // A launch whose action equals the force_logout event value shows the intent's
            // "message" extra in the error alert. A failure reading the intent is only logged.
            if (getIntent().getAction() != null && getIntent().getAction().equals(EventType.force_logout.getValue())){
                showErrorMessage(getIntent().getStringExtra("message"), true);
            }

        } catch (Exception ex){
            LogEntry.logException(0,"login_intent", ex);
        }
    }


    /**
     * Shows the no-internet alert, dismissing any copy already on screen so only one is visible.
     */
    void showNoInternetDialog() {
        // If a previous dialog is still showing, it is dismissed and the method calls itself. The
        // dialog is then no longer showing, so the second call takes the else branch and builds a
        // fresh one.
        if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()){
            dialogRef.get().dismiss();
            showNoInternetDialog();
        }else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.no_internet_title));
            builder.setMessage(getString(R.string.no_internet_msg));
            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The toast is posted through runOnUiThread before the system settings screen
                    // opens.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getString(R.string.enable_net), Toast.LENGTH_SHORT).show();
                        }
                    });
                    final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    // Request code 14 lets onActivityResult dismiss this dialog when the driver
                    // returns from settings.
                    startActivityForResult(intent, 14);
                }
            });
            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Not cancellable, so the driver must choose OK or Cancel. Back and outside taps do
            // not close it.
            builder.setCancelable(false);
            dialogRef = new WeakReference<>(builder.show());
            AlertPlayer.playNotification(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the splash launcher once the login screen is in front, so it does not remain in
        // the back stack.
        MainActivity.finishLauncher();


    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points to this activity, so a newer login
        // screen created in the meantime keeps its reference.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * Sends the login request and repeats the waiting-state view changes, so a direct call gets
     * the same screen as a button press. Requires VeldavelApp.AppState.retrofitService to be set;
     * it is assigned once the app binds RetrofitService.
     */
    public void login(String password) {
        formView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(getString(R.string.wait));
        // The typed phone and the given password are passed with this activity as the callback.
        // The result arrives in onVehicleReceived or onError.
        VeldavelApp.AppState.retrofitService
                .login(phoneField.getText().toString(),password, this);
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

    }


    @Override
    public void onVehicleReceived(Driver obj) {
        // A driver without both a cab and a vendor is treated as a failed login. The error alert
        // is shown and nothing is saved.
        if (obj.getCab() == null || obj.getVendor() == null) {
            onError(getString(R.string.no_cab_assigned));
            return;
        }

        try {
            // Closes the waiting prompt before any saving begins.
            PromptDialog.dismissActive();
            if (obj.getTripData() != null){
                // A failure saving the trip address is logged, and the rest of the trip is still
                // saved.
                try{
                    //save the trip's address under its request id
                    obj.getTripData().getAddress().setRequestId(obj.getTripData().getRequestId());
                    obj.getTripData().getAddress().save();


                }catch (Exception ex){
                    LogEntry.log(0, getString(R.string.log_on_login), "tripData->Address->NULL");
                }

                // Missing pickup, drop or start points are replaced with (0,0) objects, so the
                // save calls below have something to store.
                if (obj.getTripData().getPickupLocation() == null){
                    obj.getTripData().setPickupLocation(new LatLng2(0,0));
                }
                if (obj.getTripData().getDropLocation() == null){
                    obj.getTripData().setDropLocation(new LatLng2(0,0));
                }
                if (obj.getTripData().getStartLocation() == null){
                    obj.getTripData().setStartLocation(new GeoLocation(0,0));
                }
                // Saves the trip first, then each of its three location objects separately.
                obj.getTripData().save();
                obj.getTripData().getPickupLocation().save();
                obj.getTripData().getDropLocation().save();
                obj.getTripData().getStartLocation().save();

                // The driver's address field holds the trip's request id. VeldavelApp.onCreate uses
                // loginResponse.address to find this Trip again by requestId.
                obj.setAddress(obj.getTripData().getRequestId());
                //save waypoints and addresses
                Trip trip =  obj.getTripData();

                try {
                    if (trip.getWaypoints() != null && !trip.getWaypoints().isEmpty()) {
                        // count is 1-based, so the previous waypoint of the current one sits at
                        // index count-2.
                        int count =1;
                        float dist = 0;
                        for (GeoLocation loc : trip.getWaypoints()) {

                            Waypoint wp = new Waypoint();
                            wp.setBookingId(trip.getRequestId());
                            wp.setLatLng(new LatLng2(Double.valueOf(loc.getLat()), Double.valueOf(loc.getLon())));

                            // The first waypoint has no predecessor and no distance. With
                            // waypoints A, B, C, then B (count 2) is measured from index 0 (A),
                            // and C (count 3) from index 1 (B). The trip distance is the sum of
                            // those two legs.
                            if (count > 1){
                                try {
                                    double d = DistanceUtils.distanceMeters(new com.google.android.gms.maps
                                            .model.LatLng(Double.valueOf(trip.getWaypoints().get(count -2).getLat()),
                                            Double.valueOf(trip.getWaypoints().get(count -2).getLon())),
                                            wp.getPosition());
                                    wp.setDistance(d);
                                    // Each leg is stored on its waypoint and added into a float
                                    // total. A failed distance calculation is logged, and that
                                    // waypoint is saved without a distance.
                                    dist += d;
                                }catch (Exception ex){
                                    Log.e("distance", " "+ ex.getLocalizedMessage());
                                }}
                            wp.save();
                            count++;
                        }
                        // The trip distance is overwritten only when at least one leg added a
                        // positive length.
                        if (dist > 0) {

                            trip.setTripDistance ( dist);
                            trip.save();
                        }
                    } else {
                        // With no waypoint list, a single waypoint is stored at the trip's start
                        // location under the same request id.
                        if (trip.getStartLocation() != null) {
                            Waypoint wp = new Waypoint();
                            wp.setBookingId(trip.getRequestId());
                            wp.setLatLng(new LatLng2(Double.valueOf(trip.getStartLocation().getLat()), Double.valueOf(trip.getStartLocation().getLon())));
                            wp.save();
                        }
                    }

                }catch (Exception ex){LogEntry.logException(2, "save_trip", ex);}

            }
        }catch (Exception ex){
            LogEntry.logException(2,"save_trip", ex);
        }
        // These calls are outside the try; a driver without a cab or vendor was turned away above.
        obj.save();
        obj.getCab().save();
        obj.getVendor().save();

        // Publishes the driver and their trip in the app-wide state that other screens and
        // services read.
        VeldavelApp.AppState.loginResponse = obj;
        VeldavelApp.AppState.currentTrip = obj.getTripData();
        // Hands the driver and cab status tokens to the socket connection service.
        SocketConnectionService.statusToken = obj.getStatusToken();

        SocketConnectionService.cabStatusToken = obj.getCab().getStatusToken();
        Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        FCMInstanceIDService.resetInstanceId();
        VeldavelApp app = (VeldavelApp) getApplication();
        // Starts the session service, or resumes it if it is already bound.
        app.startSessionService(getIntent());

        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        // This call finishes the activity, so the login screen stays open until the device report
        // completes.
        sendDeviceDetails();
    }


    /**
     * Reports the device's SDK level, brand, model and screen size to the server. In both the
     * response and failure callbacks the activity then finishes, whatever the outcome.
     */
    public void sendDeviceDetails(){

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setOsVersion(Build.VERSION.SDK);
        deviceInfo.setBrand(Build.BRAND);
        deviceInfo.setModel(Build.MODEL);
        // Width and height in pixels, e.g. "1080 x 1920" on a 1080-by-1920 display.
        deviceInfo.setScreenSize(getResources().getDisplayMetrics().widthPixels + " x " + getResources().getDisplayMetrics().heightPixels);
        DeviceReport dr = new DeviceReport();
        dr.setDeviceDetails(deviceInfo);
        VeldavelApp.AppState.retrofitService.api.updateDriver(dr).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful())
                    LogEntry.log(1,"device_details","Sent");
                else
                    LogEntry.log(0,"device_details","Failed:" + response.message());
                // A rejected report is logged with the HTTP message, but login still completes and
                // the screen closes.
                finish();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                LogEntry.logException(0,"device_details", new Exception(t));
                finish();
            }
        });
    }
    /**
     * Called on a failed login, and from onVehicleReceived when no cab or vendor is assigned. It
     * closes the waiting prompt, shows the reason in an alert and brings the form back for another
     * attempt.
     */
    @Override
    public void onError(String message) {
        PromptDialog.dismissActive();
        //hide keyboard
        InputMethodManager imm = (InputMethodManager)getSystemService(
                INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(phoneField.getWindowToken(), 0);
        showErrorMessage(message, true);
        progressView.setVisibility(View.GONE);
        formView.setVisibility(View.VISIBLE);
    }

    private static ObjectAnimator loadingAnimator;



        /**
         * Shows a titled alert with a single OK button that closes it, and plays the notification
         * sound. Any failure building the alert is logged and not rethrown.
         */
        public synchronized void showErrorMessage(final String text, boolean isErrorMsg){
            try {
                final AlertHelper alert = new AlertHelper(this);

                alert.setContent(getString(R.string.login_problem), text, false);

                alert.showWithButtons(getString(R.string.ok), null,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alert.dismiss();
                            }
                        }, null
                );

                AlertPlayer.playNotification(this);

            }catch (Exception ex){
                LogEntry.logException(2, "show_message",ex);
            }
        }


    @Override
    public void onBackPressed() {
        // back navigation is disabled on the login screen
    }

    /**
     * When the driver returns from the settings screen (request code 14), any no-internet dialog
     * still showing is closed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 14){
            if (dialogRef != null && dialogRef.get() != null && dialogRef.get().isShowing()){
                dialogRef.get().dismiss();
            }
        }
    }
}
