// Stand-in for Firebase's FirebaseApp (a cloud service, not served here): keeps the default app with its context and options.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;
    private final Context applicationContext;
    private final FirebaseOptions options;

    private FirebaseApp(Context applicationContext, FirebaseOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    /** Makes the default app once per application; the API key comes from the string resource google_api_key, if any. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context app = context.getApplicationContext();
        if (defaultApp == null || defaultApp.applicationContext != app) {
            int id = app.getResources().getIdentifier("google_api_key", "string", app.getPackageName());
            defaultApp = new FirebaseApp(app, new FirebaseOptions(id == 0 ? null : app.getString(id)));
        }
        return defaultApp;
    }

    /** The default app, or null before initializeApp. */
    public static synchronized FirebaseApp getInstance() {
        // The real FirebaseApp throws IllegalStateException here when there is no default app,
        // rather than returning null.
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
