/*
 * Keeps the device's Firebase messaging token in step with the stored Driver row and the server.
 * When Firebase reports a new token, onTokenRefresh reads the current token, saves it on the
 * Driver row, and sends it through the shared retrofit API; it then makes sure a Config is loaded
 * into the app state. sendTokenToServer reschedules itself every 500 ms while the API is not yet
 * built or the attempt throws. resetInstanceId deletes the instance ID on a background thread and
 * then requests a fresh token.
 */
package com.veldavel.cabbydriver.fcm;

import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.model.Config;
import com.veldavel.cabbydriver.model.Driver;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

	public static void resetInstanceId() {

		// deleteInstanceId is a blocking network call, so it runs on an AsyncTask worker thread
		// rather than the caller's thread.
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] objects) {
				try {
					FirebaseInstanceId.getInstance().deleteInstanceId();

				} catch (Exception e) {
					Log.e("instanceid-delete"," "+e.getLocalizedMessage());
					e.printStackTrace();
				} finally {
					// Sitting in finally, the re-initialisation and the token request run even
					// when the delete threw, so a new token is requested in both cases.
					FirebaseApp.initializeApp(VeldavelApp.instance);
					FirebaseInstanceId.getInstance().getToken();
					// The token from the line above is discarded, and getToken is called again
					// here only to log the value.
					Log.d("FirebaseInstanceID", "Refreshed token: " + "2" + FirebaseInstanceId.getInstance().getToken());
				}
				return null;
			}
		}.execute();
	}
    /**
     * Called when the InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // The argument is ignored because logAndUploadToken overwrites it with the current token.
        logAndUploadToken(null);

        try {
            // Config is loaded only once per process; when no row exists, a default with a minimum
            // trip response time of 30 is saved so later reads find a row.
            if(VeldavelApp.AppState.config==null){
                Config config = SQLite.select().from(Config.class).querySingle();
                if(config==null){
                    config = new Config();
                    config.setMinTripResponseTime(30);
                    config.save();
                }
                VeldavelApp.AppState.config = config;
            }
        } catch (Exception ex) {
            LogEntry.logException(0,"read_config", ex);
        }
    }

    private static void logAndUploadToken(String refreshedToken) {

        refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("FirebaseInstanceID", "Refreshed token: " + refreshedToken);

        // Only a non-null token is sent on; a null token means Firebase has not produced one yet.
        if(refreshedToken!=null && refreshedToken!=""){
        sendTokenToServer(refreshedToken);
        }
    }

    private static void sendTokenToServer(final String token) {

        // stored stays null when there is no Driver row or the row has no token, and then nothing
        // is sent and no retry is scheduled.
        String stored=null;

        try {
            if(token!=null) {
                // The new token is written locally before any network call, so the Driver row
                // holds it even if the upload fails.
                Driver driver = SQLite.select().from(Driver.class).querySingle();
                if(driver!=null){
                    stored = driver.getToken();
                    driver.setFcmToken(token);
                    driver.save();
                }
            }

            if(token!=null && VeldavelApp.AppState.retrofitService.api != null && stored!=null) {
                VeldavelApp.AppState.retrofitService.api.updateFcmToken(token).enqueue(new Callback<Object>() {

                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                        if (response.isSuccessful()) {

                            LogEntry.log(1,"FCM_Token","sent");

                            try {
                                // loginResponse takes the token only after the server accepts it;
                                // if loginResponse is null, the resulting exception is caught and
                                // logged.
                                VeldavelApp.AppState.loginResponse.setFcmToken(token);
                                VeldavelApp.AppState.loginResponse.save();
                            } catch (Exception e) {
                                LogEntry.logException(0,"fcm_token",e);
                            }
                        } else
                        {
                            LogEntry.log(0,"FCM_Token"," "+response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                        LogEntry.logException(0,"FCM_Token",new Exception(t));
                    }
                });
            } else if(token!=null && stored!=null) {
                // The API is not built yet, so a one-shot Timer tries again after 500 ms; this
                // repeats until the api field is set.
                final Timer retry = new Timer();
                retry.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Cancelling inside run stops this Timer's thread, so each retry leaves no
                        // thread behind.
                        retry.cancel();
                        sendTokenToServer(token);
                    }
                }, 500);
            }

        } catch (Exception ex){
            LogEntry.logException(0,"fcm_send",ex);
            // Any exception, such as a database error, also schedules another attempt 500 ms
            // later, so a persistent failure keeps retrying.
            final Timer retry = new Timer();
            retry.schedule(new TimerTask() {
                @Override
                public void run() {
                    retry.cancel();
                    sendTokenToServer(token);
                }
            }, 500);
        }
    }
}
