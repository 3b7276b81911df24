/*
 * Wraps dynamic link data, stamping a missing click time with the current clock time at
 * construction, and exposes the data's extension bundle, or an empty bundle when no data was
 * given.
 */
package com.google.firebase.dynamiclinks;

import android.os.Bundle;

import com.google.android.gms.common.util.DefaultClock;
import com.google.android.gms.internal.DynamicLinkData;

public class PendingDynamicLink {
    private final DynamicLinkData pendingData;

    public PendingDynamicLink(DynamicLinkData pendingData) {
        if (pendingData == null) {
            this.pendingData = null;
            return;
        }
        // Zero counts as unset, and the passed object itself is changed.
        if (pendingData.getClickTimestamp() == 0) {
            pendingData.setClickTimestamp(DefaultClock.getInstance().currentTimeMillis());
        }
        this.pendingData = pendingData;
    }

    public final Bundle getBundle() {
        return this.pendingData == null ? new Bundle() : this.pendingData.getExtensionBundle();
    }
}
