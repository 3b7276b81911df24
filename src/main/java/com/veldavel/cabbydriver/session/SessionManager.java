/*
 * Runs as a bound service that screens reach through LocalBinder, and it posts the driver's
 * answers and ride actions through the shared Retrofit API in VeldavelApp.AppState. Replies arrive
 * later through Retrofit callbacks, which pass either the body or an error string to the caller's
 * DataCallback, along with the event that started the call. sendEvent records the trip it was
 * given so that a later clearSession can attach that trip's bill to the ride_complete intent
 * before dropping it. logout drops the trip without sending anything. resumeSession and logout
 * start activities from a Service context, so both must add FLAG_ACTIVITY_NEW_TASK.
 */
package com.veldavel.cabbydriver.session;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.HomeScreen;
import com.veldavel.cabbydriver.LoginActivity;
import com.veldavel.cabbydriver.MainActivity;
import com.veldavel.cabbydriver.R;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.callback.DataCallback;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.GeoLocation;
import com.veldavel.cabbydriver.model.Placeholder;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripResponse;
import com.veldavel.cabbydriver.services.RetrofitService;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Routes the app to the login or home screen, and sends the driver's answers to ride requests and
 * the ride actions. Every reply reaches the caller's DataCallback: a success as onUpdate(event,
 * Placeholder) for start_ride and onUpdate(event, Object) otherwise, a failure as onUpdate(event,
 * String).
 */
public class SessionManager extends Service {

    /**
     * The trip of the last ride action, kept until the session is cleared so that its bill can be
     * shown on the home screen.
     */
    private Trip trip;

    /**
     * Gives bound clients the running service instance itself, so they call its methods directly.
     */
    public class LocalBinder extends Binder {
        public SessionManager getService() {
            return SessionManager.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns the same service.
        return new LocalBinder();
    }

    /**
     * Opens the login screen when no driver is stored, else the home screen, which restores the
     * stored trip. A ride event the launcher was started with (action and TripResponse JSON) is
     * passed on to the home screen.
     */
    public void resumeSession() {
        Intent intent;
        if (VeldavelApp.AppState.loginResponse == null) {
            intent = new Intent(this, LoginActivity.class);
        } else {
            intent = new Intent(this, HomeScreen.class);
            // When MainActivity has no live instance there is no launch intent, and the home
            // screen opens without a ride event.
            Intent launch = MainActivity.instance != null ? MainActivity.instance.getIntent() : null;
            // The event is forwarded only when the socket_data extra is present, and the action is
            // copied with it so the home screen knows which event the JSON belongs to.
            if (launch != null && launch.getStringExtra(getString(R.string.socket_data)) != null) {
                intent.setAction(launch.getAction());
                intent.putExtra(getString(R.string.socket_data), launch.getStringExtra(getString(R.string.socket_data)));
            }
        }
        // CLEAR_TOP with SINGLE_TOP reuses an instance of the target that already exists in the
        // task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The driver's answer to a ride request: accepted, rejected or time_out.
     */
    public void sendResponse(final EventType event, String requestId, final DataCallback cb) {
        VeldavelApp.AppState.retrofitService.api.respondPrebook(requestId, event.getValue()).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    cb.onUpdate(event, response.body());
                } else {
                    // A non-2xx reply delivers a String in place of the body, so callers must tell
                    // success from failure by the type they receive.
                    cb.onUpdate(event, errorMessage(response));
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // The message is prefixed with a space, and a null message arrives as " null".
                cb.onUpdate(event, " " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts a ride action for the trip at the given location. start_ride carries the trip's OTP;
     * end_ride also carries the end point, the trip distance, the route and the reCal flag, and its
     * reply holds the bill.
     */
    public void sendEvent(final EventType event, LatLng location, final DataCallback cb, Trip trip) {
        // The trip is stored before the request is sent, so clearSession sees it even when the
        // call fails.
        this.trip = trip;
        // loginResponse must be set, which means the driver is logged in; a null here throws
        // NullPointerException.
        Driver driver = VeldavelApp.AppState.loginResponse;
        TripResponse request = new TripResponse(driver.getDriverId(), driver.getCab().getId(), event.getValue(), trip.getRequestId());
        // With a null location, neither the location nor the end coordinates are sent.
        if (location != null) {
            request.setLocation(new GeoLocation(location.latitude, location.longitude));
            request.setEndLat(location.latitude);
            request.setEndLng(location.longitude);
        }
        request.setTripOtp(trip.getTripOtp());
        RetrofitService.DriverApi api = VeldavelApp.AppState.retrofitService.api;
        // Each action uses its own endpoint and reply type: Placeholder for start_ride, JsonObject
        // for end_ride and Object for every other event.
        switch (event) {
            case start_ride:
                api.postRideActionDetails(request).enqueue(new ActionCallback<Placeholder>(event, cb));
                break;
            case end_ride:
                request.setDistance(String.valueOf(trip.getTripDistance()));
                request.setWaypoints(trip.getJsonItems());
                request.setReCal(trip.isReCal());
                api.postRideActionResult(request).enqueue(new ActionCallback<JsonObject>(event, cb));
                break;
            default:
                api.postRideAction(request).enqueue(new ActionCallback<Object>(event, cb));
        }
    }

    /**
     * Generic so that one class serves all three reply types, keeping the event to report it back
     * with the result.
     */
    class ActionCallback<T> implements Callback<T> {
        final EventType event;
        final DataCallback cb;

        ActionCallback(EventType event, DataCallback cb) {
            this.event = event;
            this.cb = cb;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if (!response.isSuccessful()) {
                cb.onUpdate(event, errorMessage(response));
            } else if (event == EventType.start_ride) {
                // The cast holds because only the start_ride call is typed Placeholder, and it
                // selects the onUpdate(event, Placeholder) overload.
                cb.onUpdate(event, (Placeholder) response.body());
            } else {
                cb.onUpdate(event, response.body());
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            cb.onUpdate(event, " " + t.getLocalizedMessage());
        }
    }

    /**
     * The server's error body, or the status text when it can't be read.
     */
    private String errorMessage(Response<?> response) {
        try {
            // A missing or unreadable error body throws, and the catch then falls back to the HTTP
            // status text.
            return response.errorBody().string();
        } catch (Exception ex) {
            return " " + response.message();
        }
    }

    public void clear() {
        clearSession();
    }

    /**
     * Forgets the handled request or finished trip, and takes the home screen back to its
     * waiting state, with the finished trip's bill if there is one.
     */
    public void clearSession() {
        // The intent's action is the ride_complete event's value string.
        Intent done = new Intent(EventType.ride_complete.getValue());
        if (trip != null && trip.getBill() != null) {
            done.putExtra("bill", trip.getBill());
        }
        // The trip is dropped before anyone is notified, so the next ride starts without it.
        trip = null;
        // With no listener registered the intent is not delivered, but the trip is still
        // forgotten.
        if (VeldavelApp.AppState.intentCallback != null) {
            VeldavelApp.AppState.intentCallback.onIntent(done);
        }
    }

    /**
     * The session is over: the trip is dropped, location updates stop and the login screen opens
     * in place of every other screen.
     */
    public void logout() {
        trip = null;
        VeldavelApp.AppState.currentTrip = null;
        HomeScreen.locationUpdatesEnabled = false;
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot return to a logged-in
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
