package com.veldavel.cabbydriver;

import android.app.Activity;
import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.veldavel.cabbydriver.fcm.FcmMessagingService;
import com.veldavel.cabbydriver.services.LocationService;
import com.veldavel.cabbydriver.services.RetrofitService;
import com.veldavel.cabbydriver.session.SessionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.CabServer;

import static org.robolectric.Shadows.shadowOf;

/** The host's part that Robolectric leaves to its user: the server stand-in, bound services, the main looper. */
public class Host {
    /**
     * Shared by every test class in the JVM. It is null until server() first runs, and nothing
     * here sets it back, so one server and its data outlive each test.
     */
    public static CabServer server;

    /** Starts the server stand-in in-process once and points the app's base URL setting at it. */
    public static CabServer server() throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and port() reads back the one actually
            // used.
            server = CabServer.start(0);
            System.setProperty("cabby.baseUrl", "http://localhost:" + server.port() + "/");
        }
        return server;
    }

    /**
     * The seed driver's credentials that logIn types. LocalStoreTest reuses the password for a
     * driver of its own.
     */
    public static final String PHONE = "9876543210", PASSWORD = "driver123";

    /** A fresh start: the server running, no app state left from an earlier test, the bound services registered. */
    public static void start() throws Exception {
        server();
        // An earlier test's answers still reach the main looper and run against its finished app: let them run out.
        while (true) {
            try {
                settle();
                break;
            } catch (RuntimeException earlierTest) {
                // its callbacks may fail on the app that is gone; they are no part of this test
            }
        }
        // Without this, nextActivity could pick up an intent an earlier test started and build the
        // wrong screen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The statics are cleared only after settle, so a late callback from an earlier test
        // cannot set them again.
        VeldavelApp.AppState.loginResponse = null;
        VeldavelApp.AppState.currentTrip = null;
        VeldavelApp.AppState.config = null;
        VeldavelApp.AppState.retrofitService = null;
        VeldavelApp.AppState.sessionManager = null;
        VeldavelApp.AppState.intentCallback = null;
        MainActivity.instance = null;
        LoginActivity.dialogRef = null;
        LocationService.listeners.clear();
        LocationService.lastLocation = null;
        // These are private static fields that hold a dialog, so they are cleared by reflection.
        // Renaming either class or field makes Class.forName or getDeclaredField throw, and every
        // test then fails in its setup.
        for (String[] field : new String[][]{{"com.veldavel.cabbydriver.common.PromptDialog", "activeDialog"},
                {"com.veldavel.cabbydriver.ChangePasswordActivity", "progressDialog"}}) {
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        // Registered last, so each test binds to freshly built service instances.
        registerServices();
    }

    /** A new process: the app's statics are gone, the database stays, the application starts again. */
    public static void restart() throws Exception {
        // start clears the statics first. onCreate then runs again on the same application object,
        // while the database files are left in place.
        start();
        ((VeldavelApp) RuntimeEnvironment.getApplication()).onCreate();
    }

    /** Starts the app from its launcher activity and returns the first screen the user sees. */
    public static Activity launch() throws Exception {
        // setup() takes the launcher through create, start and resume. If it forwards elsewhere,
        // that screen is returned; if no intent turns up within waitFor's limit, the launcher
        // itself is returned.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity next = nextActivity();
        return next != null ? next : main;
    }

    /** Launches the app and logs the seed driver in through the login screen; returns the home screen. */
    public static HomeScreen logIn() throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        // If login fails and no activity is started, nextActivity returns null. If some other
        // screen opens instead, the cast throws ClassCastException.
        login.findViewById(R.id.loginButton).performClick();
        return (HomeScreen) nextActivity();
    }

    /** Lets the app's calls in flight (an earlier test's too) get their answers and run their callbacks. */
    public static void settle() throws InterruptedException {
        // The loop keeps going while the server answered within the last 500 ms of wall-clock
        // time. For example, with a last answer at t, it stops on the first check after t + 500.
        // The final idle runs callbacks posted during the last sleep. This requires server to be
        // set, which start guarantees.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() - server.lastAnswerAt < 500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** bindService creates no service under Robolectric: build the app's bound services and register them. */
    public static void registerServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends Service> c : new Class[]{SessionManager.class, RetrofitService.class, LocationService.class}) {
            // Under Robolectric, bindService on an intent for class c then returns this instance's
            // binder.
            Service service = Robolectric.buildService(c).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, c), new ComponentName(app, c), service.onBind(new Intent(app, c)));
        }
    }

    /** Lets the main looper run (network answers arrive on other threads) until the condition holds. */
    public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Each try advances the looper clock by 100 ms and sleeps 25 ms of real time. Across 200
        // tries that is about 20 s of looper time and at least 5 s of real time. On timeout it
        // returns false rather than throwing, so callers assert on the result.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** Builds the activity the app started last, as the system would. */
    public static Activity nextActivity() throws InterruptedException {
        // A one-element array lets the lambda hand the polled intent out. Each poll removes an
        // intent from Robolectric's queue, so intents without a component, such as a view intent,
        // are dropped while waiting.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && next[0].getComponent() != null);
        if (next[0] == null) return null;
        try {
            Class<? extends Activity> c = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on, so getIntent() in the built activity sees its extras.
            return Robolectric.buildActivity(c, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts a user sees on the activity's screen. */
    public static String screenText(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        // The text is trimmed here, while dialogText keeps its trailing newline.
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // A view that is not VISIBLE ends the descent, so text inside a hidden group is skipped
        // even when its children are visible themselves.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button extend TextView, so typed text and button labels are included, one
        // per line in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }

    /** The texts a user sees on the dialog. */
    public static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), text);
        return text.toString();
    }

    /** The fragment the home screen shows in its container. */
    public static Fragment shown(HomeScreen home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.homeContainer);
    }

    /** Hands a push message with the given data (key, value, key, value...) to the app's messaging service. */
    public static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // Taken in pairs. An odd count throws ArrayIndexOutOfBoundsException on the last key, and
        // a repeated key keeps its later value.
        for (int i = 0; i < keysAndValues.length; i += 2) data.put(keysAndValues[i], keysAndValues[i + 1]);
        // A fresh service is built for each message, and onMessageReceived runs on the calling
        // thread.
        Robolectric.buildService(FcmMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    /** Grants the location permissions and turns the GPS provider on. */
    public static void enableLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /** A GPS fix at the given place (accuracy in metres), set on the shadow location manager. */
    public static void locationFix(double latitude, double longitude, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(accuracy);
        // The time and elapsed-realtime stamps make the fix current as of this call.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The seed driver as the server keeps it. */
    public static JsonObject serverDriver() {
        // Index 0 is the seed driver. LocalStoreTest appends its own driver after it, so this
        // index still points at the seed.
        return server.data().getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /** The latitude of the seed driver's location on the server, or null when it has none. */
    public static String serverLat() {
        synchronized (server) {
            // The whole check-then-read runs under the lock, so the location cannot vanish between
            // has and get.
            return serverDriver().has("location") ? serverDriver().getAsJsonObject("location").get("lat").getAsString() : null;
        }
    }

    /** The booking as the server keeps it, found by the request id of the given copy. */
    public static JsonObject serverBooking(JsonObject booking) {
        // A booking returned by addBookingCopy is the very object added, so this finds the same
        // instance by its request_id.
        return server.booking(booking.get("request_id").getAsString());
    }

    /** Adds to the server a copy of a seed booking under a new request id and status. */
    public static JsonObject addBookingCopy(String seedId, String requestId, String status) {
        synchronized (server) {
            // Copied deeply, so the seed booking keeps its own id and status.
            JsonObject booking = server.booking(seedId).deepCopy();
            booking.addProperty("request_id", requestId);
            booking.addProperty("status", status);
            server.data().getAsJsonArray("bookings").add(booking);
            return booking;
        }
    }

    /** Takes a booking a test added off the server. */
    public static void removeBooking(JsonObject booking) {
        synchronized (server) {
            // JsonArray.remove drops the first element equal to the given one, comparing by
            // content.
            server.data().getAsJsonArray("bookings").remove(booking);
        }
    }
}
