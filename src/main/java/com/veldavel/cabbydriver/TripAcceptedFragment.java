/*
 * Shows the driver's screen for an accepted trip on the way to the pickup. onCreateView fills the
 * addresses, ETA and passenger call button from VeldavelApp.app.currentTrip, starts a status poll,
 * registers for location callbacks and calls drawRoute. drawRoute has the host draw the trip line,
 * then requests fused location updates; each update fetches directions from the driver to the
 * pickup through the backend and draws them on HomeScreen.mainMap. Button clicks go through a
 * static listener that reaches the fragment via the static instance and sends events with
 * sendTripResponse; the results come back through the onUpdate overloads. The static isTracking
 * flag, instance and activeDestination are shared with every other instance.
 */
package com.veldavel.cabbydriver;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.JointType;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.SquareCap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.callback.DataCallback;
import com.veldavel.cabbydriver.common.AlertHelper;
import com.veldavel.cabbydriver.common.AlertPlayer;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.model.GeoLocation;
import com.veldavel.cabbydriver.model.LocationLog;
import com.veldavel.cabbydriver.model.Placeholder;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripResponse;
import com.veldavel.cabbydriver.services.LocationService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripAcceptedFragment extends Fragment implements DataCallback, LocationService.LocationCallback2 {

    /**
     * Set in onCreateView to the latest fragment whose view was built; TripButtonClickListener and
     * onLocation reach the fragment only through it.
     */
    static TripAcceptedFragment instance;

    /**
     * Set by sendTripResponse to the location sent with an event, and cleared to null by
     * onUpdate(EventType, Placeholder).
     */
    public static LatLng activeDestination;

    private TextView pickupLocationText;

    private TextView dropLocationText;

    public TextView tripTimeText;

    private Button startRideButton;

    private Button arrivedButton;

    private Button cancelButton;

    private Button callButton;

    public TextView distanceText;

    public TextView etaText;

    private HashMap<String, Marker> markers = new HashMap<>();

    public TextView specialAssistanceText;

    public TextView flightNoText;

    /**
     * Via points parsed from the trip's via JSON in onCreateView and handed to drawRouteLine;
     * stays empty when the trip has no via points.
     */
    private ArrayList<LatLng> routePoints = new ArrayList<>();

    private LinearLayout dropLocationContainer;

    private LinearLayout addressFrame;

    private LinearLayout etaContainer;

    private FloatingActionButton navigateButton;

    /**
     * Filled from the current trip in onCreateView and replaced by the poll when the server
     * reports a different pickup; it is the destination of each directions request.
     */
    public LatLng pickupLatLng = null;

    public LatLng dropLatLng = null;

    /**
     * Prints at most two decimals with no trailing zeros and no grouping, so 2.5 prints as "2.5".
     */
    DecimalFormat distanceFormat = new DecimalFormat("####.##");

    /**
     * The host activity, set in onAttach; the fragment asks it to draw lines, give the pickup
     * location, change trip status and switch screens.
     */
    private TripFragmentListener listener;

    /**
     * Single thread that runs the status poll. Cancel, time-out, a successful update and onDetach
     * all call shutdownNow on it, and startPolling builds a new one if it is already shut down.
     */
    ScheduledExecutorService executor = Executors
            .newSingleThreadScheduledExecutor();

    /**
     * Static, so a click on any instance stops route tracking for all of them until the next
     * onCreateView.
     */
    private static boolean isTracking = true;

    /**
     * Holds the trip-update alert so that its OK button can dismiss it.
     */
    private AlertDialog alertDialog;

    /** The fused location request drawRoute made last, and the route to the pickup it drew last. */
    private LocationCallback routeCallback;

    private Polyline pickupRoute;

    public TripAcceptedFragment() {
        // Required empty public constructor
    }

    /**
     * Decodes an encoded polyline: each value is a signed delta stored in 5-bit chunks, and
     * latitude and longitude alternate. The deltas are summed and divided by 1E5 to give degrees.
     */
    private List<LatLng> decodePolyline(String encoded) {
        List<LatLng> poly = new ArrayList<LatLng>();
        // index runs across both coordinates of every point. A truncated string makes charAt throw
        // StringIndexOutOfBoundsException.
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Subtracting 63 gives the chunk value: the low five bits are payload, and a set
                // 0x20 bit means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit carries the sign: a result of 4 gives 2, and a result of 5 gives ~2,
            // which is -3.
            int dlat = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            // Each value is a delta from the previous point, and the first point's delta counts
            // from zero.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // The sums are integers in units of 1E-5 degrees, so 3812345 becomes 38.12345.
            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }
        return poly;
    }

    /**
     * Shows a progress prompt and sends the event through the session manager. The result comes
     * back to dataCallback's onUpdate overloads, which each dismiss the prompt with
     * PromptDialog.dismissActive.
     */
    public static void sendTripResponse(EventType eventType, LatLng currentLocation, Trip trip, Context context,
                                        DataCallback dataCallback) {
        activeDestination = currentLocation;
        new PromptDialog(context).show(context.getString(R.string.sending_response), false);
        VeldavelApp.app.sessionManager.sendEvent(eventType, currentLocation, dataCallback, trip);
    }

    /**
     * Each run makes an asynchronous getTripStatus call for the current request id; the results
     * are handled in the Retrofit callback.
     */
    private void startPolling() {
        Runnable command = new Runnable() {
            @Override
            public void run() {
                VeldavelApp.app.retrofitService.api.getTripStatus(VeldavelApp.app.currentTrip.getRequestId()).enqueue(new Callback<Trip>() {
                    @Override
                    public void onResponse(Call<Trip> call, Response<Trip> response) {
                        // The response can arrive after the fragment is detached; the views and
                        // getActivity below need it attached.
                        if (response.isSuccessful() && isAdded()) {
                            Trip finalResponse = response.body();

                            // A moved pickup or drop refreshes the addresses and redraws the route.
                            if (dropLatLng.latitude != finalResponse.getDestination().getLatitude().doubleValue() ||
                                    dropLatLng.longitude != finalResponse.getDestination().getLongitude().doubleValue() ||
                                    pickupLatLng.longitude != finalResponse.getPickup().getLongitude().doubleValue() ||
                                    pickupLatLng.latitude != finalResponse.getPickup().getLatitude().doubleValue()) {

                                pickupLocationText.setText(finalResponse.getLocation().getStartAddress());

                                dropLocationText.setText(finalResponse.getLocation().getDropAddress());

                                VeldavelApp.app.currentTrip.setDropLocation(finalResponse.getDestination());

                                VeldavelApp.app.currentTrip.setPickupLocation(finalResponse.getPickup());

                                VeldavelApp.app.currentTrip.getAddress().setStartAddress(finalResponse.getLocation().getStartAddress());

                                VeldavelApp.app.currentTrip.getAddress().setDropAddress(finalResponse.getLocation().getDropAddress());

                                VeldavelApp.app.currentTrip.save();

                                // Updating the fields makes later polls compare against the new
                                // points, so a single change leads to a single redraw.
                                pickupLatLng = new LatLng(finalResponse.getPickup().getLatitude(), finalResponse.getPickup().getLongitude());

                                dropLatLng = new LatLng(finalResponse.getDestination().getLatitude(), finalResponse.getDestination().getLongitude());

                                // Redraws the trip line and replaces the location request, so the
                                // pickup route now targets the new pickup.
                                drawRoute();
                            }

                            // The status string has to match an EventType constant name, or
                            // valueOf throws IllegalArgumentException.
                            EventType status = EventType.valueOf(response.body().getStatus());

                            // Only these two statuses act; any other valid status leaves the poll
                            // running.
                            switch (status) {
                                case rider_canceled:
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onRiderCanceled();
                                        }
                                    });
                                    // shutdownNow stops the later runs; this callback is already
                                    // running and finishes.
                                    executor.shutdownNow();
                                    break;
                                case time_out:
                                    // Clears the address and trip data held on the login response
                                    // and saves it before returning to the home screen.
                                    VeldavelApp.app.loginResponse.setAddress(null);
                                    VeldavelApp.app.loginResponse.setTripData(null);
                                    VeldavelApp.app.loginResponse.save();
                                    listener.openHomeScreen();
                                    executor.shutdownNow();
                                    break;
                            }
                        }
                    }

                    // A failed request is ignored; the next scheduled run tries again.
                    @Override
                    public void onFailure(Call<Trip> call, Throwable t) {

                    }
                });
            }
        };

        // A shut-down executor rejects new tasks with RejectedExecutionException, so a fresh one
        // is needed after a cancel or a time-out.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        // The first run is at 10 s, then every 15 s: 10, 25, 40 s and so on. Each run only
        // enqueues a call, so runs do not overlap.
        executor.scheduleAtFixedRate(command, 10, 15, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Has the host draw the pickup-to-drop line, and while tracking is on replaces this fragment's
     * fused location request with one that redraws the driver-to-pickup route. It also rebinds the
     * navigate button. It is called from onCreateView, from the poll and on every heading update.
     */
    private void drawRoute() {

        if (VeldavelApp.app.currentTrip != null) {
            listener.drawRouteLine(pickupLatLng, dropLatLng, routePoints, R.color.dark_blue);

            // isTracking is static and shared by every instance. onCreateView sets it to true,
            // so once a button click or onDetach clears it, no new location request is
            // made and pending callbacks do nothing.
            if (isTracking) {
                // The LocationManager is used only to check that GPS is enabled.
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                // Updates come at most every 20 s, and only after the device has moved at least
                // 100 m.
                LocationRequest mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(20000);        //20 seconds
                mLocationRequest.setFastestInterval(20000); //20 seconds
                mLocationRequest.setSmallestDisplacement(100); // 100 meters
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(getActivity());

                // Returns when neither fine nor coarse permission is granted, or when GPS is off.
                // The return leaves the whole method, so the navigate button setup below is
                // skipped as well.
                if ((ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) || !locationManager
                        .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    return;
                }

                // drawRoute runs again and again, so the previous request is removed first; only
                // one callback from this fragment stays registered.
                if (routeCallback != null)
                    mFusedLocationClient.removeLocationUpdates(routeCallback);
                mFusedLocationClient.requestLocationUpdates(mLocationRequest, routeCallback = new LocationCallback() {

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        // Checked on every fix because a fix can arrive after a click cleared
                        // tracking or after the fragment was detached.
                        if (isTracking && isAdded() && HomeScreen.isNetworkAvailable(getActivity())) {
                            Location lastLocation = locationResult.getLastLocation();
                            // The fix is shared through the static fields of LocationService and
                            // HomeScreen.
                            LocationService.lastLocation = lastLocation;
                            LatLng currentLocation = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            HomeScreen.lastKnownLatLng = currentLocation;
                            // A Directions API request from the current position to the pickup.
                            // Imperial units make the distance text come back in miles or feet,
                            // and it is shown as is. The URL goes to the backend's getDirection
                            // rather than being called directly.
                            String url = "https://maps.googleapis.com/maps/api/directions/json?origin="
                                    + currentLocation.latitude + "," + currentLocation.longitude
                                    + "&destination=" + pickupLatLng.latitude
                                    + "," + pickupLatLng.longitude + "&units=imperial"
                                    + "&key=" + getResources().getString(R.string.google_maps_key);
                            JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("url", url);
                            jsonObject.addProperty("live_direction", false);

                            VeldavelApp.app.retrofitService.api.getDirection(jsonObject).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    try {

                                        // An error response has a null body, so toString throws
                                        // and the catch below handles it.
                                        JSONObject japiResponse = new JSONObject(response.body().toString());
                                        Log.d("api.google.response1",response.body().toString());
                                        JSONArray routes = japiResponse.getJSONArray("routes");

                                        /** Traversing all routes */

                                        for (int i = 0; i < routes.length(); i++) {
                                            JSONObject route = routes.getJSONObject(i);
                                            JSONObject poly = route.getJSONObject("overview_polyline");
                                            String encodedString = poly.getString("points");
                                            PolylineOptions polyOptions = new PolylineOptions();
                                            polyOptions.width(20);
                                            polyOptions.color(getResources().getColor(R.color.wallet_holo_blue_light));
                                            polyOptions.startCap(new SquareCap());
                                            polyOptions.endCap(new SquareCap());
                                            polyOptions.jointType(JointType.ROUND);
                                            polyOptions.addAll(decodePolyline(encodedString));
                                            // Each route replaces the one drawn before it.
                                            // routePolyline keeps it for the cancel handlers to
                                            // remove.
                                            if (pickupRoute != null)
                                                pickupRoute.remove();
                                            HomeScreen.routePolyline = HomeScreen.mainMap.addPolyline(polyOptions);
                                            pickupRoute = HomeScreen.routePolyline;
                                        }

                                        // A second pass writes each leg's distance and duration
                                        // text; with several legs or routes, the last leg of the
                                        // last route is what stays shown.
                                        for (int i = 0; i < routes.length(); i++) {
                                            JSONArray legs = routes.getJSONObject(i).getJSONArray("legs");

                                            /** Traversing all legs */
                                            for (int j = 0; j < legs.length(); j++) {

                                                JSONObject leg = legs.getJSONObject(j);
                                                JSONObject distance = leg.getJSONObject("distance");
                                                JSONObject duration = leg.getJSONObject("duration");
                                                String distanceValue = distance.getString("text");
                                                String durationValue = duration.getString("text");
                                                distanceText.setText(getString(R.string.pickup_distance) + distanceValue);
                                                etaText.setText(getString(R.string.eta) + durationValue);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                }
                            });
                        }
                    }
                }, null);
            }

            // Opens turn-by-turn driving navigation to the trip's pickup in the Google Maps app;
            // request code 17 goes to the activity's onActivityResult.
            navigateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Toast.makeText(getContext(), getString(R.string.starting_navigation), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" +
                            VeldavelApp.app.currentTrip.getPickupLocation().getLatitude() + "," +
                            VeldavelApp.app.currentTrip.getPickupLocation().getLongitude() +
                            "&mode=d"));
                    intent.setPackage("com.google.android.apps.maps");
                    getActivity().startActivityForResult(intent, 17);
                }
            });
        }
    }

    @Override
    public void onLocation(Location location) {
        // Reached after the start_ride click calls startLocationTracking: the first fix it gets is
        // sent as the start_ride event location.
        sendTripResponse(EventType.start_ride, new LatLng(location.getLatitude(), location.getLongitude()), VeldavelApp.app.currentTrip, instance.getContext(), instance);
    }

    @Override
    public void onLocationWithHeading(Location location, float bearing) {
        // Every heading update runs drawRoute again. With tracking still on, that replaces the
        // fused location request.
        drawRoute();
    }

    @Override
    public void onLocationDetailed(Location location, float bearing, LocationLog log) {
        // Sends each fix and its bearing to the server; a failure is only logged, so tracking
        // continues.
        try {
            VeldavelApp.app.retrofitService.updateLocation(location.getLatitude(), location.getLongitude(), bearing);
        } catch (Exception ex) {
            LogEntry.logException(0, getString(R.string.send_location_accepted), ex);
        }
    }

    @Override
    public void onGpsDisabled() {
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    public interface TripFragmentListener {
        void onRiderCanceled();

        void openHomeScreen();

        /**
         * The fragment registers itself under its class name to receive LocationCallback2 calls.
         */
        void registerListener(LocationService.LocationCallback2 listener, String name);

        void drawRouteLine(LatLng pickup, LatLng drop, ArrayList<LatLng> viaPoints, int color);

        LatLng getPickupLocation();

        void setTripStatus(String status, boolean saveInPreference);

        void startLocationTracking(int interval, LocationService.LocationCallback2 listener);

        void setPanelHeight(final int height);
    }

    /**
     * Handles pushed TRIP_UPDATE messages: the new pickup, drop and address are copied into the
     * current trip and saved, the text views are refreshed and a notification alert is shown.
     */
    public void onTripUpdate(TripResponse data) {
        try {
            if (data.getAction().equalsIgnoreCase(EventType.TRIP_UPDATE.getValue())) {
                Trip trip = null;
                Gson gson = new Gson();
                try {
                    // data may already be a parsed object, so it goes through toJson and back into
                    // a Trip; if that fails, its string form is parsed as JSON.
                    trip = gson.fromJson(gson.toJson(data.getData()), Trip.class);
                } catch (Exception ex) {
                    trip = gson.fromJson(String.valueOf(data.getData()), Trip.class);
                }

                VeldavelApp.app.currentTrip.setPickupLocation(trip.pickupLocation);
                VeldavelApp.app.currentTrip.setDropLocation(trip.dropLocation);
                // The new address takes the current trip's request id before it is saved, which
                // ties it to this trip.
                trip.getAddress().setRequestId(VeldavelApp.app.currentTrip.getRequestId());
                VeldavelApp.app.currentTrip.setAddress(trip.getAddress());
                VeldavelApp.app.currentTrip.getAddress().save();
                VeldavelApp.app.currentTrip.save();
                pickupLocationText.setText(trip.getAddress().getStartAddress());
                dropLocationText.setText(trip.getAddress().getDropAddress());
                // Made visible even when onCreateView hid it for lack of a drop address.
                dropLocationContainer.setVisibility(View.VISIBLE);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater = LayoutInflater.from(getContext());
                LinearLayout tap = (LinearLayout) inflater.inflate(R.layout.common_alert, null);
                TextView msgText = (TextView) tap.findViewById(R.id.msg);
                TextView title = (TextView) tap.findViewById(R.id.title);
                msgText.setText("Trip Locations have been updated");
                title.setText("Trip Alert");
                Button ok = (Button) tap.findViewById(R.id.okButton);
                Button cancel = (Button) tap.findViewById(R.id.cancel);
                cancel.setVisibility(View.GONE);
                // Zero width with weight 2 lets OK fill the row, since cancel is GONE.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
                ok.setLayoutParams(layoutParams);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
                // Not cancelable, so only OK closes it, through the alertDialog field.
                builder.setCancelable(false);
                builder.setView(tap);
                alertDialog = builder.show();
                AlertPlayer.playNotification(getContext());
            }
        } catch (Exception e) {
            // An exception before the alert is built means no alert is shown; the error is only
            // logged.
            LogEntry.logException(0, "trip_update", e);
        }
    }

    @Override
    public void onUpdate(EventType eventType, Placeholder value) {
        PromptDialog.dismissActive();
        VeldavelApp.app.currentTrip.setStatus(eventType.getValue());
        // The trip's start location is set to the listener's current location.
        VeldavelApp.app.currentTrip.setStartLocation(new GeoLocation(listener.getPickupLocation().latitude, listener.getPickupLocation().longitude));
        VeldavelApp.app.currentTrip.getStartLocation().save();
        VeldavelApp.app.currentTrip.save();
        activeDestination = null;
        // Hands the trip's request id to the host, with saving to preferences turned off.
        listener.setTripStatus(VeldavelApp.app.currentTrip.getRequestId(), false);
        if (executor != null)
            executor.shutdownNow();
    }

    @Override
    public void onUpdate(EventType eventType, Object value) {
        PromptDialog.dismissActive();
        VeldavelApp.app.currentTrip.setStatus(eventType.getValue());
        VeldavelApp.app.currentTrip.save();
        final AlertHelper alertHelper = new AlertHelper(getContext());
        switch (eventType) {
            case rider_canceled:
                // Removes the pickup route that drawRoute drew, so it does not stay on the map
                // after the return to the home screen.
                if (HomeScreen.routePolyline != null) {
                    HomeScreen.routePolyline.remove();
                    HomeScreen.routePolyline = null;
                }
                if (executor != null)
                    executor.shutdownNow();
                // The alert cannot be dismissed without OK, and OK also opens the home screen.
                alertHelper.setContent(getString(R.string.trip_alert), getString(R.string.rider_canceled), false);
                alertHelper.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertHelper.dismiss();
                        listener.openHomeScreen();
                    }
                }, null);
                break;
            case driver_canceled:
                if (HomeScreen.routePolyline != null) {
                    HomeScreen.routePolyline.remove();
                    HomeScreen.routePolyline = null;
                }
                alertHelper.setContent(getString(R.string.trip_alert), getString(R.string.trip_canceled), false);
                alertHelper.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertHelper.dismiss();
                        listener.openHomeScreen();
                    }
                }, null);
                if (executor != null)
                    executor.shutdownNow();
                break;
            case arrived:
                // The driver is at the pickup: only start ride stays available, and navigation is
                // hidden.
                startRideButton.setVisibility(View.VISIBLE);
                arrivedButton.setVisibility(View.GONE);
                navigateButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onUpdate(EventType eventType, String message) {
        PromptDialog.dismissActive();
        final AlertHelper alertHelper = new AlertHelper(getContext());
        alertHelper.setContent(getString(R.string.alert_title), getString(R.string.action_failed) + (message != null ? " : " + message : ""), false);
        alertHelper.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertHelper.dismiss();
            }
        }, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TripFragmentListener, or attaching throws a RuntimeException.
        if (context instanceof TripFragmentListener) {
            listener = (TripFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        instance = this;
        // Resets the shared flag so a new screen tracks again after an earlier click or detach
        // cleared it.
        isTracking = true;
        // Inflate the layout for this fragment
        FrameLayout layoutView = (FrameLayout) inflater.inflate(R.layout.fragment_trip_accepted, container, false);

        // A single try covers the setup: the first exception logs it and skips the rest, polling
        // included, but registerListener and drawRoute below still run.
        try {
            distanceText = (TextView) layoutView.findViewById(R.id.distance);
            etaText = (TextView) layoutView.findViewById(R.id.eta);
            specialAssistanceText = (TextView) layoutView.findViewById(R.id.specialAssistance);
            flightNoText = (TextView) layoutView.findViewById(R.id.flightno);
            tripTimeText = (TextView) layoutView.findViewById(R.id.tripTime);
            pickupLocationText = (TextView) layoutView.findViewById(R.id.pickupLocationText);
            dropLocationText = (TextView) layoutView.findViewById(R.id.dropLocationText);
            dropLocationContainer = (LinearLayout) layoutView.findViewById(R.id.dropLocationContainer);
            addressFrame = (LinearLayout) layoutView.findViewById(R.id.addressFrame);
            etaContainer = (LinearLayout) layoutView.findViewById(R.id.etaContainer);
            navigateButton = (FloatingActionButton) layoutView.findViewById(R.id.navigateButton);
            startRideButton = (Button) layoutView.findViewById(R.id.startRide);
            arrivedButton = (Button) layoutView.findViewById(R.id.arrived);
            cancelButton = (Button) layoutView.findViewById(R.id.cancel);
            callButton = (Button) layoutView.findViewById(R.id.call);
            dropLocationContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // If the current trip or its locations are null, the catch logs it and these fields
            // stay null.
            pickupLatLng = new LatLng(VeldavelApp.app.currentTrip.getPickupLocation().getLatitude(), VeldavelApp.app.currentTrip.getPickupLocation().getLongitude());
            dropLatLng = new LatLng(VeldavelApp.app.currentTrip.getDropLocation().getLatitude(), VeldavelApp.app.currentTrip.getDropLocation().getLongitude());
            pickupLocationText.setText(VeldavelApp.app.currentTrip.getAddress().getStartAddress());
            // The drop row is shown only for a non-zero drop latitude and a non-empty drop
            // address; a latitude of 0.0 hides it.
            if (VeldavelApp.app.currentTrip.getDropLocation() != null && !VeldavelApp.app.currentTrip.getDropLocation().getLatitude().equals(0d) &&
                    VeldavelApp.app.currentTrip.getAddress().getDropAddress() != null && !VeldavelApp.app.currentTrip.getAddress().getDropAddress().isEmpty()) {
                dropLocationText.setText(VeldavelApp.app.currentTrip.getAddress().getDropAddress());
                dropLocationContainer.setVisibility(View.VISIBLE);
            } else {
                dropLocationContainer.setVisibility(View.GONE);
            }
            // Kept separate so that a failing order id is logged at level 2 without ending the
            // outer setup.
            try {
                TextView orderIdText = (TextView) layoutView.findViewById(R.id.orderId);
                orderIdText.setText(getString(R.string.label_trip_id) + " " + VeldavelApp.app.currentTrip.getOrderId());
            } catch (Exception ex) {
                LogEntry.logException(2, getString(R.string.log_trip_accepted), ex);
            }

            if (VeldavelApp.app.currentTrip.getVia() != null && !VeldavelApp.app.currentTrip.getVia().isEmpty()) {
                try {
                    // Expects an array such as
                    // [{"coordinates":{"latitude":"1.5","longitude":"2.5"}}], with coordinates as
                    // strings; that one element becomes LatLng(1.5, 2.5).
                    JSONArray viaLocationArray = new JSONArray(VeldavelApp.app.currentTrip.getVia());
                    if (viaLocationArray.length() > 0) {
                        // A new list, so parsing again replaces the points instead of adding to
                        // them.
                        routePoints = new ArrayList<LatLng>();
                        for (int i = 0; i < viaLocationArray.length(); i++) {
                            JSONObject coordinate = viaLocationArray.getJSONObject(i).getJSONObject("coordinates");
                            LatLng point = new LatLng(Double.parseDouble(coordinate.getString("latitude")), Double.parseDouble(coordinate.getString("longitude")));
                            routePoints.add(point);
                        }
                    }
                } catch (JSONException e) {
                    // Parsing stops at the first bad element, and the points already parsed are
                    // kept.
                    e.printStackTrace();
                }
            }

            // When the trip is already arrived, only start ride shows; in any other status the
            // arrive button, ETA and navigation show.
            if (VeldavelApp.app.currentTrip.getStatus().equals(EventType.arrived.getValue())) {
                startRideButton.setVisibility(View.VISIBLE);
                arrivedButton.setVisibility(View.GONE);
                etaContainer.setVisibility(View.GONE);
                navigateButton.setVisibility(View.GONE);
            } else {
                startRideButton.setVisibility(View.GONE);
                arrivedButton.setVisibility(View.VISIBLE);
                etaContainer.setVisibility(View.VISIBLE);
                try {
                    // The distance is divided by 1000 and shown in KM; the ETA appends the minutes
                    // label to getTimeAsInt.
                    distanceText.setText(getString(R.string.pickup_distance) + distanceFormat.format(VeldavelApp.app.currentTrip.getDistance() / 1000) + "KM");
                    etaText.setText(getString(R.string.eta) + VeldavelApp.app.currentTrip.getTimeAsInt() + getString(R.string.label_min));
                    if (VeldavelApp.app.currentTrip.getAdditionalInfo() != null) {
                        specialAssistanceText.setText(getString(R.string.special_assistance) + " " + VeldavelApp.app.currentTrip.getAdditionalInfo());
                    }
                    if (VeldavelApp.app.currentTrip.getFlightNumber() != null) {
                        flightNoText.setText(getString(R.string.flight_no) + " " + VeldavelApp.app.currentTrip.getFlightNumber());
                    }
                    if (VeldavelApp.app.currentTrip.getDisplayTime() != null) {
                        tripTimeText.setText("Trip time: " + VeldavelApp.app.currentTrip.getDisplayTime());
                    }
                } catch (Exception ex) {
                    // A failure hides the ETA block, and the fields after the failing one are not
                    // set.
                    LogEntry.logException(0, getString(R.string.log_eta), ex);
                    etaContainer.setVisibility(View.GONE);
                }
                navigateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), getString(R.string.starting_navigation), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" +
                                VeldavelApp.app.currentTrip.getPickupLocation().getLatitude() + "," +
                                VeldavelApp.app.currentTrip.getPickupLocation().getLongitude() +
                                "&mode=d"));
                        intent.setPackage("com.google.android.apps.maps");
                        getActivity().startActivityForResult(intent, 17);
                    }
                });
            }

            // A single listener serves all three buttons; the EventType tag on each button picks
            // the action.
            TripButtonClickListener clickListener = new TripButtonClickListener();

            arrivedButton.setTag(EventType.arrived);
            cancelButton.setTag(EventType.driver_canceled);
            startRideButton.setTag(EventType.start_ride);

            arrivedButton.setOnClickListener(clickListener);
            startRideButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call,
            // so no call permission is needed.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String uri = "tel:" + callButton.getTag();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse(uri));
                        startActivity(intent);
                    } catch (Exception ex) {
                        LogEntry.logException(0, getString(R.string.log_call), ex);
                    }
                }
            });
            callButton.setText(VeldavelApp.app.currentTrip.getName() + "\n" + VeldavelApp.app.currentTrip.getPhone());
            // The number is read from the tag when the button is clicked, so setting it after the
            // listener is fine.
            callButton.setTag(VeldavelApp.app.currentTrip.getPhone());
            // The 500 ms delay lets the layout measure addressFrame; a height of 0 means it is not
            // laid out yet, so no panel height is sent. Otherwise 10 is added to the height.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (addressFrame.getHeight() > 0)
                        listener.setPanelHeight(addressFrame.getHeight() + 10);

                }
            }, 500);
            startPolling();
        } catch (Exception ex) {
            LogEntry.logException(0, getString(R.string.log_trip_accepted), ex);
        }

        // Outside the try, so the fragment receives location callbacks even when setup failed.
        listener.registerListener(this, TripAcceptedFragment.class.getName());

        // The route is drawn only when the host can give a pickup location.
        if (listener.getPickupLocation() != null) {
            drawRoute();
        }

        return layoutView;
    }

    @Override
    public void onDetach() {
        if (routeCallback != null)
            LocationServices.getFusedLocationProviderClient(getActivity()).removeLocationUpdates(routeCallback);
        super.onDetach();
        isTracking = false;
        executor.shutdownNow();
    }

    /**
     * Static class, so it reaches the fragment only through the static instance. Each button's tag
     * must hold an EventType.
     */
    static class TripButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // A view without an EventType tag would fail here with a ClassCastException or a
            // NullPointerException.
            final EventType eventType = (EventType) v.getTag();
            // Every branch clears isTracking, so pending fused callbacks stop redrawing the route.
            switch (eventType) {
                // Both cancel types ask for confirmation; only YES sends the event.
                case driver_canceled:
                case prebook_cancel:
                    isTracking = false;
                    showCancelConfirmation(eventType);
                    break;
                case start_ride:
                    isTracking = false;
                    // Stores a fixed OTP value on the trip and saves it before tracking starts.
                    VeldavelApp.app.currentTrip.setTripOtp("1111");
                    VeldavelApp.app.currentTrip.save();
                    // start_ride is not sent here: the first fix from startLocationTracking
                    // reaches onLocation, which sends it.
                    instance.listener.startLocationTracking(30, instance);
                    break;
                // Any other tag, in practice arrived, is sent with the host's pickup location;
                // onUpdate(EventType, Object) then swaps the buttons.
                default:
                    isTracking = false;
                    sendTripResponse(eventType, instance.listener.getPickupLocation(), VeldavelApp.app.currentTrip, v.getContext(), instance);
            }
        }

        /**
         * Shows a YES/NO dialog; YES sends the cancel event, whose result goes to
         * onUpdate(EventType, Object), which removes the route and returns home.
         */
        private void showCancelConfirmation(final EventType type) {
            AlertDialog.Builder builder = new AlertDialog.Builder(instance.getContext());
            builder.setTitle(instance.getString(R.string.confirm_cancel));
            builder.setMessage(instance.getString(R.string.confirm_cancel_msg));
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendTripResponse(type, instance.listener.getPickupLocation(), VeldavelApp.app.currentTrip, instance.getContext(), instance);
                }
            });

            builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }
}
