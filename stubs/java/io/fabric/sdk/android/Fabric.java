// Stand-in for Fabric (a cloud service SDK, not served here): with() keeps the kits once and sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric singleton;
    private final Kit[] kits;

    private Fabric(Kit[] kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            // Kits are only stored; real Fabric initializes them.
            singleton = new Fabric(kits);
        }
        return singleton;
    }
}
