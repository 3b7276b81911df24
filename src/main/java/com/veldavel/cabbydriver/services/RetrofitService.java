package com.veldavel.cabbydriver.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import b.ab;
import b.ad;
import b.e;
import b.o;
import b.v;
import b.x;
import b.y;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldavel.cabbydriver.HomeScreen;
import com.veldavel.cabbydriver.LoginActivity;
import com.veldavel.cabbydriver.VeldavelApp;
import com.veldavel.cabbydriver.R;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.callback.InvoiceCallback;
import com.veldavel.cabbydriver.callback.NoticeCallback;
import com.veldavel.cabbydriver.callback.StatusCallback;
import com.veldavel.cabbydriver.callback.VehicleCallback;
import com.veldavel.cabbydriver.model.CabBooking;
import com.veldavel.cabbydriver.model.DeviceReport;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.DriverStatus;
import com.veldavel.cabbydriver.model.NearbyDriversResponse;
import com.veldavel.cabbydriver.model.OrderInfo;
import com.veldavel.cabbydriver.model.Placeholder;
import com.veldavel.cabbydriver.model.ReportFilter;
import com.veldavel.cabbydriver.model.RideHistory;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripResponse;
import com.raizlabs.android.dbflow.e.a.p;

import d.b.f;
import d.b.i;
import d.b.s;
import d.b.t;
import d.l;
import d.m;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RetrofitService extends IntentService {

    public static String baseUrl = Environment2.ConfigKeys.getValue();
    private static m retrofit;
    public DriverApi api;

    public RetrofitService() {
        super("ApiService");
    }

    public b.y createHttpClient() {

        b.b.a_2 logging = new b.b.a_2();
        logging.a(b.b.a_2.a_3.BASIC);
        y.a_2 httpClient = new b.y() {

            final Object lock = new Object();

            @Override
            public e a(ab request) {
                ab.a_2 requestBuilder = request.e();
                requestBuilder.a(this.lock);
                return super.a(requestBuilder.a());
            }
        }.z();

        // Setup HTTP Client
        httpClient.b(30L, TimeUnit.SECONDS);
        httpClient.a(30L, TimeUnit.SECONDS);
        httpClient.a(logging);
        httpClient.a(new v() {
            @Override
            public ad a(v.a_2 chain) throws IOException {
                ad response;
                String token = null;
                try {
                    Driver model = VeldavelApp.AppState.loginResponse;
                    if (model != null) {
                        token = model.getToken();
                    } else {
                        // fetch locally
                        model = (Driver) p.a(new com.raizlabs.android.dbflow.e.a.a.a_2[0]).a(Driver.class).d();
                        if (model != null) {
                            token = model.getToken();
                            // The stored Driver is cached in memory so later requests skip the
                            // local query.
                            VeldavelApp.AppState.loginResponse = model;
                        }
                    }
                    // When no token was found, concat throws a NullPointerException here. The
                    // catch below then sends the request without an Authorization header, so calls
                    // made before login still go out.
                    String authValue = "bearer ".concat(token);

                    b.ab request = chain.a();
                    // An empty token also leaves the header off, so a stored Driver with a blank
                    // token behaves like no login.
                    if (token != null && !token.isEmpty()) {
                        request = request.e().b("Authorization", authValue).a();
                    } else {
                        request = request.e().a();
                    }
                    response = chain.a(request);
                } catch (Exception e) {
                    try {
                        // The fallback resends the original request unchanged. If that fails
                        // again, one more plain send is made, and its exception is not caught.
                        response = chain.a(chain.a().e().a());
                    } catch (SocketTimeoutException timeout) {
                        timeout.printStackTrace();
                        response = chain.a(chain.a());
                    } catch (Exception retryError) {
                        response = chain.a(chain.a());
                    }
                }
                // A response that passes this check is returned as is. Any other response,
                // including one from the fallback sends in the catch, causes one more attempt
                // below with the same header rule.
                if (response != null && response.i().c()) {
                    return response;
                }
                //do auth again

                String authValue = "bearer ".concat((token != null) ? token : "");
                b.ab request = chain.a();
                if (token != null && !token.isEmpty()) {
                    request = request.e().b("Authorization", authValue).a();
                } else {
                    request = request.e().a();
                }
                response = chain.a(request);

                return response;
            }
        });
        httpClient.a(new o(Executors.newSingleThreadExecutor()));
        return httpClient.a();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Bound clients get the running service itself, not a copy, and share its api.
     */
    public class LocalBinder extends Binder {
        public RetrofitService getService() {
            // Return this instance so clients can call public methods
            return RetrofitService.this;
        }
    }

    /**
     * Each bind builds a new client and api and replaces the static retrofit. The api is null
     * until the first bind, so the request methods must not be called before it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LocalBinder binder = new LocalBinder();

        retrofit = new m.a_2()
                .a(baseUrl)
                .a(createHttpClient())
                .a(d.a.a.a_2.a())
                .a();
        api = retrofit.a(RetrofitService.DriverApi.class);

        return binder;
    }

    /**
     * synchronized keeps concurrent location updates from the same service instance from
     * interleaving. If no driver is logged in, getCab() throws, and the error is only logged with
     * no request sent.
     */
    public synchronized void updateLocation(final double latitude, final double longitude, final float direction) {
        try {
            final Driver model = VeldavelApp.AppState.loginResponse;
            final CabBooking booking = new CabBooking(model.getCab().getId(), String.valueOf(latitude), String.valueOf(longitude), model.getAddress());
            booking.setDirection(direction);
            // This goes through the shared service in AppState, not this instance's api, so that
            // service must already be bound.
            VeldavelApp.AppState.retrofitService.api.sendLocationUpdate(booking).a(new d.d_2<Object>() {
                @Override
                public void a(d.b_2<Object> call, l<Object> response) {
                    if (response.c()) {
                        LogEntry.log(1, "location_update", new com.google.a.e().a(booking));
                    } else {
                        LogEntry.log(0, "location_update", response.b());
                    }
                }

                @Override
                public void a(d.b_2<Object> call, Throwable t) {
                    LogEntry.logException(0, "location_update", new Exception(t));
                }
            });
        } catch (Exception e) {
            LogEntry.logException(0, "location_update", e);
        }
    }

    /**
     * Unlike the boolean request methods, this has no try block, so a null api throws to the
     * caller.
     */
    public void acknowledgeRide(String tripId) {
        api.acknowledgeTrip(tripId).a(new d.d_2<Object>() {
            @Override
            public void a(d.b_2<Object> call, l<Object> response) {
                LogEntry.log(1, getString(R.string.socket_ack), " " + response.a());
            }

            @Override
            public void a(d.b_2<Object> call, Throwable t) {
                LogEntry.logException(2, getString(R.string.socket_ack), new Exception(t));
            }
        });
    }

    /**
     * A true result only means the request was queued. Every outcome of the call reaches the
     * callback, and any failure arrives as null.
     */
    public boolean fetchRideHistory(final InvoiceCallback callback, ReportFilter filter) {
        try {
            LogEntry.log(1, "from", filter.getFromDate());
            LogEntry.log(1, "to", filter.getToDate());
            LogEntry.log(1, "type", filter.getType());
            api.getRideHistory(filter).a(new d.d_2<RideHistory>() {
                @Override
                public void a(d.b_2<RideHistory> call, l<RideHistory> response) {
                    // Any unsuccessful response is treated as a lost session: the driver is logged
                    // out before the callback gets null.
                    if (response.c()) {
                        callback.onInvoiceReceived(response.d());
                    } else {
                        logoutAndRedirect();
                        callback.onInvoiceReceived(null);
                    }
                }

                @Override
                public void a(d.b_2<RideHistory> call, Throwable t) {
                    LogEntry.logException(2, "ride_history", new Exception(t));
                    callback.onInvoiceReceived(null);
                }
            });
        } catch (Exception e) {
            LogEntry.logException(2, "ride_history", e);
            return false;
        }
        return true;
    }

    public boolean fetchUpcomingRides(final NoticeCallback callback, String from, String to, String driverID) {
        try {
            // Fixed paging: at most 50 rides from page 1, sorted ascending.
            api.getScheduledRides(from, to, driverID, "50", "1", "asc").a(new d.d_2<NearbyDriversResponse>() {
                @Override
                public void a(d.b_2<NearbyDriversResponse> call, l<NearbyDriversResponse> response) {
                    if (response.c()) {
                        callback.onNotice(response.d());
                    } else {
                        logoutAndRedirect();
                        callback.onNotice(null);
                    }
                }

                @Override
                public void a(d.b_2<NearbyDriversResponse> call, Throwable t) {
                    LogEntry.logException(2, "upcoming_rides", new Exception(t));
                    callback.onNotice(null);
                }
            });
        } catch (Exception e) {
            LogEntry.logException(2, "ride_history", e);
            return false;
        }
        return true;
    }

    /**
     * Returns false only if queuing throws. The outcome, including a deactivated account, arrives
     * through the callback.
     */
    public boolean login(String username, String password, final VehicleCallback callback) {
        try {
            api.loginDriver(username, password).a(new d.d_2<Driver>() {
                @Override
                public void a(d.b_2<Driver> call, l<Driver> response) {
                    if (response.c()) {
                        //log firebase login
                        try {
                            // A failure in analytics setup is only logged, so it cannot block the
                            // login result.
                            LogEntry.getInstance(response.d().getPhone1(), FirebaseAnalytics.getInstance(getApplicationContext()));
                        } catch (Exception e) {
                            Log.e("firebase", " " + e.getLocalizedMessage());
                        }
                        // A successful response still fails login when the account status is
                        // false.
                        if (response.d().getStatus())
                            callback.onVehicleReceived(response.d());
                        else
                            callback.onError(getString(R.string.account_deactivated));
                    } else {
                        try {
                            // The error body is expected to be JSON with a "message" field. If it
                            // is not, the callback gets the status text instead.
                            com.google.a.m reason = new com.google.a.e().a(response.e().e(), com.google.a.m.class);
                            callback.onError(reason.a("message").c());
                        } catch (Exception e) {
                            callback.onError(response.b());
                            LogEntry.logException(2, "login", e);
                        }
                    }
                }

                @Override
                public void a(d.b_2<Driver> call, Throwable t) {
                    LogEntry.log(0, "login", t.getMessage());
                    callback.onError(" " + t.getLocalizedMessage());
                }
            });
        } catch (Exception ex) {
            LogEntry.logException(0, "login", ex);
            return false;
        }
        return true;
    }

    /**
     * applyStatus is not sent to the server. It is handed back unchanged in every callback so the
     * caller knows which change it asked for.
     */
    public boolean changeWorkStatus(final boolean applyStatus, DriverStatus status, final StatusCallback callback) {
        try {
            api.updateWorkStatus(status).a(new d.d_2<DriverStatus>() {
                @Override
                public void a(d.b_2<DriverStatus> call, l<DriverStatus> response) {
                    if (response.c()) {
                        callback.onStatus(true, applyStatus, response.d());
                    } else {
                        // The callback runs before the logout, so the caller sees the failure
                        // before the login screen opens.
                        callback.onStatus(false, applyStatus, " " + response.b());
                        logoutAndRedirect();
                    }
                }

                @Override
                public void a(d.b_2<DriverStatus> call, Throwable t) {
                    LogEntry.log(0, getString(R.string.log_change_status), t.getMessage());
                    callback.onStatus(false, applyStatus, " " + t.getLocalizedMessage());
                }
            });
        } catch (Exception e) {
            LogEntry.logException(0, getString(R.string.log_change_status), e);
            return false;
        }
        return true;
    }

    public void clearFcmToken() {
        VeldavelApp.AppState.retrofitService.api.clearFcm().a(new d.d_2<Object>() {
            @Override
            public void a(d.b_2<Object> call, l<Object> response) {
                LogEntry.log(Log.VERBOSE, "clear_fcm", "" + response.a());
            }

            @Override
            public void a(d.b_2<Object> call, Throwable t) {
                LogEntry.log(Log.VERBOSE, "clear_fcm", "failed-" + t.getLocalizedMessage());
            }
        });
    }

    public void logoutAndRedirect() {
        // The FCM clear request is queued while the session still exists. It gets an Authorization
        // header only if a token can still be found when the request is actually sent.
        VeldavelApp.AppState.retrofitService.clearFcmToken();
        // The Driver's related and own data are cleared before the reference is dropped. After
        // that, nothing in memory still points at it.
        if (VeldavelApp.AppState.loginResponse != null) {
            VeldavelApp.AppState.loginResponse.clearRelatedData();
            VeldavelApp.AppState.loginResponse.clearData();
            VeldavelApp.AppState.loginResponse = null;
        }
        // remove the stored driver
        p.a().a(Driver.class).g();
        VeldavelApp.AppState.sessionManager = null;
        HomeScreen.locationUpdatesEnabled = false;
        //the session is invalidated, redirect to login screen
        Intent intent = new Intent(RetrofitService.this, LoginActivity.class);
        // This service is not an Activity, so it needs a new task to start one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public interface DriverApi {
        @d.b.e
        @d.b.o(a = "driver/login")
        d.b_2<Driver> loginDriver(@d.b.c_2(a = "userName") String username, @d.b.c_2(a = "password") String password);

        @d.b.e
        @d.b.o(a = "driver/password/update")
        d.b_2<com.google.a.m> updatePassword(@d.b.c_2(a = "phone") String phone, @d.b.c_2(a = "otp") String otp, @d.b.c_2(a = "password") String password);

        @f(a = "driver/getotp/{phone}")
        d.b_2<com.google.a.m> getOtp(@s(a = "phone") String phone);

        @f(a = "driver/trip/{bookingId}")
        d.b_2<TripResponse> getTrip(@s(a = "bookingId") String bookingId);

        @d.b.o(a = "driver/booking/getDirection")
        d.b_2<com.google.a.m> getDirection(@d.b.a_2 com.google.a.m involvedAddresses);

        @d.b.o(a = "driver/independent/register")
        d.b_2<com.google.a.m> registerIndependent(@d.b.a_2 com.google.a.m json);

        @d.b.l
        @d.b.o(a = "driver/independent/{type}")
        d.b_2<com.google.a.g> uploadIndependentDocument(@i(a = "Authorization") String token, @s(a = "type") String doctype, @d.b.q x.b_2 file);

        @d.b.l
        @d.b.o(a = "driver/avatar")
        d.b_2<com.google.a.m> uploadAvatar(@i(a = "Authorization") String token, @d.b.q x.b_2 file);

        @f(a = "driver/independent/citylist")
        d.b_2<com.google.a.m> getCityList();

        @d.b.p(a = "driver")
        d.b_2<com.google.a.m> updateDriver(@d.b.a_2 DeviceReport deviceInfo);

        @d.b.o(a = "driver/ride/history")
        d.b_2<RideHistory> getRideHistory(@d.b.a_2 ReportFilter filter);

        @d.b.p(a = "driver/workStatus")
        d.b_2<DriverStatus> updateWorkStatus(@d.b.a_2 DriverStatus json);

        @d.b.p(a = "driver/updateLocation")
        d.b_2<Object> sendLocationUpdate(@d.b.a_2 CabBooking update);

        @f(a = "driver/trip/status/{bookingId}")
        d.b_2<Trip> getTripStatus(@s(a = "bookingId") String bookingId);

        @d.b.o(a = "driver/rideactions")
        d.b_2<Placeholder> postRideActionDetails(@d.b.a_2 TripResponse actionRequest);

        /**
         * Four methods post to the same rideactions path. They differ only in how the response
         * body is read.
         */
        @d.b.o(a = "driver/rideactions")
        d.b_2<Object> postRideAction(@d.b.a_2 TripResponse actionRequest);

        @d.b.o(a = "driver/rideactions")
        d.b_2<com.google.a.m> postRideActionResult(@d.b.a_2 TripResponse actionRequest);

        @f(a = "driver/trip/ack/{bookingId}")
        d.b_2<Object> acknowledgeTrip(@s(a = "bookingId") String bookingId);

        @d.b.o(a = "driver/rideactions")
        d.b_2<Object> postRideActionAck(@d.b.a_2 TripResponse actionRequest);

        @d.b.o(a = "driver/errorlog")
        d.b_2<Object> postErrorLog(@d.b.a_2 com.google.a.m error);

        @f(a = "/driver/getAllChildStatus")
        d.b_2<OrderInfo> getAllChildStatus(@t(a = "order_id") String orderId);

        @d.b.p(a = "/driver/updateChildStatus")
        d.b_2<OrderInfo> updateChildStatus(@t(a = "order_id") String orderId, @t(a = "phone") String childPhone, @t(a = "childName") String childName, @t(a = "status") String status);

        @f(a = "vendor/scheduledRides")
        d.b_2<NearbyDriversResponse> getScheduledRides(@t(a = "startDate") String startDate, @t(a = "endDate") String endDate, @t(a = "driverID") String driverID, @t(a = "limit") String limit, @t(a = "page") String page, @t(a = "order") String order);

        @d.b.e
        @d.b.o(a = "driver/update/fcmtoken")
        d.b_2<Object> updateFcmToken(@d.b.c_2(a = "token") String fcmToken);

        @f(a = "driver/prebook/response/{bookingId}/{response}")
        d.b_2<JSONObject> respondPrebook(@s(a = "bookingId") String bookingId, @s(a = "response") String response);

        @f(a = "driver/fcm/clear")
        d.b_2<Object> clearFcm();

        @f(a = "driver/activestatus")
        d.b_2<com.google.a.m> getActiveStatus();

        @d.b.o(a = "driver/logout")
        d.b_2<Object> postLogout(@d.b.a_2 DriverStatus json);

    }
}
