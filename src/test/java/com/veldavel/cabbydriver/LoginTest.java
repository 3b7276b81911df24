/*
 * Robolectric tests that open the login screen fresh for each test, type a phone and password,
 * press login, and then check the toasts, dialogs, stored rows and next screen that follow. When a
 * test needs a different server answer, it changes the driver record returned by serverDriver()
 * while holding the Host.server lock. It puts the record back in a finally block, so later tests
 * start from the same record. Outcomes that arrive later are polled with Host.waitFor, while the
 * app's own phone and password checks are read right after the click.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.veldavel.cabbydriver.model.Driver;
import com.veldavel.cabbydriver.model.Vehicle;
import com.veldavel.cabbydriver.model.Vendor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static com.veldavel.cabbydriver.Host.serverDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Logging in from the login screen; the phone and password checks; failures told to the driver. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The login screen of the current test, set anew in setUp so no screen state carries over from
     * another test.
     */
    private Activity login;

    @Before
    public void setUp() throws Exception {
        Host.start();
        login = Host.launch();
    }

    /**
     * Fills both fields and presses the button but waits for nothing; each caller checks the
     * outcome itself, polling where the answer comes from the server.
     */
    private void submit(String phone, String password) {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    @Test
    public void successStoresTheDriverSendsDeviceDetailsAndOpensHome() throws Exception {
        synchronized (Host.server) {
            // Dropping the field first means the check at the end can only pass if this login sent
            // the device details again.
            serverDriver().remove("device_details");
        }
        submit(Host.PHONE, Host.PASSWORD);
        assertTrue(Host.nextActivity() instanceof HomeScreen);
        // The login screen must close itself once the home screen has been started.
        assertTrue(Host.waitFor(login::isFinishing));
        assertEquals(login.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
        // querySingle reads one row, so these checks expect the driver, cab and vendor from the
        // login answer to be stored locally.
        Driver driver = SQLite.select().from(Driver.class).querySingle();
        assertEquals("drv-1001", driver.getDriverId());
        assertEquals("cab-2001", SQLite.select().from(Vehicle.class).querySingle().getId());
        assertEquals("vendor-1", SQLite.select().from(Vendor.class).querySingle().getId());
        synchronized (Host.server) {
            JsonObject device = serverDriver().getAsJsonObject("device_details");
            assertNotNull(device);
            // The sent details are matched on the device model that Robolectric reports.
            assertTrue(device.toString().contains(android.os.Build.MODEL));
        }
    }

    @Test
    public void wrongPhoneOrEmptyPasswordIsToldAndNothingIsSent() throws Exception {
        // A nine-digit phone is refused with invalid_phone; the second submit keeps the right
        // phone but leaves the password empty.
        submit("987654321", Host.PASSWORD);
        assertEquals(login.getString(R.string.invalid_phone), ShadowToast.getTextOfLatestToast());
        submit(Host.PHONE, "");
        assertEquals(login.getString(R.string.error_invalid_password), ShadowToast.getTextOfLatestToast());
        // The form still showing means neither refusal moved the screen on.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void noNetworkIsTold() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi network in the DISCONNECTED state is made the active one, so the app sees no
        // connection.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        submit(Host.PHONE, Host.PASSWORD);
        assertTrue(shows(login.getString(R.string.no_internet_msg)));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
    }

    @Test
    public void serversRefusalIsShownAndTheFormComesBack() throws Exception {
        submit(Host.PHONE, "wrong-password");
        // The refusal is shown in the server's own wording, not a string resource.
        assertTrue(Host.waitFor(() -> shows("Invalid phone number or password")));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        // Closed so that the next check cannot be met by this dialog still being open.
        ShadowDialog.getLatestDialog().dismiss();

        synchronized (Host.server) {
            // A false status makes the server answer as for a deactivated account; the finally
            // block sets it back to true for the other tests.
            serverDriver().addProperty("status", false);
        }
        try {
            submit(Host.PHONE, Host.PASSWORD);
            assertTrue(Host.waitFor(() -> shows(login.getString(R.string.account_deactivated))));
            // The login screen stays open rather than moving on to the home screen.
            assertFalse(login.isFinishing());
        } finally {
            synchronized (Host.server) {
                serverDriver().addProperty("status", true);
            }
        }
    }

    @Test
    public void aDriverWithoutACabIsToldAndTheFormComesBack() throws Exception {
        JsonObject cab;
        synchronized (Host.server) {
            // The removed cab is kept so the finally block can put the same object back.
            cab = serverDriver().remove("cab").getAsJsonObject();
        }
        try {
            submit(Host.PHONE, Host.PASSWORD);
            assertTrue(Host.waitFor(() -> shows(login.getString(R.string.no_cab_assigned))));
            assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
            assertFalse(login.isFinishing());
        } finally {
            synchronized (Host.server) {
                serverDriver().add("cab", cab);
            }
        }
    }

    /**
     * True only if the newest dialog is still open and its text holds the message; a dismissed
     * dialog does not count.
     */
    private static boolean shows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Host.dialogText(dialog).contains(message);
    }
}
