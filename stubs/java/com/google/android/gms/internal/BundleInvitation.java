// Stand-in for the App Invite invitation class of Play services (a cloud invite service, not served here): an invitation read from a link's extension bundle.
package com.google.android.gms.internal;

import android.os.Bundle;

import com.google.firebase.appinvite.Invitation;

public class BundleInvitation extends Invitation {

    private final Bundle bundle;

    public BundleInvitation(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public String getInvitationId() {
        return bundle.getString("com.google.firebase.appinvite.fdl.extension.InvitationId");
    }
}
