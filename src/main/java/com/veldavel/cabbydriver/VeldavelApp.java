/*
 * Acts as the application object and holds app-wide state in the static AppState fields shared by
 * screens and services. attachBaseContext installs multidex and registers the connectivity
 * receiver. onCreate sets up crash reporting, the DBFlow database, the notification channel,
 * logging and Firebase, then reloads the saved Driver and its current Trip. Services start in a
 * chain: startSessionService binds SessionManager, that connection binds RetrofitService, and once
 * RetrofitService connects the session is resumed. keepDeviceAwake keeps the screen on and
 * replaces the single wake lock.
 */
package com.veldavel.cabbydriver;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatDelegate;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldavel.cabbydriver.callback.IntentCallback;
import com.veldavel.cabbydriver.common.LogEntry;
import com.veldavel.cabbydriver.model.Config;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.Trip;
import com.veldavel.cabbydriver.model.TripDataTable;
import com.veldavel.cabbydriver.services.InternetConnectivityListener;
import com.veldavel.cabbydriver.services.RetrofitService;
import com.veldavel.cabbydriver.session.SessionManager;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import io.fabric.sdk.android.Fabric;

public class VeldavelApp extends Application {



    /**
     * Static holders read and written across the app. LoginActivity fills loginResponse and
     * currentTrip after sign-in, onCreate restores them from the database, and the service
     * connections below fill retrofitService and sessionManager.
     */
    public static class AppState{
        public static boolean isInitialized= false;
        public static Trip currentTrip;
        public static Driver loginResponse;
        public static Config config;

        public static RetrofitService retrofitService;
        public static SessionManager sessionManager;
        public static InternetConnectivityListener connectivityListener;
        public static IntentCallback intentCallback;

    }

    static {
        // Enables vector drawables loaded from resources through AppCompat for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public boolean wakeEnabled = false;

    public static VeldavelApp instance;
    public static AppState app, appState;

    private void createNotificationChannel() {
        // Notification channels exist only from API 26 (Oreo). Older versions skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Cabby";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("Cabby", name, importance);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Multidex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
        instance = this;

        VeldavelApp.AppState.connectivityListener = new InternetConnectivityListener();
        // The connectivity listener is registered for the whole app lifetime, as soon as a base
        // context exists.
        registerReceiver(AppState.connectivityListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * Starts RetrofitService and also binds to it. When the binding connects,
     * RetrofitServiceConnection stores the service in AppState.
     */
    public void bindRetrofitService() {
        ServiceConnection retroConnection = new RetrofitServiceConnection();

        Intent retrofitIntent = new Intent(this, RetrofitService.class);
        startService(retrofitIntent);
        bindService(retrofitIntent, retroConnection, Context.BIND_AUTO_CREATE);

    }


    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());


        // The DBFlow database must be initialised before the Driver and Trip queries below.
        FlowManager.init(new FlowConfig.Builder(this).build());
        createNotificationChannel();
        LogEntry.getInstance("0", FirebaseAnalytics.getInstance(getApplicationContext()));
        try {
            FirebaseApp.initializeApp(this);
        }catch (Exception ex){
            LogEntry.logException(0,"firebase_init",ex);
        }


        try {

            // Only queries the database when no driver is already in memory. The first stored
            // Driver row is used.
            if (AppState.loginResponse == null){
                AppState.loginResponse = SQLite.select()
                        .from(Driver.class).querySingle();
            }
            // The Trip is looked up by the request id that LoginActivity stored in the driver's
            // address field. It is only loaded when that field is set.
            if ((AppState.loginResponse != null && AppState.loginResponse.getAddress() != null)) {
                AppState.currentTrip = SQLite.select()
                        .from(Trip.class)
                        .where(TripDataTable.requestId.eq(AppState.loginResponse.address))
                        .querySingle();
            }


        }catch (Exception ex){LogEntry.logException(0,getString(R.string.log_app_create), ex);}

    }


    /**
     * Starts and binds SessionManager when none is connected yet. If one is already connected, it
     * just asks it to resume the session.
     */
    public void startSessionService(Intent intent) {

        if (AppState.sessionManager == null) {
            ServiceConnection sessionConnection = new SessionServiceConnection();

            Intent iSession = new Intent(this, SessionManager.class);
            iSession.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(iSession);
            bindService(iSession, sessionConnection, Context.BIND_AUTO_CREATE);
        }else{
            //refresh sessionData
                AppState.sessionManager.resumeSession();

        }
    }

    class SessionServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder binder) {

            // Stores the connected session service, then binds RetrofitService. This keeps
            // sessionManager set before the Retrofit connection uses it.
            VeldavelApp.AppState.sessionManager = ((SessionManager.LocalBinder) binder).getService();
            bindRetrofitService();

        }

        public void onServiceDisconnected(ComponentName className) {
        }
    }



    class RetrofitServiceConnection implements ServiceConnection {

        public void onServiceConnected(ComponentName className, IBinder binder) {

            // Publishes the Retrofit service and resumes the session. When reached through the
            // session connection, sessionManager is already assigned.
            VeldavelApp.AppState.retrofitService = ((RetrofitService.LocalBinder) binder).getService();
            VeldavelApp.AppState.sessionManager.resumeSession();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Cleared on disconnect, so callers see null instead of a dead service.
            VeldavelApp.AppState.retrofitService = null;
        }
    }


    /**
     * Keeps the device usable while the app runs. It disables the keyguard, adds window flags that
     * show the window over the lock screen and keep it lit, and holds a full wake lock. Each step
     * has its own try, so a failure in one still lets the others run.
     */
    public void keepDeviceAwake(Window window){
        try {
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock(getString(R.string.app_name));
            keyguardLock.disableKeyguard();
        }catch (Exception ex){LogEntry.logException(0, getString(R.string.wake_error), ex);}
        try {
            window.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }catch (Exception ex){
            LogEntry.logException(2, "wake_device",ex);
        }
        try {
            PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            // A lock held from an earlier call is released first, so at most one lock is held
            // through this field.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }

            wakeLock = powerManager.newWakeLock(
                    PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "all:wakeLock");

            // Acquired with no timeout, so it stays held until released, which happens on the next
            // call to this method.
            wakeLock.acquire();
        }catch (Exception ex){LogEntry.logException(0, getString(R.string.wake_error), ex);}
    }


    /**
     * Static so the next keepDeviceAwake call finds and releases the lock held before.
     */
    public static PowerManager.WakeLock wakeLock;

}
