/*
 * Wraps the driver REST API in a bound Android service. Binding builds an OkHttp client and a
 * Retrofit instance and exposes the generated DriverApi through the api field. The helper methods
 * enqueue calls on it and report results through the app's callback interfaces. Every request
 * through this client passes an interceptor that attaches a bearer token, taken from
 * VeldavelApp.AppState.loginResponse or else from the stored Driver row, and that resends failed
 * non-POST requests. Several helpers treat any unsuccessful HTTP response as a lost session and
 * call logoutAndRedirect. api stays null until onBind has run, so callers must bind first.
 */
package com.veldavel.cabbydriver.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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
import com.raizlabs.android.dbflow.sql.language.SQLite;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RetrofitService extends IntentService {

    public static String baseUrl = Environment2.ConfigKeys.getValue();
    /**
     * Shared across instances and replaced each time onBind runs, so the last bind decides which
     * client serves later calls.
     */
    private static Retrofit retrofit;
    /**
     * Null before the first bind; every helper that uses it throws a NullPointerException until
     * then.
     */
    public DriverApi api;

    public RetrofitService() {
        super("ApiService");
    }

    /**
     * Builds the client: 30-second read and connect timeouts, a logging interceptor, then the
     * auth-and-resend interceptor, and a dispatcher backed by a single thread.
     */
    public OkHttpClient createHttpClient() {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient.Builder clientBuilder = new OkHttpClient() {

            final Object lock = new Object();

            @Override
            public okhttp3.Call newCall(Request request) {
                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.tag(this.lock);
                return super.newCall(requestBuilder.build());
            }
        }.newBuilder();

        // Setup HTTP Client
        clientBuilder.readTimeout(30L, TimeUnit.SECONDS);
        clientBuilder.connectTimeout(30L, TimeUnit.SECONDS);
        // Added ahead of the auth interceptor, so it sees each call once: the request as the
        // caller built it, without the Authorization header, and only the final response after any
        // resends.
        clientBuilder.addInterceptor(logging);
        // Chooses the token, sends the request and, for non-POST methods, retries failures. An
        // exception that leaves this method fails the call and reaches the caller's onFailure.
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                okhttp3.Response response;
                String token = null;
                // A post is an action the server may already have taken: it is never sent twice.
                boolean sendOnce = "POST".equals(chain.request().method());
                try {
                    Driver model = VeldavelApp.AppState.loginResponse;
                    if (model != null) {
                        token = model.getToken();
                    } else {
                        // fetch locally
                        model = SQLite.select().from(Driver.class).querySingle();
                        if (model != null) {
                            token = model.getToken();
                            // Caching the row here lets later requests skip the database query.
                            VeldavelApp.AppState.loginResponse = model;
                        }
                    }
                    // With no token, concat(null) throws a NullPointerException before anything is
                    // sent. It is not an IOException, so even a POST goes to the fallback send in
                    // the catch, without an Authorization header.
                    String authValue = "bearer ".concat(token);

                    Request request = chain.request();
                    // An empty token is treated like a missing one, and the request goes out
                    // without the header.
                    if (token != null && !token.isEmpty()) {
                        request = request.newBuilder().addHeader("Authorization", authValue).build();
                    } else {
                        request = request.newBuilder().build();
                    }
                    response = chain.proceed(request);
                } catch (Exception e) {
                    // For a POST, a network IOException is rethrown at once, so the caller's
                    // onFailure sees it and the request is not resent.
                    if (sendOnce && e instanceof IOException) throw e;
                    try {
                        // The fallback resends the original request unchanged. If that fails
                        // again, a get or put is sent once more, and its exception is not caught.
                        response = chain.proceed(chain.request().newBuilder().build());
                    } catch (SocketTimeoutException timeout) {
                        timeout.printStackTrace();
                        if (sendOnce) throw timeout;
                        response = chain.proceed(chain.request());
                    } catch (Exception retryError) {
                        if (sendOnce) throw retryError;
                        response = chain.proceed(chain.request());
                    }
                }
                // A response that passes this check is returned as is. Any other response,
                // including one from the fallback sends in the catch, causes one more attempt
                // below with the same header rule, unless it answers a post.
                if (response != null && (response.isSuccessful() || sendOnce)) {
                    return response;
                }
                //do auth again
                if (response != null) response.close();

                // Here a null token becomes an empty string, so this path cannot throw. The header
                // rule below still skips it, for example when token is null.
                String authValue = "bearer ".concat((token != null) ? token : "");
                Request request = chain.request();
                if (token != null && !token.isEmpty()) {
                    request = request.newBuilder().addHeader("Authorization", authValue).build();
                } else {
                    request = request.newBuilder().build();
                }

                // This last attempt is returned whatever its status. Any exception it raises is
                // not caught and fails the call.
                return chain.proceed(request);
            }
        });
        // With one executor thread, enqueued calls run one after another. A slow call, up to the
        // 30-second timeouts plus its resends, delays every call queued behind it, including
        // location updates.
        clientBuilder.dispatcher(new Dispatcher(Executors.newSingleThreadExecutor()));
        return clientBuilder.build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    /**
     * Lets components in the same process reach this instance directly after binding.
     */
    public class LocalBinder extends Binder {
        public RetrofitService getService() {
            // Return this instance so clients can call public methods
            return RetrofitService.this;
        }
    }

    /**
     * Each bind creates a new binder, client and Retrofit instance.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LocalBinder binder = new LocalBinder();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(createHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(ApiProvider.mainThread)
                .build();
        api = retrofit.create(RetrofitService.DriverApi.class);

        return binder;
    }

    /**
     * Sends the driver's position and heading for the cab on the current session. Latitude and
     * longitude are sent as text; for example, 12.5 becomes "12.5". With no session, or no cab,
     * the NullPointerException is caught and logged under location_update, and nothing is sent.
     */
    public synchronized void updateLocation(final double latitude, final double longitude, final float direction) {
        try {
            final Driver model = VeldavelApp.AppState.loginResponse;
            final CabBooking booking = new CabBooking(model.getCab().getId(), String.valueOf(latitude), String.valueOf(longitude), model.getAddress());
            booking.setDirection(direction);
            // Calls through the app-wide service instance rather than this one's api field. A
            // failed response is only logged here; unlike the fetch helpers, it never logs the
            // driver out.
            VeldavelApp.AppState.retrofitService.api.sendLocationUpdate(booking).enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    if (response.isSuccessful()) {
                        // On success the sent booking is logged as JSON.
                        LogEntry.log(1, "location_update", new Gson().toJson(booking));
                    } else {
                        LogEntry.log(0, "location_update", response.message());
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    LogEntry.logException(0, "location_update", new Exception(t));
                }
            });
        } catch (Exception e) {
            LogEntry.logException(0, "location_update", e);
        }
    }

    /**
     * Any HTTP reply counts as onResponse, including error codes, so the code is logged whether or
     * not the server accepted the acknowledgement.
     */
    public void acknowledgeRide(String tripId) {
        api.acknowledgeTrip(tripId).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                LogEntry.log(1, getString(R.string.socket_ack), " " + response.code());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                LogEntry.logException(2, getString(R.string.socket_ack), new Exception(t));
            }
        });
    }

    /**
     * Returns true once the request is queued; the history arrives later through the callback. If
     * building the call throws, for example with a null filter, the method returns false and the
     * callback is never called.
     */
    public boolean fetchRideHistory(final InvoiceCallback callback, ReportFilter filter) {
        try {
            LogEntry.log(1, "from", filter.getFromDate());
            LogEntry.log(1, "to", filter.getToDate());
            LogEntry.log(1, "type", filter.getType());
            api.getRideHistory(filter).enqueue(new Callback<RideHistory>() {
                @Override
                public void onResponse(Call<RideHistory> call, Response<RideHistory> response) {
                    if (response.isSuccessful()) {
                        callback.onInvoiceReceived(response.body());
                    } else {
                        // Every non-2xx status ends the session, not only authorization failures.
                        // The callback then gets null, the same as for a network failure.
                        logoutAndRedirect();
                        callback.onInvoiceReceived(null);
                    }
                }

                @Override
                public void onFailure(Call<RideHistory> call, Throwable t) {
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

    /**
     * Returns true once queued and false if the call could not be built. The result comes through
     * onNotice, null on any failure.
     */
    public boolean fetchUpcomingRides(final NoticeCallback callback, String from, String to, String driverID) {
        try {
            // Asks for a single page: at most 50 rides from page 1, in ascending order. Later
            // pages are never requested.
            api.getScheduledRides(from, to, driverID, "50", "1", "asc").enqueue(new Callback<NearbyDriversResponse>() {
                @Override
                public void onResponse(Call<NearbyDriversResponse> call, Response<NearbyDriversResponse> response) {
                    if (response.isSuccessful()) {
                        callback.onNotice(response.body());
                    } else {
                        logoutAndRedirect();
                        callback.onNotice(null);
                    }
                }

                @Override
                public void onFailure(Call<NearbyDriversResponse> call, Throwable t) {
                    LogEntry.logException(2, "upcoming_rides", new Exception(t));
                    callback.onNotice(null);
                }
            });
        } catch (Exception e) {
            LogEntry.logException(2, "upcoming_rides", e);
            return false;
        }
        return true;
    }

    /**
     * Logs a driver in with form fields. Success or failure is reported through the callback, not
     * the return value, which only says whether the request was queued.
     */
    public boolean login(String username, String password, final VehicleCallback callback) {
        try {
            api.loginDriver(username, password).enqueue(new Callback<Driver>() {
                @Override
                public void onResponse(Call<Driver> call, Response<Driver> response) {
                    if (response.isSuccessful()) {
                        //log firebase login
                        try {
                            // Analytics setup is best effort: its failure is logged and login
                            // continues.
                            LogEntry.getInstance(response.body().getPhone1(), FirebaseAnalytics.getInstance(getApplicationContext()));
                        } catch (Exception e) {
                            Log.e("firebase", " " + e.getLocalizedMessage());
                        }
                        // A successful reply for a driver whose status is false is reported as a
                        // deactivated account, not as a login.
                        if (response.body().getStatus())
                            callback.onVehicleReceived(response.body());
                        else
                            callback.onError(getString(R.string.account_deactivated));
                    } else {
                        try {
                            // Reads the server's message from the error body. For example,
                            // {"message":"Invalid password"} gives onError("Invalid password"). A
                            // body that is missing, is not JSON or lacks message falls back to the
                            // HTTP reason phrase.
                            JsonObject reason = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                            callback.onError(reason.get("message").getAsString());
                        } catch (Exception e) {
                            callback.onError(response.message());
                            LogEntry.logException(2, "login", e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<Driver> call, Throwable t) {
                    LogEntry.log(0, "login", t.getMessage());
                    // Network failures reach the callback as the exception message with a leading
                    // space.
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
     * applyStatus is passed back unchanged, so the callback knows which state was requested.
     */
    public boolean changeWorkStatus(final boolean applyStatus, DriverStatus status, final StatusCallback callback) {
        try {
            api.updateWorkStatus(status).enqueue(new Callback<DriverStatus>() {
                @Override
                public void onResponse(Call<DriverStatus> call, Response<DriverStatus> response) {
                    if (response.isSuccessful()) {
                        callback.onStatus(true, applyStatus, response.body());
                    } else {
                        // The callback runs before the session is torn down, so it still sees the
                        // old session state.
                        callback.onStatus(false, applyStatus, " " + response.message());
                        logoutAndRedirect();
                    }
                }

                @Override
                public void onFailure(Call<DriverStatus> call, Throwable t) {
                    // A network failure is logged and reported but does not log the driver out.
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
        // The token is read now, while the session exists, and sent as an explicit header. With no
        // session the header value is null, and Retrofit omits a null header.
        VeldavelApp.AppState.retrofitService.api.clearFcm(VeldavelApp.AppState.loginResponse != null ? "bearer " + VeldavelApp.AppState.loginResponse.getToken() : null).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                LogEntry.log(Log.VERBOSE, "clear_fcm", "" + response.code());
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                LogEntry.log(Log.VERBOSE, "clear_fcm", "failed-" + t.getLocalizedMessage());
            }
        });
    }

    public void logoutAndRedirect() {
        // The FCM clear request is queued while the session still exists and carries its token,
        // as the stored driver is gone by the time the request is actually sent.
        VeldavelApp.AppState.retrofitService.clearFcmToken();
        // Clears the cached driver's data before dropping the reference, so the in-memory session
        // is gone before the redirect.
        if (VeldavelApp.AppState.loginResponse != null) {
            VeldavelApp.AppState.loginResponse.clearRelatedData();
            VeldavelApp.AppState.loginResponse.clearData();
            VeldavelApp.AppState.loginResponse = null;
        }
        // remove the stored driver
        SQLite.delete().from(Driver.class).execute();
        // Disabling location updates keeps the home screen from sending positions after logout.
        VeldavelApp.AppState.sessionManager = null;
        HomeScreen.locationUpdatesEnabled = false;
        //the session is invalidated, redirect to login screen
        Intent intent = new Intent(RetrofitService.this, LoginActivity.class);
        // Required because the activity is started from a service context, which has no task of
        // its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Retrofit turns each method into an HTTP call on the base URL. Through this client, GET and
     * PUT calls may be sent more than once, while POST calls are sent once except when no token is
     * available.
     */
    public interface DriverApi {
        @FormUrlEncoded
        @POST("driver/login")
        Call<Driver> loginDriver(@Field("userName") String username, @Field("password") String password);

        @FormUrlEncoded
        @POST("driver/password/update")
        Call<JsonObject> updatePassword(@Field("phone") String phone, @Field("otp") String otp, @Field("password") String password);

        @GET("driver/getotp/{phone}")
        Call<JsonObject> getOtp(@Path("phone") String phone);

        @GET("driver/trip/{bookingId}")
        Call<TripResponse> getTrip(@Path("bookingId") String bookingId);

        @POST("driver/booking/getDirection")
        Call<JsonObject> getDirection(@Body JsonObject involvedAddresses);

        @POST("driver/independent/register")
        Call<JsonObject> registerIndependent(@Body JsonObject json);

        /**
         * The caller passes its own Authorization header. When a stored token exists, the
         * interceptor adds a second one.
         */
        @Multipart
        @POST("driver/independent/{type}")
        Call<JsonArray> uploadIndependentDocument(@Header("Authorization") String token, @Path("type") String doctype, @Part MultipartBody.Part file);

        @Multipart
        @POST("driver/avatar")
        Call<JsonObject> uploadAvatar(@Header("Authorization") String token, @Part MultipartBody.Part file);

        @GET("driver/independent/citylist")
        Call<JsonObject> getCityList();

        @PUT("driver")
        Call<JsonObject> updateDriver(@Body DeviceReport deviceInfo);

        @POST("driver/ride/history")
        Call<RideHistory> getRideHistory(@Body ReportFilter filter);

        @PUT("driver/workStatus")
        Call<DriverStatus> updateWorkStatus(@Body DriverStatus json);

        @PUT("driver/updateLocation")
        Call<Object> sendLocationUpdate(@Body CabBooking update);

        @GET("driver/trip/status/{bookingId}")
        Call<Trip> getTripStatus(@Path("bookingId") String bookingId);

        /**
         * Four methods post to the same driver/rideactions endpoint. They differ only in how the
         * reply body is converted.
         */
        @POST("driver/rideactions")
        Call<Placeholder> postRideActionDetails(@Body TripResponse actionRequest);

        @POST("driver/rideactions")
        Call<Object> postRideAction(@Body TripResponse actionRequest);

        @POST("driver/rideactions")
        Call<JsonObject> postRideActionResult(@Body TripResponse actionRequest);

        @GET("driver/trip/ack/{bookingId}")
        Call<Object> acknowledgeTrip(@Path("bookingId") String bookingId);

        @POST("driver/rideactions")
        Call<Object> postRideActionAck(@Body TripResponse actionRequest);

        @POST("driver/errorlog")
        Call<Object> postErrorLog(@Body JsonObject error);

        /**
         * The leading slash makes Retrofit resolve this path from the host root, dropping any path
         * in baseUrl; the same applies to updateChildStatus.
         */
        @GET("/driver/getAllChildStatus")
        Call<OrderInfo> getAllChildStatus(@Query("order_id") String orderId);

        /**
         * As a PUT, this may reach the server more than once when an attempt fails.
         */
        @PUT("/driver/updateChildStatus")
        Call<OrderInfo> updateChildStatus(@Query("order_id") String orderId, @Query("phone") String childPhone, @Query("childName") String childName, @Query("status") String status);

        @GET("vendor/scheduledRides")
        Call<NearbyDriversResponse> getScheduledRides(@Query("startDate") String startDate, @Query("endDate") String endDate, @Query("driverID") String driverID, @Query("limit") String limit, @Query("page") String page, @Query("order") String order);

        @FormUrlEncoded
        @POST("driver/update/fcmtoken")
        Call<Object> updateFcmToken(@Field("token") String fcmToken);

        @GET("driver/prebook/response/{bookingId}/{response}")
        Call<JSONObject> respondPrebook(@Path("bookingId") String bookingId, @Path("response") String response);

        /**
         * Called by clearFcmToken with a header built before logout removes the stored token.
         */
        @GET("driver/fcm/clear")
        Call<Object> clearFcm(@Header("Authorization") String token);

        @GET("driver/activestatus")
        Call<JsonObject> getActiveStatus();

        @POST("driver/logout")
        Call<Object> postLogout(@Body DriverStatus json);

    }
}
