/*
 * Runs the splash launcher. It plays the loader animation on the home image, and when the
 * animation ends it asks the API for the current app version. A newer server version opens a
 * non-cancellable update prompt. Otherwise the device is kept awake and the session service
 * starts. An unsuccessful response or network failure simply finishes the launcher. The static
 * instance is set in onResume so that LoginActivity can close this screen through finishLauncher.
 */
package com.veldavel.cabbydriver;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.common.AppConstants;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.services.ApiProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements Animation.AnimationListener {

    public static MainActivity instance;

    /**
     * Closes the launcher from another screen. The intent is cleared before finishing, and nothing
     * happens if no launcher has resumed yet.
     */
    public static void finishLauncher(){
        try {
            if (instance != null) {
                instance.setIntent(null);//reset intent
                instance.finish();
            }
        }catch (Exception ex){
            LogEntry.logException(0, instance.getString(R.string.launcher), ex);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //loading animation
        ImageView view = (ImageView)findViewById(R.id.homeImage);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.loader);
        animation.setAnimationListener(this);
        view.startAnimation(animation);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Assigned in onResume rather than onCreate, so it points to the launcher that most
        // recently came to the front.
        instance = this;

    }
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The version check starts only after the loader animation has finished playing.
        checkAppVersion();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
    public void checkAppVersion(){

        ApiProvider.getApiService().getAppVersion()
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            // Compares the server's version number with the built-in
                            // AppConstants.AppVersion. If the server says 5 and the app is 4, the
                            // update dialog appears. An equal or lower number lets the app
                            // continue.
                            if (response.body().get(getString(R.string.param_version)).getAsInt() > AppConstants.AppVersion) {
                                showUpdateDialog();
                            }else{

                                //app version is correct

                                //hold screen on
                                VeldavelApp app = (VeldavelApp)getApplication();
                                // Screen-on flags and the wake lock are applied to this launcher's
                                // window before the session service starts.
                                app.keepDeviceAwake(getWindow());
                                //start background service
                                app.startSessionService(getIntent());

                            }

                        }else {
                            // Any non-2xx reply closes the launcher without starting the session.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        finish();
                    }


                });
    }
    /**
     * Blocks use of the app until it is updated. The dialog cannot be cancelled, and its single
     * button opens the store listing for this package and then finishes the launcher.
     */
    public void showUpdateDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("App Update");
        builder.setMessage("A new version of Driver App is now available! Please update to continue");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.update_button), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackageName = getPackageName();
                try {
                    // Tries the store app's market scheme first. If no activity can handle it,
                    // ActivityNotFoundException falls back to the store's web page for the same
                    // package.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                finish();
            }
        });
        builder.show();
    }

}
