/*
 * Prepares the request bundle for a dynamic link. The builder stores the default app's API key
 * under apiKey when a default app exists, and nests a parameters bundle inside the request under
 * the key parameters.
 */
package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.android.gms.internal.DynamicLinksImpl;
import com.google.firebase.FirebaseApp;

public final class DynamicLinkComponents {

    public static final class DynamicLinkBuilder {
        private final DynamicLinksImpl client;
        private final Bundle parameters;
        private final Bundle requestBundle;

        public DynamicLinkBuilder(DynamicLinksImpl client) {
            this.client = client;
            this.requestBundle = new Bundle();
            // Without a default FirebaseApp the request simply has no apiKey entry.
            if (FirebaseApp.getInstance() != null) {
                this.requestBundle.putString("apiKey", FirebaseApp.getInstance().getOptions().getApiKey());
            }
            this.parameters = new Bundle();
            this.requestBundle.putBundle("parameters", this.parameters);
        }
    }
}
