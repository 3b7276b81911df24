/*
 * Tests the local store through the app's own paths: a login's stored rows after a restart, ride
 * waypoints, logout deletion, a save-update-delete cycle on each table, and an upgrade from a
 * version-1 database. onRide adds a driver and booking of its own to the server, logs in through
 * the login screen, runs the given steps, then removes both. Rows are compared by serializing with
 * Gson, so every field Gson sees must survive the database.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.veldavel.cabbydriver.common.DistanceUtils;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.model.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Comparator;
import java.util.List;
import java.util.function.UnaryOperator;

import static com.veldavel.cabbydriver.Host.restart;
import static org.junit.Assert.*;

/** The local store, through the app's own saves, deletes and queries. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    /**
     * Used both to build rows from JSON text and to compare rows as JSON.
     */
    private static final Gson GSON = new Gson();
    /**
     * A phone and ride id that differ from the seed's, so this driver's login and stored rows are
     * its own.
     */
    private static final String PHONE = "9000000006", RIDE = "bk-t6-ride";
    /**
     * The latitude rises by 0.01 and then by 0.02 at a fixed longitude. The legs therefore differ,
     * and a swapped order would show up in the distances.
     */
    private static final double[][] ROUTE = {{25.2237, 75.881}, {25.2337, 75.881}, {25.2537, 75.881}};

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The driver, cab, vendor and ride the login stored are there on the next start. */
    @Test
    public void loginStoreComesBackOnTheNextStart() throws Exception {
        onRide(() -> {
            restart();
            Driver driver = VeldavelApp.AppState.loginResponse;
            assertEquals("Meena Joshi", driver.getName());
            assertEquals(RIDE, driver.getAddress());
            assertEquals("RJ20 CA 4512", driver.getCab().getRegistrationNo());
            assertEquals(8, (int) driver.getCab().getCapacity());
            assertEquals("Chambal Cabs", driver.getVendor().getName());
            Trip trip = VeldavelApp.AppState.currentTrip;
            assertEquals("start_ride", trip.getStatus());
            assertEquals("Kota Junction, Station Road, Kota", trip.getAddress().getStartAddress());
            assertEquals("City Mall, Jhalawar Road, Kota", trip.getAddress().getDropAddress());
            assertEquals(25.2237, trip.getPickupLocation().getLatitude(), 0);
            assertEquals(75.8412, trip.getDropLocation().getLongitude(), 0);
            // The string comes from String.valueOf on ROUTE's first latitude, which onRide set as
            // the start location.
            assertEquals("25.2237", trip.getStartLocation().getLat());
        });
    }

    /** Rule: the ride's waypoints keep the ride's order (their sequence), their positions and each leg's distance. */
    @Test
    public void rideWaypointsKeepTheirOrderAndPositions() throws Exception {
        onRide(() -> {
            // Only this ride's waypoints are read, then sorted by sequence, since the query sets
            // no order.
            List<Waypoint> stored = SQLite.select().from(Waypoint.class).where(WaypointAdapter.bookingIdColumn.eq(RIDE)).queryList();
            stored.sort(Comparator.comparing(Waypoint::getSequence));
            assertEquals(ROUTE.length, stored.size());
            double total = 0;
            for (int i = 0; i < ROUTE.length; i++) {
                assertEquals(ROUTE[i][0], stored.get(i).getPosition().latitude, 1e-9);
                // The first waypoint has no leg. Each later waypoint holds the distance from the
                // one before it.
                double leg = i == 0 ? 0 : DistanceUtils.distanceMeters(ROUTE[i - 1][0], ROUTE[i - 1][1], ROUTE[i][0], ROUTE[i][1]);
                assertEquals(leg, stored.get(i).getDistance(), 1e-6);
                total += leg;
            }
            restart();
            // After a restart, the trip's distance must equal the sum of the legs to within 0.01.
            assertEquals(total, VeldavelApp.AppState.currentTrip.getTripDistance(), 0.01);
        });
    }

    /** Rule: logging out deletes the stored driver, cab, vendor and ride; the next start finds no driver. */
    @Test
    public void logoutDeletesTheStoredDriverAndRide() throws Exception {
        onRide(() -> {
            restart();
            ((VeldavelApp) RuntimeEnvironment.getApplication()).startSessionService(new Intent());
            assertTrue(Host.waitFor(() -> VeldavelApp.AppState.retrofitService != null));
            VeldavelApp.AppState.retrofitService.logoutAndRedirect();
            // Checked at once, without waiting, so the deletes must be done by the time
            // logoutAndRedirect returns.
            for (Class<?> table : new Class<?>[]{Driver.class, Vehicle.class, Vendor.class, Trip.class})
                assertTrue(table.getSimpleName(), SQLite.select().from(table).queryList().isEmpty());
            restart();
            assertNull(VeldavelApp.AppState.loginResponse);
            assertNull(VeldavelApp.AppState.currentTrip);
        });
    }

    /** Rule: per table, a saved row loads back whole, a second save updates it, delete removes it, it saves again under its key. */
    @Test
    public void everyTableSavesLoadsUpdatesAndDeletesItsRow() {
        // Each change edits the JSON text, replacing every match. The Driver edit turns all its
        // true flags false at once.
        roundTrip(LatLng2.class, json("{'latitude':25.2237,'longitude':75.881}", LatLng2.class), r -> edit(r, "25.2237", "25.3"));
        roundTrip(GeoLocation.class, json("{'lat':'25.1','lon':'75.8'}", GeoLocation.class), r -> edit(r, "75.8", "75.9"));
        roundTrip(Driver.class, json("{'name':'n','phone_1':'p1','phone_2':'p2','pan':'pa','driving_licence':'dl','licence_valid_upto':'lv',"
                + "'gender':'g','dob':'d','is_online':true,'custom_id':'c','socket_id':'s','image_url':'u','rating':4.6,'role':'r',"
                + "'status':true,'address':'a','status_token':'st','id':'i','token':'t','fcm_token':'f','is_verified':true,"
                + "'enroll_type':'e','vendor_id':'v'}", Driver.class), r -> edit(r, "true", "false"));
        roundTrip(Vehicle.class, json("{'vendor':'v','driver':'d','capacity':8,'model':'m','category':'c','description':'de',"
                + "'registration_no':'r','rating':4.4,'createdAt':'ca','updatedAt':'u','status':true,'id':'i'}", Vehicle.class),
                r -> edit(r, "true", "false"));
        roundTrip(Vendor.class, json("{'name':'n','brand_name':'b','phone_1':'p','id':'i','img_url':'u'}", Vendor.class),
                r -> edit(r, "\"n\"", "\"m\""));
        roundTrip(Trip.class, json("{'request_id':'r','order_id':'o','flight_number':'fn','trip_distance':12.5,'time':30.0,'distance':11.0,"
                + "'name':'n','phone':'p','status':'accepted','prebooked':true,'ongoing':true,'trip_time':'tt','bill':'b','outstation':'os',"
                + "'outstation_start':'s','outstation_end':'e','via':'v','additional_info':'a','pickup_location':{'latitude':25.2,"
                + "'longitude':75.8},'drop_location':{'latitude':25.1,'longitude':75.9},'start_location':{'lat':'25.3','lon':'75.7'},"
                + "'trip_otp':'1111','rating':'5','extra_time':'3','feedback':'f'}", Trip.class), r -> edit(r, "accepted", "start_ride"));
        RouteInfo route = json("{'start_address':'Kota Junction','drop_address':'City Mall'}", RouteInfo.class);
        // The request id is set through its setter; the JSON does not carry it.
        route.setRequestId("bk-1");
        roundTrip(RouteInfo.class, route, r -> { r.setDropAddress("Mall Road"); return r; });
        roundTrip(Waypoint.class, json("{'booking_id':'bk-1','latLng':{'latitude':25.2,'longitude':75.8},'distance':120.5,'time':3.0,"
                + "'date':'2026-12-16T09:30:00Z','accuracy':5.0,'direction':90.5}", Waypoint.class), r -> edit(r, "120.5", "130.5"));
        LocationLog log = json("{'distance':10.5,'time':1.0,'latLng':{'latitude':25.2,'longitude':75.8},'date':'2026-12-16T09:31:00Z',"
                + "'accuracy':4.0,'status':2,'driver_id':'drv-1'}", LocationLog.class);
        log.getLatLng().save();
        roundTrip(LocationLog.class, log, r -> { r.setDistance(20.5); return r; });
        roundTrip(Config.class, json("{'id':0,'minTripResponseTime':30,'loginSmsTime':60}", Config.class),
                r -> { r.setMinTripResponseTime(45); return r; });
        roundTrip(LogEntry.class, json("{'time':'Wed Dec 16 09:30:00 IST 2026','tag':'login','l':1,'msg':'m1','class':'Login'}",
                LogEntry.class), r -> edit(r, "m1", "m2"));
    }

    /** TripTables: a version-1 database (TripData without flight_number and special_assistance) is upgraded on start. */
    @Test
    public void upgradeAddsTheRideColumnsAndKeepsTheRows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The adapter's creation statement with two columns cut out stands in for the version-1
        // TripData table.
        String create = FlowManager.getModelAdapter(Trip.class).g().replace("`special_assistance` TEXT, `flight_number` TEXT, ", "");
        // Deleted first, so the old schema is created from scratch and not merged into an existing
        // file.
        app.deleteDatabase(AppDatabase.NAME + ".db");
        SQLiteDatabase old = app.openOrCreateDatabase(AppDatabase.NAME + ".db", 0, null);
        old.execSQL(create);
        old.execSQL("INSERT INTO `TripData`(`requestId`,`status`) VALUES ('bk-old','accepted')");
        // Version 1 makes the next open run the upgrade path. restart's onCreate performs that
        // open.
        old.setVersion(1);
        old.close();
        restart();
        Trip trip = SQLite.select().from(Trip.class).querySingle();
        assertEquals("accepted", trip.getStatus());
        // A row from before the upgrade reads the added column as null. The save after it shows
        // the column can now be written.
        assertNull(trip.getFlightNumber());
        trip.setFlightNumber("AI 477");
        trip.setAdditionalInfo("wheelchair");
        trip.save();
        Trip stored = SQLite.select().from(Trip.class).querySingle();
        assertEquals("AI 477", stored.getFlightNumber());
        assertEquals("wheelchair", stored.getAdditionalInfo());
    }

    /**
     * Unlike Runnable, this lets steps throw checked exceptions such as those from restart.
     */
    private interface Steps {
        void run() throws Exception;
    }

    /** A driver of its own on the server, on a ride with three waypoints, logged in through the login screen. */
    private static void onRide(Steps steps) throws Exception {
        // A deep copy of the seed driver under a new id and phone, with its token removed, so its
        // login stays separate from the seed's.
        JsonObject driver = Host.serverDriver().deepCopy();
        driver.addProperty("id", "drv-t6");
        driver.addProperty("phone_1", PHONE);
        driver.addProperty("name", "Meena Joshi");
        driver.remove("token");
        // Copied from the seed booking and assigned to this driver with status start_ride.
        JsonObject booking = Host.server.booking("bk-3001").deepCopy();
        booking.addProperty("request_id", RIDE);
        booking.addProperty("driver_id", "drv-t6");
        booking.addProperty("status", "start_ride");
        JsonArray waypoints = new JsonArray();
        for (double[] point : ROUTE) {
            JsonObject geo = new JsonObject();
            // Stored as strings, as the GeoLocation JSON in the round-trip test also carries them.
            geo.addProperty("lat", String.valueOf(point[0]));
            geo.addProperty("lon", String.valueOf(point[1]));
            waypoints.add(geo);
        }
        // The start location is the same JSON object as the first waypoint.
        booking.add("start_location", waypoints.get(0));
        booking.add("waypoints", waypoints);
        Host.server.data().getAsJsonArray("drivers").add(driver);
        Host.server.data().getAsJsonArray("bookings").add(booking);
        try {
            Activity login = Host.launch();
            ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
            ((EditText) login.findViewById(R.id.password)).setText(Host.PASSWORD);
            login.findViewById(R.id.loginButton).performClick();
            assertTrue(Host.waitFor(() -> VeldavelApp.AppState.loginResponse != null));
            steps.run();
        } finally {
            Host.server.data().getAsJsonArray("drivers").remove(driver);
            Host.server.data().getAsJsonArray("bookings").remove(booking);
        }
    }

    private static <T extends BaseModel> void roundTrip(Class<T> table, T row, UnaryOperator<T> change) {
        // The sequence is insert, compare, change and save again, compare, delete, check empty,
        // save again, compare. only() demands exactly one row, so a second save that inserted
        // instead of updating fails.
        assertTrue(row.save());
        assertEquals(GSON.toJson(row), GSON.toJson(only(table)));
        T changed = change.apply(row);
        assertTrue(changed.save());
        assertEquals(GSON.toJson(changed), GSON.toJson(only(table)));
        assertTrue(changed.delete());
        assertTrue(SQLite.select().from(table).queryList().isEmpty());
        assertTrue(changed.save());
        assertEquals(GSON.toJson(changed), GSON.toJson(only(table)));
    }

    private static <T> T only(Class<T> table) {
        List<T> rows = SQLite.select().from(table).queryList();
        assertEquals(table.getSimpleName(), 1, rows.size());
        return rows.get(0);
    }

    private static <T> T json(String json, Class<T> type) {
        // Single quotes make the JSON readable in Java strings. A value containing an apostrophe
        // would be changed too.
        return GSON.fromJson(json.replace('\'', '"'), type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T edit(T row, String from, String to) {
        // Returns a new instance of the row's class, so the saved object after a change is not the
        // one first saved.
        return (T) GSON.fromJson(GSON.toJson(row).replace(from, to), row.getClass());
    }
}
