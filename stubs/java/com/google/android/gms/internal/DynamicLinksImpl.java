// Stand-in for the Dynamic Links client of Play services (a cloud link service, not served here): a link's query parameters become its extension data.
package com.google.android.gms.internal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.dynamiclinks.DynamicLinkComponents;
import com.google.firebase.dynamiclinks.DynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLink;

public class DynamicLinksImpl extends DynamicLinks {

    public DynamicLinksImpl(Context context) {
    }

    @Override
    public DynamicLinkComponents.DynamicLinkBuilder createDynamicLink() {
        return new DynamicLinkComponents.DynamicLinkBuilder(this);
    }

    /** The link in the intent's data, or a null result when there is none. */
    @Override
    public Task<PendingDynamicLink> getDynamicLink(Intent intent) {
        return getDynamicLink(intent == null ? null : intent.getData());
    }

    /** The link's query parameters are its extension data; its click time is now. */
    @Override
    public Task<PendingDynamicLink> getDynamicLink(Uri uri) {
        if (uri == null) {
            return Tasks.forResult(null);
        }
        Bundle extensions = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            extensions.putString(name, uri.getQueryParameter(name));
        }
        // The click time is always 0 and the link is never resolved, unlike Firebase, which
        // resolves the link through its service.
        return Tasks.forResult(new PendingDynamicLink(new DynamicLinkData(extensions, 0)));
    }
}
