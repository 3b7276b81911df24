/*
 * Entry point for dynamic links: implementations create links and resolve pending links from an
 * intent or a URI as Tasks. The static getInstance hands out a shared DynamicLinksImpl built on
 * the default app's application context.
 */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.internal.DynamicLinksImpl;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

public abstract class DynamicLinks {
    // Held weakly; a new instance is created once the previous one has been collected.
    private static WeakReference<DynamicLinks> instanceRef = null;

    public abstract DynamicLinkComponents.DynamicLinkBuilder createDynamicLink();

    public abstract Task<PendingDynamicLink> getDynamicLink(Intent intent);

    public abstract Task<PendingDynamicLink> getDynamicLink(Uri uri);

    /**
     * Synchronized so two threads can't both find a cleared reference and build separate
     * instances; callers must hold the result to keep getting the same one.
     */
    public static synchronized DynamicLinks getInstance() {
        DynamicLinks dynamicLinks = instanceRef == null ? null : instanceRef.get();
        if (dynamicLinks == null) {
            // If FirebaseApp.getInstance() returns null, this throws a NullPointerException.
            dynamicLinks = new DynamicLinksImpl(FirebaseApp.getInstance().getApplicationContext());
            instanceRef = new WeakReference<>(dynamicLinks);
        }
        return dynamicLinks;
    }
}
