// Stand-in for the Dynamic Links data class of Play services (a cloud link service, not served here): a pending link's extension data and click time.
package com.google.android.gms.internal;

import android.os.Bundle;

public class DynamicLinkData {

    private final Bundle extensionBundle;
    private long clickTimestamp;

    public DynamicLinkData(Bundle extensionBundle, long clickTimestamp) {
        this.extensionBundle = extensionBundle;
        this.clickTimestamp = clickTimestamp;
    }

    public long getClickTimestamp() {
        return clickTimestamp;
    }

    public void setClickTimestamp(long clickTimestamp) {
        this.clickTimestamp = clickTimestamp;
    }

    public Bundle getExtensionBundle() {
        return extensionBundle;
    }
}
