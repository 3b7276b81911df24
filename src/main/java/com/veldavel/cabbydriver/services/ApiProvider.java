package com.veldavel.cabbydriver.services;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Requests made before RetrofitService is bound, such as the version check at start. It builds
 * its own Retrofit on RetrofitService.baseUrl.
 */
public class ApiProvider {

    /**
     * Runs the Retrofit callbacks on the main thread, as Retrofit does on a device, so they may
     * touch views.
     */
    public static final Executor mainThread = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    public static ApiService getApiService() {
        return new Retrofit.Builder()
                .baseUrl(RetrofitService.baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainThread)
                .build()
                .create(ApiService.class);
    }

    public interface ApiService {
        /**
         * The body holds the latest version number under the name R.string.param_version.
         */
        @GET("appversion")
        Call<JsonObject> getAppVersion();
    }
}
