/*
 * Checks the dynamic link, invitation and component registrar calls against Robolectric's
 * application, with no screens involved. Each call returns its result at once, so getResult is
 * read without waiting.
 */
package com.veldavel.cabbydriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.internal.DynamicLinkData;
import com.google.firebase.appinvite.Invitation;
import com.google.firebase.dynamiclinks.DynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLink;
import com.google.firebase.components.ComponentRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

/** The project's dynamic link, invitation and component registrar calls. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseLinksTest {
    /**
     * The query parameter name under which an opened link carries its invitation id.
     */
    private static final String INVITATION = "com.google.firebase.appinvite.fdl.extension.InvitationId";

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    /** The invitation id of an opened link, none without one; one links instance, one registrar. */
    @Test
    public void openedLinkGivesItsInvitation() {
        DynamicLinks links = DynamicLinks.getInstance();
        assertSame(links, DynamicLinks.getInstance());
        assertNotNull(links.createDynamicLink());
        Intent opened = new Intent(Intent.ACTION_VIEW, Uri.parse("https://veldavel.page.link/invite?" + INVITATION + "=inv-42"));
        // The id is taken from the link's query, e.g. "inv-42".
        assertEquals("inv-42", Invitation.getInvitation(links.getDynamicLink(opened).getResult()).getInvitationId());
        // A link without the parameter gives no invitation.
        assertNull(Invitation.getInvitation(links.getDynamicLink(Uri.parse("https://veldavel.page.link/ride")).getResult()));

        ComponentRegistrar registrar = ComponentRegistrar.initialize(RuntimeEnvironment.getApplication());
        // A second initialize returns the first registrar, and get() returns that same registrar.
        assertSame(registrar, ComponentRegistrar.initialize(RuntimeEnvironment.getApplication()));
        assertSame(registrar, ComponentRegistrar.get());

        // a pending link stamps an unstamped click with the clock, keeps a stamped one, has an empty bundle without data
        DynamicLinkData unstamped = new DynamicLinkData(new Bundle(), 0);
        new PendingDynamicLink(unstamped);
        // A click timestamp of 0 counts as unstamped and is replaced.
        assertNotEquals(0, unstamped.getClickTimestamp());
        DynamicLinkData stamped = new DynamicLinkData(new Bundle(), 1234);
        new PendingDynamicLink(stamped);
        assertEquals(1234, stamped.getClickTimestamp());
        // Null link data still gives a PendingDynamicLink, with an empty bundle.
        PendingDynamicLink empty = new PendingDynamicLink(null);
        assertTrue(empty.getBundle().isEmpty());
        assertNull(Invitation.getInvitation(empty));
    }
}
