// Stand-in for Firebase Crash Reporting (a cloud service, not served here): its logcat call writes to android.util.Log.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {

    public static void logcat(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
