/*
 * Turns a pending dynamic link into an invitation: the link's extension bundle becomes a
 * BundleInvitation only when it holds an invitation id string, and the method otherwise returns
 * null.
 */
package com.google.firebase.appinvite;

import android.os.Bundle;

import com.google.android.gms.internal.BundleInvitation;
import com.google.firebase.dynamiclinks.PendingDynamicLink;

public abstract class Invitation {
    public abstract String getInvitationId();

    public static Invitation getInvitation(PendingDynamicLink pendingDynamicLink) {
        Bundle bundle = pendingDynamicLink.getBundle();
        // A missing bundle and a bundle without the id string both end here.
        if (bundle == null || bundle.getString("com.google.firebase.appinvite.fdl.extension.InvitationId", null) == null) {
            return null;
        }
        return new BundleInvitation(bundle);
    }
}
