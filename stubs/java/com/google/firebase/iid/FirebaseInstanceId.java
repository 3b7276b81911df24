// Stand-in for Firebase's FirebaseInstanceId (a cloud service, not served here): a token made once per install and kept in the default app's preferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (app == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return app.getApplicationContext().getSharedPreferences("FirebaseInstanceId", Context.MODE_PRIVATE);
    }

    public synchronized String getToken() {
        String token = preferences().getString("token", null);
        if (token == null) {
            // This is a random UUID made on the device; the real getToken may return null until a
            // server-issued token arrives.
            token = UUID.randomUUID().toString();
            preferences().edit().putString("token", token).apply();
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        preferences().edit().remove("token").apply();
    }
}
