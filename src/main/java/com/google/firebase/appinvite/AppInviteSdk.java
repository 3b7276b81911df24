/*
 * Wraps a single name, passed straight to the NamedBase constructor, and is marked KeepForSdk.
 */
package com.google.firebase.appinvite;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.firebase.NamedBase;

@KeepForSdk
public class AppInviteSdk extends NamedBase {
    public AppInviteSdk(String name) {
        super(name);
    }
}
