/*
 * Shows a driver's running trip: its pickup and drop addresses, order id and bill text, plus
 * buttons to navigate, update student statuses and end the ride, all read from
 * VeldavelApp.appState.currentTrip. When the trip has a drop point, onCreateView starts fused
 * location uploads and a status poll that picks up a changed drop point from the server. Ending a
 * ride runs in this order: the server must first allow it, the host is asked for a location fix,
 * onLocation starts RouteCalculationTask, and that task sums the stored waypoint legs and calls
 * endRide, which sends the end_ride event with this fragment as callback. A bill reply lands in
 * onUpdate(EventType, Object), which clears the trip and its map state, while a text reply shows
 * an alert. Static fields such as instance, listener, the buttons, totalDistance and the pickup
 * and drop points let the static task and endRide reach the live fragment.
 */
package com.veldavel.cabbydriver;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.common.AlertHelper;
import com.veldavel.cabbydriver.common.AlertPlayer;
import com.veldavel.cabbydriver.common.DistanceUtils;
import com.veldavel.cabbydriver.common.EventType;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.common.PromptDialog;
import com.veldavel.cabbydriver.callback.DataCallback;
import com.veldavel.cabbydriver.model.ContactInfo;
import com.veldavel.cabbydriver.model.LocationLog;
import com.veldavel.cabbydriver.model.OrderInfo;
import com.veldavel.cabbydriver.model.Placeholder;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripResponse;
import com.veldavel.cabbydriver.model.Waypoint;
import com.veldavel.cabbydriver.model.WaypointAdapter;
import com.veldavel.cabbydriver.services.LocationService;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TripStartedFragment.TripInteractionListener} interface
 * to handle interaction events.
 */
public class TripStartedFragment extends Fragment implements DataCallback, LocationService.LocationCallback2 {
    /**
     * Set to false in onUpdate once the bill reply arrives.
     */
    public static boolean tripActive = false;
    /**
     * Set in onCreateView and again in onResume if still null; the static RouteCalculationTask and
     * endRide use it for a Context and string resources, so it must point at an attached fragment
     * while a ride is being ended.
     */
    static TripStartedFragment instance;
    /**
     * Sum of DistanceUtils.distanceMeters over the stored waypoint legs. onCreateView loads it
     * from the trip, computeRoute resets it to 0 and refills it, and endRide copies it into the
     * trip when asked to.
     */
    static double totalDistance;
   /**
    * Host activity, set in onAttach; static so the static task and endRide can add markers and
    * read the pickup location.
    */
   private static TripInteractionListener listener;
   /**
    * Assigned in onCreateView; updateNavigationButtons and onResume change their visibility and
    * layout weights.
    */
   private static Button endRideButton, navigateButton, updateStatusButton;
   private static LinearLayout endRideContainer;
    static DecimalFormat priceFormat = new DecimalFormat("####.##");
    /**
     * Passed to the trip's setReCal in endRide and reset to false in onDestroy.
     */
    private static boolean billPending = false;
    /**
     * Gates the fused location callback: fixes are uploaded only while this is true. onCreateView
     * (when a drop exists) and onResume set it, and the bill reply clears it.
     */
    public static boolean onTrip = false;
    /**
     * Set in onCreateView from the trip's pickup when the drop longitude is non-zero; passed to
     * listener.drawRoute.
     */
    public static LatLng pickupLatLng = null;
    /**
     * Set in onCreateView and replaced by the status poll when the server's drop latitude differs;
     * used for drawing the route and building navigation URIs.
     */
    public static LatLng dropLatLng = null;
    /**
     * Reset to null each time a fragment is created in onCreate.
     */
    public static Waypoint selectedStop = null;
    /**
     * The student-status dialog from showStudentList; its failure callback dismisses it.
     */
    public static AlertDialog alertDialog;
    private TextView pickupText, flightText;
    private TextView dropText;
    private LinearLayout dropContainer;
    private TextView orderIdText;
    private TextView paymentModeText;
    private HashMap<String, Marker> markers = new HashMap<>();
    /**
     * Kept so the OK button of the trip-update popup in onTripEvent can dismiss the dialog it
     * belongs to.
     */
    private AlertDialog tripAlertDialog;
    LinearLayout addressFrame;
    /**
     * Rebuilt on every successful status fetch in showStudentList.
     */
    public StatusAdapter tripAdapter;

    /**
     * Shows the dialog at once with an empty list, then fills it when getAllChildStatus answers
     * for the trip's order id. On a network failure it shows a toast and closes the dialog. On an
     * unsuccessful HTTP reply the dialog stays open with no rows.
     */
    private void showStudentList() {
        AlertDialog.Builder popupBuilder = new AlertDialog.Builder(TripStartedFragment.instance.getContext());
        popupBuilder.setCancelable(true);
        // The cast requires the root of update_student to be a RelativeLayout, or a
        // ClassCastException is thrown.
        ViewGroup buttonView = (RelativeLayout) LayoutInflater.from(TripStartedFragment.instance.getContext())
                .inflate(R.layout.update_student, null);
        RecyclerView rv = (RecyclerView) buttonView.findViewById(R.id.getChildDetails);
        VeldavelApp.appState.retrofitService.api.getAllChildStatus(VeldavelApp.appState.currentTrip.getOrderId()).enqueue(new Callback<OrderInfo>() {
            @Override
            public void onResponse(Call<OrderInfo> call, Response<OrderInfo> response) {
                if(response.isSuccessful()) {
                    ArrayList<ContactInfo> desc = response.body().getData();
                    // The adapter gets the full OrderInfo body as well as its contact list.
                    TripStartedFragment.this.tripAdapter = new StatusAdapter(TripStartedFragment.instance.getContext(), desc, response.body());
                    rv.setAdapter(TripStartedFragment.this.tripAdapter);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(TripStartedFragment.this.getContext());
                    rv.setLayoutManager(layoutManager);
                    rv.setItemAnimator(new DefaultItemAnimator());
                    // The adapter's items become a fresh copy of desc before the change
                    // notification, so the rows reflect only this reply.
                    TripStartedFragment.this.tripAdapter.items = new ArrayList<>();
                    TripStartedFragment.this.tripAdapter.items.addAll(desc);
                    TripStartedFragment.this.tripAdapter.notifyDataSetChanged();
                    // The view cache matches the row count, so rows scrolled off screen keep their
                    // views instead of being recycled and rebound.
                    rv.setItemViewCacheSize(desc.size());
                }
            }

            @Override
            public void onFailure(Call<OrderInfo> call, Throwable t) {
                Toast.makeText(TripStartedFragment.this.getContext(), "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                TripStartedFragment.alertDialog.dismiss();
            }
        });
        // The dialog is shown before the request returns; rv is filled later inside onResponse.
        popupBuilder.setView(buttonView);
        alertDialog = popupBuilder.show();
    }

     /**
      * The payMode preferences, opened in onCreateView and written with the bill text in onPause,
      * onStop and onDestroy.
      */
     SharedPreferences prefs;

    private String payModeKey = "payMode";
    private String modeKey = "mode";

    /**
     * Runs the trip status poll. onDestroy shuts it down, and startTripPolling makes a new one
     * when it finds it shut down.
     */
    ScheduledExecutorService scheduler
            = Executors.newSingleThreadScheduledExecutor();

    /**
     * The fused location updates started by startLocationUpdates, removed in onDestroy.
     */
    private LocationCallback locationCallback;


    /**
     * Runs off the main thread with AsyncTask. doInBackground computes the route and onPostExecute
     * applies it, which ends the ride. The result array holds the total distance as a Double at
     * index 0 and a list of LatLng at index 1.
     */
    static class RouteCalculationTask extends AsyncTask<Void, Void, Object[]> {

        /**
         * Removes the first waypoint from the caller's list and uses it as the start. Each later
         * waypoint adds its distance from the one before and appends its own position, so the
         * first point is not in the list. For stops A, B, C with A to B = 500 and B to C = 300,
         * the result is 800 and [B, C].
         */
        private Object[] calculateRouteDistance(List<Waypoint> orderedWaypoints) {
            Object[] routeResult = new Object[2];
            List<LatLng> waypoints = new ArrayList<>();
            Waypoint start = orderedWaypoints.remove(0);
            double totalDistance = 0.0D;

            Waypoint location;
            // The loop update moves start to the current waypoint even when the distance call
            // failed. A failed leg therefore adds 0 and leaves that point out of the list, and the
            // next leg is measured from it.
            for (Iterator iterator = orderedWaypoints.iterator(); iterator.hasNext(); start = location) {
                location = (Waypoint) iterator.next();
                double distance = 0.0;
                try {
                    distance = DistanceUtils.distanceMeters(start.getPosition(), location.getPosition());
                    waypoints.add(location.getPosition());
                } catch (Exception e) {
                    LogEntry.logException(1, TripStartedFragment.instance.getString(R.string.log_calc_distance), e);
                }
                totalDistance += distance;
            }
            routeResult[0] = totalDistance;
            routeResult[1] = waypoints;
            return routeResult;
        }

        /**
         * Runs on the main thread. It adds a start marker from the trip's start location, stores
         * the route points on the trip as [lat, lon] pairs, and then ends the ride.
         */
        protected void applyRouteResult(Object[] o) {
            super.onPostExecute(o);
            MarkerOptions startLocationOptions = (new MarkerOptions()).position(new LatLng(Double.valueOf(VeldavelApp.appState.currentTrip.getStartLocation().getLat()), Double.valueOf(VeldavelApp.appState.currentTrip.getStartLocation().getLon()))).title(TripStartedFragment.instance.getString(R.string.title_start_marker));
            listener.addMarker(startLocationOptions);
            boolean distanceCalculated = true;

            try {
                ArrayList<JsonArray> points = new ArrayList<>();
                // With fewer than two waypoints o[1] is null. The catch below logs the resulting
                // exception, no route points are saved, and endRide still runs.
                Iterator pendingRoute = ((ArrayList) o[1]).iterator();

                while (pendingRoute.hasNext()) {
                    LatLng point = (LatLng) pendingRoute.next();
                    JsonArray arr = new JsonArray();
                    arr.add(point.latitude);
                    arr.add(point.longitude);
                    points.add(arr);
                }
                // For example, points [(12.9, 77.6)] are stored as [[12.9, 77.6]] before the trip
                // is saved.
                VeldavelApp.appState.currentTrip.setJsonItems(points);
                VeldavelApp.appState.currentTrip.save();
            } catch (Exception ex) {
                LogEntry.logException(0, "serialize_wp", ex);
            }

            // If the trip already has an end distance, endRide keeps the stored trip distance
            // instead of overwriting it with totalDistance.
            if (VeldavelApp.appState.currentTrip.getEndDistance() != null) {
                distanceCalculated = false;
            }

            endRide(distanceCalculated);
        }

        /**
         * Loads the stored Waypoint rows whose booking id equals the trip's request id and orders
         * them by sequence before summing the legs.
         */
        protected Object[] computeRoute(Void... params) {
            TripStartedFragment.totalDistance = 0.0D;
            List<Waypoint> orderedWaypoints = SQLite.select().from(Waypoint.class)
                    .where(WaypointAdapter.bookingIdColumn.eq(VeldavelApp.appState.currentTrip.getRequestId())).queryList();

            try {
                // If the sort throws, for example on a null sequence, the error is logged and the
                // list keeps the order the query returned.
                Collections.sort(orderedWaypoints, new Comparator<Waypoint>() {
                    public int compare(Waypoint lhs, Waypoint rhs) {
                        return lhs.getSequence().compareTo(rhs.getSequence());
                    }
                });
            } catch (Exception ex) {
                LogEntry.logException(0, "wp_sort", ex);
            }

            Object[] routeResult = new Object[2];
            // One leg needs at least two points. Otherwise the result stays [null, null] and
            // totalDistance stays 0, which endRide then writes to the trip.
            if (orderedWaypoints != null && orderedWaypoints.size() > 1) {
                routeResult = this.calculateRouteDistance(orderedWaypoints);
                TripStartedFragment.totalDistance = (double) routeResult[0];
            }

            return routeResult;
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            return this.computeRoute(params);
        }

        @Override
        protected void onPostExecute(Object[] result) {
            this.applyRouteResult(result);
        }
    }

    /**
     * Shows a "completing ride" prompt, stores the distance (when asked) and the recalculation
     * flag, saves the trip, and sends end_ride with this fragment as callback, so the reply
     * arrives in one of the onUpdate methods. On any exception it closes the prompt and shows an
     * OK alert instead.
     */
    private static void endRide(boolean calculateDistance) {
        final Context ctx = instance.getContext();
         new PromptDialog(instance.getContext()).show(ctx.getString(R.string.completing_ride), false);

        try {
            if (calculateDistance) {
                VeldavelApp.appState.currentTrip.setTripDistance(TripStartedFragment.totalDistance);
            }

            VeldavelApp.appState.currentTrip.setReCal(billPending);
            VeldavelApp.appState.currentTrip.save();
            // Uses the latest fix stored by the fused callback in startLocationUpdates; without
            // one it falls back to the host's pickup location.
            if ( HomeScreen.lastKnownLatLng != null) {
                LatLng loc =  HomeScreen.lastKnownLatLng;
                Log.d("Flow--Came","1");
                VeldavelApp.appState.sessionManager.sendEvent(EventType.end_ride, loc, instance, VeldavelApp.appState.currentTrip);

            } else {
                Log.d("Flow--Came","2");
                VeldavelApp.appState.sessionManager.sendEvent(EventType.end_ride, listener.getPickupLocation(), instance, VeldavelApp.appState.currentTrip);
            }
        } catch (Exception e) {
            LogEntry.logException(0, ctx.getString(R.string.log_show_bill), e);
            PromptDialog.dismissActive();
            final AlertHelper alert = new AlertHelper(instance.getContext());
            alert.setContent(ctx.getString(R.string.trip_alert), ctx.getString(R.string.show_bill_failed), false);
            alert.showWithButtons(ctx.getString(R.string.ok), null, new View.OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                }
            }, null);
        }
    }

    /**
     * Asks the fused provider for high-accuracy updates and uploads each fix during the trip.
     */
    private void startLocationUpdates() {
        LocationManager locationManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
        LocationRequest request = new LocationRequest();
        request.setInterval(10000L);
        request.setFastestInterval(10000L);
        request.setSmallestDisplacement(10.0F);
        // Fixes arrive at most every 10 s, and only
        // after at least 10 m of movement.
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this.getActivity());
        // && binds tighter than ||, so this returns without requesting updates when both location
        // permissions are missing, or when the GPS provider is off even if permission is granted.
        if (ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this.getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        // The callback is stored in the field so onDestroy can pass the same object to
        // removeLocationUpdates.
        client.requestLocationUpdates(request, locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A fix is dropped unless the trip is on, the network is available and the
                // fragment is still attached.
                if (onTrip) {
                    if (HomeScreen.isNetworkAvailable(getActivity())) {
                        if (!isAdded()) {
                            return;
                        }

                       Location lastLocation = locationResult.getLastLocation();
                       // The fix is published before upload: onTripEvent waits on
                       // LocationService.lastLocation, and endRide reads
                       // HomeScreen.lastKnownLatLng.
                       LocationService.lastLocation = lastLocation;
                       HomeScreen.lastKnownLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                       VeldavelApp.appState.retrofitService.updateLocation(lastLocation.getLatitude(), lastLocation.getLongitude(), LocationService.heading);
                    }
                }
            }
        }, null);
    }

    /**
     * The scheduled task only enqueues a Retrofit call. Its callback runs on the main thread,
     * where it may update dropText and the trip.
     */
    private void startTripPolling() {
        Log.d("got it","1");
         Runnable liveTripTask = new Runnable() {
            public void run() {
                VeldavelApp.appState.retrofitService.api.getTripStatus(VeldavelApp.appState.currentTrip.getRequestId())
                        .enqueue(new Callback<Trip>() {
                            @Override
                            public void onResponse(Call<Trip> call, Response<Trip> response) {
                                if (response.isSuccessful()) {
                                    Trip trip = response.body();
                                    // The drop counts as changed only when its latitude differs. A
                                    // change then updates the address text, saves the new drop
                                    // point and address on the trip, and redraws the route through
                                    // updateNavigationButtons.
                                    if (TripStartedFragment.dropLatLng.latitude != trip.getDropLocation().getLatitude().doubleValue()){
                                        Log.d("got it","2");
                                       TripStartedFragment.this.dropText.setText(trip.getAddress().getDropAddress());
                                       VeldavelApp.appState.currentTrip.setDropLocation(trip.getDropLocation());
                                       VeldavelApp.appState.currentTrip.getAddress().setDropAddress(trip.getAddress().getDropAddress());
                                       VeldavelApp.appState.currentTrip.save();
                                       TripStartedFragment.dropLatLng = new LatLng(trip.getDropLocation().getLatitude().doubleValue(), trip.getDropLocation().getLongitude().doubleValue());
                                       TripStartedFragment.this.updateNavigationButtons();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Trip> call, Throwable t) {
                            }
                        });
            }
        };
        // A shut-down executor rejects new tasks, so after onDestroy's shutdownNow a new one must
        // be created before scheduling.
        if (scheduler == null || scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
        }

        // Poll the trip status every 9 seconds, starting after 3 seconds
        scheduler.scheduleAtFixedRate(liveTripTask, 3, 9, TimeUnit.SECONDS);
    }

    private void clearRoute() {
    }

    /**
     * Hides navigate only when a trip exists without a drop point. In every other case, including
     * a null trip, it shows navigate beside end-ride, draws the route and installs the navigate
     * click handler.
     */
    private void updateNavigationButtons() {
        if (VeldavelApp.appState.currentTrip != null && VeldavelApp.appState.currentTrip.getDropLocation() == null) {
            navigateButton.setVisibility(View.GONE);
        } else {
            navigateButton.setVisibility(View.VISIBLE);
            // Width 0 with weight 1 on both buttons splits the row equally between end-ride and
            // navigate.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
            params.setMargins(2, 0, 2, 0);
            endRideButton.setLayoutParams(params);
            navigateButton.setLayoutParams(params);
            endRideButton.requestLayout();
            endRideContainer.requestLayout();
            listener.drawRoute(pickupLatLng, dropLatLng, TripStartedFragment.this.waypoints);
            navigateButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The default opens turn-by-turn driving straight to the drop point. With
                    // stops, a maps URL chains pickup, each stop and the drop, joined by "+to:".
                    // For example, pickup (1,2), one stop (3,4) and drop (5,6) give
                    // daddr=1.0,2.0+to:3.0,4.0+to:5.0,6.0&mode=d.
                    String uri = "google.navigation:q=" + VeldavelApp.appState.currentTrip.getDropLocation().getLatitude() + "," + VeldavelApp.appState.currentTrip.getDropLocation().getLongitude() + "&mode=d";
                    if (TripStartedFragment.this.waypoints.size() > 0) {
                        String nav = "http://maps.google.com/maps?daddr=" + VeldavelApp.appState.currentTrip.getPickupLocation().getLatitude() + "," + VeldavelApp.appState.currentTrip.getPickupLocation().getLongitude() + "+to:";
                        for (int i = 0; i < TripStartedFragment.this.waypoints.size(); i++) {
                            nav = nav + TripStartedFragment.this.waypoints.get(i).latitude + "," + TripStartedFragment.this.waypoints.get(i).longitude + "+to:";
                        }
                        uri = nav + TripStartedFragment.dropLatLng.latitude + "," + TripStartedFragment.dropLatLng.longitude + "&mode=d";
                    }
                    Toast.makeText(TripStartedFragment.this.getContext(), TripStartedFragment.this.getString(R.string.starting_navigation), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    // Restricts the intent to the Google Maps app rather than letting any handler
                    // take it.
                    intent.setPackage("com.google.android.apps.maps");

                    // Started through the activity, so any result with request code 17 goes to the
                    // host's onActivityResult.
                    TripStartedFragment.this.getActivity().startActivityForResult(intent, 17);
                }
            });
        }

    }

    /**
     * Receives the fix the host was asked for after end-ride was confirmed. It closes the "getting
     * location" prompt and runs the route task on the serial executor, so such tasks run one at a
     * time.
     */
    @Override
    public void onLocation(Location location) {
        PromptDialog.dismissActive();
        Toast.makeText(VeldavelApp.instance, VeldavelApp.instance.getString(R.string.generating_route), Toast.LENGTH_SHORT).show();
        RouteCalculationTask routeTask = new RouteCalculationTask();
        routeTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new Void[0]);
    }

    /**
     * Refreshes the navigation buttons, then releases the location service. If the service does
     * not exist yet, it retries with the same fix every 10 s, refreshing the buttons on each try.
     */
    @Override
    public void onLocationWithHeading(final Location location, final float heading) {
        updateNavigationButtons();
        if (HomeScreen.locationService != null) {
            HomeScreen.locationService.release();
        } else {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    onLocationWithHeading(location, heading);
                }
            }, 10000L);
        }
    }

    @Override
    public void onLocationDetailed(Location location, float heading, LocationLog locationLog) {
    }

    /**
     * Waits until a fix exists, retrying every 100 ms. Only TRIP_UPDATE actions are handled: the
     * trip's pickup, drop and address are replaced and saved, the text is refreshed, and a
     * non-cancellable popup with a sound tells the driver. Any exception is logged.
     */
    public void onTripEvent(final TripResponse response) {
        if (LocationService.lastLocation != null) {
            try {
                if (response.getAction().equalsIgnoreCase(EventType.TRIP_UPDATE.getValue())) {
                    Trip webTrip = null;
                    Gson gson = new Gson();

                    try {
                        // Round-tripping through Gson turns a map-like payload into a Trip. If the
                        // payload is already JSON text, that fails, because toJson quotes the
                        // string, so the fallback parses its raw text.
                        webTrip = gson.fromJson(gson.toJson(response.getData()), Trip.class);
                    } catch (Exception ex) {
                        webTrip = gson.fromJson(String.valueOf(response.getData()), Trip.class);
                    }

                    VeldavelApp.appState.currentTrip.setPickupLocation(webTrip.pickupLocation);
                    VeldavelApp.appState.currentTrip.setDropLocation(webTrip.dropLocation);
                    // The new address row is tagged with the current trip's request id before it
                    // is saved.
                    webTrip.getAddress().setRequestId(VeldavelApp.appState.currentTrip.getRequestId());
                    VeldavelApp.appState.currentTrip.setAddress(webTrip.getAddress());
                    VeldavelApp.appState.currentTrip.getAddress().save();
                    VeldavelApp.appState.currentTrip.save();
                    pickupText.setText(webTrip.getAddress().getStartAddress());
                    dropText.setText(webTrip.getAddress().getDropAddress());
                    dropContainer.setVisibility(View.VISIBLE);
                    AlertDialog.Builder tripUpdatePopup = new AlertDialog.Builder(getContext());
                    LinearLayout tripUpdatePopupView = (LinearLayout) LayoutInflater
                            .from(getContext())
                            .inflate(R.layout.common_alert, null);
                    TextView msgText = (TextView) tripUpdatePopupView.findViewById(R.id.msg);
                    TextView titleText = (TextView) tripUpdatePopupView.findViewById(R.id.title);
                    msgText.setText("Trip Locations have been updated");
                    titleText.setText("Trip Alert");
                    Button okButton = (Button) tripUpdatePopupView.findViewById(R.id.okButton);
                    Button cancelButton = (Button) tripUpdatePopupView.findViewById(R.id.cancel);
                    cancelButton.setVisibility(View.GONE);
                    // With cancel hidden, width 0 and weight 2 let the OK button fill the row.
                    LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                    okButton.setLayoutParams(buttonParams);

                    okButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tripAlertDialog.dismiss();
                        }
                    });
                    tripUpdatePopup.setCancelable(false);
                    tripUpdatePopup.setView(tripUpdatePopupView);
                    tripUpdatePopupView.requestLayout();
                    tripAlertDialog = tripUpdatePopup.show();
                    AlertPlayer.playNotification(getContext());
                    updateNavigationButtons();
                }

            } catch (Exception e) {
                LogEntry.logException(0, "trip_update", e);

                return;
            }
        } else {
            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    TripStartedFragment.this.onTripEvent(response);
                }
            }, 100L);
        }

    }

    @Override
    public void onUpdate(EventType type, Placeholder data) {
    }

    /**
     * Handles the bill reply. data must be a JsonObject with a "bill" field. The bill and status
     * are saved on the trip, and then every trip-related piece of state is torn down.
     */
    @Override
    public void onUpdate(EventType type, Object data) {
        PromptDialog.dismissActive();
        Toast.makeText(VeldavelApp.instance, VeldavelApp.instance.getString(R.string.wait), Toast.LENGTH_SHORT).show();
        JsonObject json = (JsonObject) data;
        VeldavelApp.appState.currentTrip.setBill(json.get("bill").getAsString());
        VeldavelApp.appState.currentTrip.setStatus(type.getValue());
        VeldavelApp.appState.currentTrip.save();
        onTrip = false;
        // The Editor applies clear() before the puts at commit, whatever the call order. The file
        // ends up holding only mode = "Bill: ", which onResume shows when no bill is known.
        SharedPreferences.Editor editor = VeldavelApp.instance.getSharedPreferences(payModeKey, Context.MODE_PRIVATE).edit();
        editor.putString(modeKey, "Bill: ");
        editor.clear();
        editor.commit();

        if (HomeScreen.locationService != null){
            // Undoes the registration made in onCreateView under the class name.
            listener.unregisterListener(TripStartedFragment.class.getName());
        }

        // After this, onPause, onStop, onDestroy and onResume all skip their trip work, because
        // each first checks currentTrip.
        VeldavelApp.appState.currentTrip = null;
        TripStartedFragment.tripActive = false;
        if (listener != null) {
            listener.clearMap();
        }

        try {
            VeldavelApp.appState.loginResponse.setAddress(null);
            VeldavelApp.appState.loginResponse.setTripData(null);
            VeldavelApp.appState.loginResponse.save();
        } catch (Exception e) {
            LogEntry.logException(0, "bill_fragment", e);
        }

        // Removes the drawn route from the map and drops the reference so it is not removed twice.
        if (HomeScreen.routePolyline != null) {
            HomeScreen.routePolyline.remove();
            HomeScreen.routePolyline = null;
        }

        // Clears the session manager's state now that the ride has ended.
        VeldavelApp.appState.sessionManager.clear();

    }

    /**
     * Handles a failed action by showing an OK alert built from the returned text.
     */
    @Override
    public void onUpdate(EventType type, String response) {
        PromptDialog.dismissActive();
        // With no host the driver has left this screen, and the ride goes on.
        if (getContext() == null) {
            return;
        }
        AlertHelper alert = new AlertHelper(getContext());
        if (response != null && response.contains("paytm") && response.contains("low_balance")) {
            alert.setContent(getString(R.string.alert_title), getString(R.string.action_failed) + (response != null ? " : " + response : ""), false);
            alert.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                }
            }, null);
        } else {
            // The message is the action_failed text followed by " : " and the response; a null
            // response gives the bare text.
            alert.setContent(getString(R.string.alert_title), getString(R.string.action_failed) + (response != null ? " : " + response : ""), false);
            alert.showWithButtons(getString(R.string.ok), null, new View.OnClickListener() {
                public void onClick(View v) {
                    alert.dismiss();
                }
            }, null);
        }

    }

    @Override
    public void onGpsDisabled() {
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public TripStartedFragment() {
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement TripInteractionListener, or attaching throws.
        super.onAttach(context);
        if (context instanceof TripInteractionListener) {
            listener = (TripInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clears any stop kept from an earlier trip screen.
        selectedStop = null;
    }

    private ArrayList<LatLng> waypoints = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set first so the static helpers have a live fragment even if setup below fails.
        instance = this;
        VeldavelApp.appState.isInitialized = true;
        FrameLayout view = (FrameLayout) inflater.inflate(R.layout.fragment_trip_started, container, false);

        // Any exception during setup, for example from a null current trip, is logged and the view
        // is still returned with whatever was set up.
        try {
            pickupText = (TextView) view.findViewById(R.id.pickupLocationText);
            dropText = (TextView) view.findViewById(R.id.dropLocationText);
            dropContainer = (LinearLayout) view.findViewById(R.id.dropLocationContainer);
            addressFrame = (LinearLayout) view.findViewById(R.id.addressFrame);
            orderIdText = (TextView) view.findViewById(R.id.orderId);
            paymentModeText = (TextView) view.findViewById(R.id.payment_mode);
            flightText = (TextView) view.findViewById(R.id.flightno);
            endRideButton = (Button) view.findViewById(R.id.endRide);
            navigateButton = (Button) view.findViewById(R.id.navigateButton);
            updateStatusButton = (Button) view.findViewById(R.id.updateStatus);
            endRideContainer = (LinearLayout) view.findViewById(R.id.endRideContainer);
            dropContainer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                }
            });
            endRideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Before confirming, the server is asked whether every student's status allows
                    // ending. If not, the driver is told to update the statuses first.
                    VeldavelApp.appState.retrofitService.api.getAllChildStatus(VeldavelApp.appState.currentTrip.getOrderId()).enqueue(new Callback<OrderInfo>() {
                        @Override
                        public void onResponse(Call<OrderInfo> call, Response<OrderInfo> response) {
                            if(response.isSuccessful()) {
                                if (response.body().isAllowEndride()){
                                    final AlertHelper alert = new AlertHelper(TripStartedFragment.this.getContext());
                                    alert.setContent(getString(R.string.trip_alert), getString(R.string.confirm_end_ride), false);
                                    alert.showWithButtons(getString(R.string.yes), getString(R.string.no), new View.OnClickListener() {
                                        public void onClick(View v) {
                                            alert.dismiss();
                                            new PromptDialog(TripStartedFragment.this.getContext()).show(TripStartedFragment.this.getString(R.string.getting_location), false);
                                            // Asks the host for a fix with this fragment as
                                            // callback. The fix arrives in onLocation, which
                                            // starts the route calculation and then endRide.
                                            TripStartedFragment.listener.startLocationTracking(30, TripStartedFragment.this);
                                        }
                                    }, new View.OnClickListener() {
                                        public void onClick(View v) {
                                            alert.dismiss();
                                        }
                                    });
                                } else {
                                    Toast.makeText(TripStartedFragment.this.getContext(), "Please update student status to end the ride.", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(TripStartedFragment.this.getContext(), "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<OrderInfo> call, Throwable t) {
                            Toast.makeText(TripStartedFragment.this.getContext(), "Oops! Something went wrong.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });

            updateStatusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     showStudentList();
                }
            });

            if (VeldavelApp.appState.currentTrip.getFlightNumber()!=null){
                flightText.setText(getString(R.string.flight_no) + " "+ VeldavelApp.appState.currentTrip.getFlightNumber());
            }

            prefs = VeldavelApp.instance.getSharedPreferences(payModeKey, Context.MODE_PRIVATE);
            pickupText.setText(VeldavelApp.appState.currentTrip.getAddress().getStartAddress());
            // The drop is shown and location uploads start only when the drop exists, its latitude
            // is non-zero and its address is non-empty.
            if (VeldavelApp.appState.currentTrip.getDropLocation() != null && !VeldavelApp.appState.currentTrip.getDropLocation().getLatitude().equals(0.0D) && VeldavelApp.appState.currentTrip.getAddress().getDropAddress() != null && !VeldavelApp.appState.currentTrip.getAddress().getDropAddress().isEmpty()) {
                dropText.setText(VeldavelApp.appState.currentTrip.getAddress().getDropAddress());
                onTrip = true;
                startLocationUpdates();
                dropContainer.setVisibility(View.VISIBLE);
            } else {
                dropContainer.setVisibility(View.GONE);
            }

            if (VeldavelApp.appState.currentTrip.getVia() != null && !VeldavelApp.appState.currentTrip.getVia().isEmpty()) {
                try {
                    // via is a JSON array whose items hold "coordinates" with string latitude and
                    // longitude. For example,
                    // [{"coordinates":{"latitude":"12.9","longitude":"77.6"}}] yields LatLng(12.9,
                    // 77.6). A parse error keeps the stops read before it.
                    JSONArray stopsArray = new JSONArray(VeldavelApp.appState.currentTrip.getVia());
                    if (stopsArray.length() > 0) {
                        this.waypoints = new ArrayList();
                        for (int i = 0; i < stopsArray.length(); i++) {
                            JSONObject coordinate = stopsArray.getJSONObject(i).getJSONObject("coordinates");
                            this.waypoints.add(new LatLng(Double.parseDouble(coordinate.getString("latitude")), Double.parseDouble(coordinate.getString("longitude"))));
                        }

                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            (new Handler()).postDelayed(new Runnable() {
                public void run() {
                    if (addressFrame.getHeight() > 0) {
                        listener.setPanelHeight(addressFrame.getHeight() + 10);
                    }

                }
            }, 500L);
            // Subscribes this fragment under its class name, so that onDetach can undo this
            // through the location service.
            listener.registerListener(this, TripStartedFragment.class.getName());
            if (VeldavelApp.appState.currentTrip.getOrderId() != null) {
                orderIdText.setVisibility(View.VISIBLE);
                orderIdText.setText(getString(R.string.label_trip_id) + " " + VeldavelApp.appState.currentTrip.getOrderId());
            } else {
                orderIdText.setVisibility(View.GONE);
            }

            // Resumes from the distance already stored on the trip.
            totalDistance = VeldavelApp.appState.currentTrip.getTripDistance();
            LinearLayout.LayoutParams params;
            // This test checks the drop longitude, while the one above checks latitude and
            // address, so the two blocks can disagree for the same drop point.
            if (VeldavelApp.appState.currentTrip.getDropLocation() != null && !VeldavelApp.appState.currentTrip.getDropLocation().getLongitude().equals(0.0D)) {
                dropText.setText(VeldavelApp.appState.currentTrip.getAddress().getDropAddress());
                dropContainer.setVisibility(View.VISIBLE);
                pickupLatLng = new LatLng(VeldavelApp.appState.currentTrip.getPickupLocation().getLatitude().doubleValue(), VeldavelApp.appState.currentTrip.getPickupLocation().getLongitude().doubleValue());
                dropLatLng = new LatLng(VeldavelApp.appState.currentTrip.getDropLocation().getLatitude().doubleValue(), VeldavelApp.appState.currentTrip.getDropLocation().getLongitude().doubleValue());
                startTripPolling();
                navigateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String uri = "google.navigation:q=" + VeldavelApp.appState.currentTrip.getDropLocation().getLatitude() + "," + VeldavelApp.appState.currentTrip.getDropLocation().getLongitude() + "&mode=d";
                        if (TripStartedFragment.this.waypoints.size() > 0) {
                            if (TripStartedFragment.this.waypoints.size() == 1) {
                                uri =  "http://maps.google.com/maps?daddr=" + TripStartedFragment.this.waypoints.get(0).latitude + "," + TripStartedFragment.this.waypoints.get(0).longitude + "+to:" + TripStartedFragment.dropLatLng.latitude + "," + TripStartedFragment.dropLatLng.longitude + "&mode=d";
                            }
                            if (TripStartedFragment.this.waypoints.size() == 2) {
                                uri =   "http://maps.google.com/maps?daddr=" + TripStartedFragment.this.waypoints.get(0).latitude + "," + TripStartedFragment.this.waypoints.get(0).longitude + "+to:" + TripStartedFragment.this.waypoints.get(1).latitude + "," + TripStartedFragment.this.waypoints.get(1).longitude + "+to:" + TripStartedFragment.dropLatLng.latitude + "," + TripStartedFragment.dropLatLng.longitude + "&mode=d";
                            }
                            if (TripStartedFragment.this.waypoints.size() == 3) {
                                uri =   "http://maps.google.com/maps?daddr=" + TripStartedFragment.this.waypoints.get(0).latitude + "," + TripStartedFragment.this.waypoints.get(0).longitude + "+to:" + TripStartedFragment.this.waypoints.get(1).latitude + "," + TripStartedFragment.this.waypoints.get(1).longitude + "+to:" + TripStartedFragment.this.waypoints.get(2).latitude + "," + TripStartedFragment.this.waypoints.get(2).longitude + "+to:" + TripStartedFragment.dropLatLng.latitude + "," + TripStartedFragment.dropLatLng.longitude + "&mode=d";
                            }
                            if (TripStartedFragment.this.waypoints.size() == 4) {
                                uri =   "http://maps.google.com/maps?daddr=" + TripStartedFragment.this.waypoints.get(0).latitude + "," + TripStartedFragment.this.waypoints.get(0).longitude + "+to:" + TripStartedFragment.this.waypoints.get(1).latitude + "," + TripStartedFragment.this.waypoints.get(1).longitude + "+to:" + TripStartedFragment.this.waypoints.get(2).latitude + "," + TripStartedFragment.this.waypoints.get(2).longitude + "+to:" + TripStartedFragment.this.waypoints.get(3).latitude + "," + TripStartedFragment.this.waypoints.get(3).longitude + "+to:" + TripStartedFragment.dropLatLng.latitude + "," + TripStartedFragment.dropLatLng.longitude + "&mode=d";
                            }
                            if (TripStartedFragment.this.waypoints.size() == 5) {
                                uri =  "http://maps.google.com/maps?daddr=" + TripStartedFragment.this.waypoints.get(0).latitude + "," + TripStartedFragment.this.waypoints.get(0).longitude + "+to:" + TripStartedFragment.this.waypoints.get(1).latitude + "," + TripStartedFragment.this.waypoints.get(1).longitude + "+to:" + TripStartedFragment.this.waypoints.get(2).latitude + "," + TripStartedFragment.this.waypoints.get(2).longitude + "+to:" + TripStartedFragment.this.waypoints.get(3).latitude + "," + TripStartedFragment.this.waypoints.get(3).longitude + "+to:" + TripStartedFragment.this.waypoints.get(4).latitude + "," + TripStartedFragment.this.waypoints.get(4).longitude + "+to:" + TripStartedFragment.dropLatLng.latitude + "," + TripStartedFragment.dropLatLng.longitude + "&mode=d";
                            }
                        }

                        Toast.makeText(TripStartedFragment.this.getContext(), TripStartedFragment.this.getString(R.string.starting_navigation), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.setPackage("com.google.android.apps.maps");

                        TripStartedFragment.this.getActivity().startActivityForResult(intent, 17);
                    }
                });
                this.clearRoute();
                // Width 0 and weight 1 give end-ride and navigate equal halves of the row.
                params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
                params.setMargins(2, 0, 2, 0);
                endRideButton.setLayoutParams(params);
                navigateButton.setLayoutParams(params);
                endRideButton.requestLayout();
                endRideContainer.requestLayout();
            } else {
                dropContainer.setVisibility(View.GONE);
                navigateButton.setVisibility(View.GONE);
                // With navigate gone, weight 2 lets end-ride fill the row.
                endRideButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0F));
                endRideButton.requestLayout();
                endRideContainer.requestLayout();
            }
        } catch (Exception e) {
            LogEntry.logException(0, this.getString(R.string.log_trip_accepted), e);
        }

        // Runs even when setup above failed; it sets navigate's visibility and, when navigate is
        // shown, draws the route and installs its click handler.
        this.updateNavigationButtons();
        return view;
    }

    /**
     * Stores the bill text for later, stops the status poll and removes the fused location updates
     * started in startLocationUpdates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SharedPreferences.Editor editor = this.prefs.edit();
        if (VeldavelApp.appState.currentTrip != null && VeldavelApp.appState.currentTrip.getBill() != null) {
            editor.putString(this.modeKey, "Bill: " + VeldavelApp.appState.currentTrip.getBill());
            editor.commit();
        }

        billPending = false;
        scheduler.shutdownNow();
        if (locationCallback != null) {
            LocationServices.getFusedLocationProviderClient(getActivity()).removeLocationUpdates(locationCallback);
        }
    }

    /**
     * Stops this fragment's location subscription, registered under the class name, with false as
     * the second argument.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (HomeScreen.locationService != null) {
            HomeScreen.locationService.unregisterListenerAndStop(TripStartedFragment.class.getName(), false);
        }

    }

    /**
     * Writes "Bill: <bill>" under the mode key whenever the trip has a bill; onResume reads it
     * back when the trip itself has no bill.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor editor = this.prefs.edit();
        if (VeldavelApp.appState.currentTrip != null && VeldavelApp.appState.currentTrip.getBill() != null) {
            editor.putString(this.modeKey, "Bill: " + VeldavelApp.appState.currentTrip.getBill());
            editor.commit();
        }

    }

    /**
     * Turns uploads back on and refreshes the bill text and the button layout from the current
     * trip.
     */
    @Override
    public void onResume() {
        super.onResume();
        // After the end_ride reply there is no trip left to show.
        if (VeldavelApp.appState.currentTrip == null) {
            return;
        }
        onTrip = true;
        if (VeldavelApp.appState.currentTrip.getBill() != null) {
            paymentModeText.setText("Bill: " + VeldavelApp.appState.currentTrip.getBill());
        } else {
            SharedPreferences sharedPreferences = VeldavelApp.instance.getSharedPreferences(this.payModeKey, Context.MODE_PRIVATE);
            paymentModeText.setText(sharedPreferences.getString(this.modeKey, "Bill: "));
        }

        if (instance == null) {
            instance = this;
        }

        // This test checks only the drop latitude. A drop gives end-ride half the row and shows
        // navigate; no drop hides navigate and gives end-ride the whole row.
        if (VeldavelApp.appState.currentTrip.getDropLocation() != null && !VeldavelApp.appState.currentTrip.getDropLocation().getLatitude().equals(0.0D)) {
            endRideButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));
            endRideButton.requestLayout();
            navigateButton.setVisibility(View.VISIBLE);
        } else {
            navigateButton.setVisibility(View.GONE);
            endRideButton.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0F));
            endRideButton.requestLayout();
        }

        try {
            // The returned location is discarded; any exception the host throws is logged.
            listener.getPickupLocation();
        } catch (Exception e) {
            LogEntry.logException(0, this.getString(R.string.log_fused_loc), e);
        }

    }

    /**
     * Same bill write as onPause, repeated for when the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = this.prefs.edit();
        if (VeldavelApp.appState.currentTrip != null && VeldavelApp.appState.currentTrip.getBill() != null) {
            editor.putString(this.modeKey, "Bill: " + VeldavelApp.appState.currentTrip.getBill());
            editor.commit();
        }

    }

    /**
     * Contract the host activity must meet, checked in onAttach; it owns the map, the location
     * tracking and the bottom panel.
     */
    public interface TripInteractionListener {
        void setPanelHeight(int height);

        /**
         * The callback is later handed a fix through onLocation.
         */
        void startLocationTracking(int timeout, LocationService.LocationCallback2 callback);

        void drawRoute(LatLng pickup, LatLng drop, ArrayList<LatLng> waypoints);

        void addMarker(MarkerOptions options);

        /**
         * Called with this fragment and its class name as the second argument; unregisterListener
         * takes the same name as its tag.
         */
        void registerListener(LocationService.LocationCallback2 callback, String requestId);

        void unregisterListener(String tag);

        void clearMap();

        LatLng getPickupLocation();
    }
}
