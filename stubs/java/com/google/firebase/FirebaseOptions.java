// Stand-in for Firebase's FirebaseOptions (a cloud service, not served here): the options of the default app.
package com.google.firebase;

public final class FirebaseOptions {

    private final String apiKey;

    FirebaseOptions(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getApiKey() {
        return apiKey;
    }
}
