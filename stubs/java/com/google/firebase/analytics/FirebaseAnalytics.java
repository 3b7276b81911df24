// Stand-in for Firebase Analytics (a cloud service, not served here): one instance, which the app only keeps.
package com.google.firebase.analytics;

import android.content.Context;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        // The context goes unused here, unlike in the real SDK.
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }
}
