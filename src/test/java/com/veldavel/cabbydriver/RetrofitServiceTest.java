/*
 * Checks two service calls against the data held by Host.server. A seed booking is copied, made
 * into an ended and billed ride, and added to the bookings. The test then sees acknowledgeRide
 * mark it on the server and fetchRideHistory report it through its callback. After that the
 * driver's token on the server is replaced, so the next fetch is refused: the callback gets null,
 * the login screen opens and the stored Driver row is deleted. The second test counts how often a
 * refused login goes out through the service's own HTTP client. Every change to the server's data
 * is made while holding the Host.server lock, the same monitor the waits take.
 */
package com.veldavel.cabbydriver;

import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.ReportFilter;
import com.veldavel.cabbydriver.model.RideHistory;
import com.veldavel.cabbydriver.services.RetrofitService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The public calls no screen of the app makes (acknowledgeRide, fetchRideHistory), made as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class RetrofitServiceTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void acknowledgeAndRideHistory() throws Exception {
        // deepCopy leaves the seed booking untouched; the copy is the object added to the array,
        // so a property the server later sets on it is visible through ride.
        JsonObject ride = Host.server.booking("bk-3001").deepCopy();
        ride.addProperty("request_id", "t5-history");
        ride.addProperty("order_id", "ORD-T5");
        // The status, trip time and bill make the ride match the filter below; one ride with bill
        // 250 gives the expected invoice text "1 rides, 250.00 billed".
        ride.addProperty("status", "end_ride");
        ride.addProperty("trip_time", "2027-03-05T09:30:00.000Z");
        ride.addProperty("bill", 250);
        JsonObject driver = Host.serverDriver();
        // Stays null until the token is swapped, so the finally block writes a token back only if
        // it was really taken away.
        String token = null;
        synchronized (Host.server) {
            Host.server.data().getAsJsonArray("bookings").add(ride);
        }
        try {
            Host.logIn();
            RetrofitService service = VeldavelApp.AppState.retrofitService;
            // Nothing comes back to the caller, so the effect is awaited on the server's object
            // below.
            service.acknowledgeRide("t5-history");
            assertTrue(Host.waitFor(() -> {
                synchronized (Host.server) {
                    return ride.has("acknowledged_at");
                }
            }));

            ReportFilter filter = new ReportFilter();
            filter.setFromDate("2027-03-05");
            filter.setToDate("2027-03-05");
            filter.setType("end_ride");
            // One-element arrays let the callback lambda store its results, because captured
            // locals must be effectively final.
            RideHistory[] history = new RideHistory[1];
            boolean[] answered = new boolean[1];
            // The true return only says the request went out; the answer arrives later in the
            // callback, which is why answered is awaited separately.
            assertTrue(service.fetchRideHistory(h -> { history[0] = h; answered[0] = true; }, filter));
            assertTrue(Host.waitFor(() -> answered[0]));
            assertEquals("1 rides, 250.00 billed", history[0].getOverview().getInvoice());
            assertEquals(1, history[0].getHistory().size());

            // a session the server no longer knows: the caller gets nothing and the driver is logged out
            synchronized (Host.server) {
                token = driver.get("token").getAsString();
                driver.addProperty("token", "t5-expired");
            }
            // history[0] still holds the first answer, so the later assertNull proves that the
            // callback was really given null.
            answered[0] = false;
            assertTrue(service.fetchRideHistory(h -> { history[0] = h; answered[0] = true; }, filter));
            assertTrue(Host.waitFor(() -> answered[0]));
            assertNull(history[0]);
            assertTrue(Host.nextActivity() instanceof LoginActivity);
            assertNull(SQLite.select().from(Driver.class).querySingle());
        } finally {
            synchronized (Host.server) {
                // Removes the added ride and restores the token, so later tests see the seed data
                // unchanged.
                Host.server.data().getAsJsonArray("bookings").remove(ride);
                if (token != null) driver.addProperty("token", token);
            }
        }
    }

    /** A post the server turns down goes out once: a refused login is not sent again. */
    @Test
    public void refusedLoginIsSentOnce() throws Exception {
        int[] sent = new int[1];
        // create().get() runs the service's creation before its client is taken, and newBuilder
        // keeps that client's settings. The counting interceptor is appended after the client's
        // own interceptors.
        OkHttpClient client = Robolectric.buildService(RetrofitService.class).create().get().createHttpClient().newBuilder()
                .addInterceptor(chain -> { sent[0]++; return chain.proceed(chain.request()); }).build();
        Request login = new Request.Builder().url(RetrofitService.baseUrl + "driver/login")
                .post(new FormBody.Builder().add("userName", Host.PHONE).add("password", "wrong").build()).build();
        // try-with-resources closes the response body once the code has been read.
        try (Response answer = client.newCall(login).execute()) {
            assertEquals(401, answer.code());
        }
        assertEquals(1, sent[0]);
    }
}
