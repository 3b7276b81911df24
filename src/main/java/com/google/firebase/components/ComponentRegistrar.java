/*
 * Keeps one process-wide registrar in an AtomicReference: initialize installs one only while none
 * is set, and get returns it, or null before any initialize. The register and getComponents
 * methods do no work; getComponents always returns an empty set.
 */
package com.google.firebase.components;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class ComponentRegistrar {
    private static final AtomicReference<ComponentRegistrar> instance = new AtomicReference<>();

    private ComponentRegistrar(Context context) {
    }

    public static void register(FirebaseApp firebaseApp) {
    }

    public static ComponentRegistrar get() {
        return instance.get();
    }

    public static ComponentRegistrar initialize(Context context) {
        // compareAndSet keeps the first registrar; later calls build a new one that is dropped,
        // and all callers get the first.
        instance.compareAndSet(null, new ComponentRegistrar(context));
        return instance.get();
    }

    public static Set<String> getComponents() {
        return Collections.emptySet();
    }
}
