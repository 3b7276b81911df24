/*
 * Robolectric tests drive the reset screen against Host's test server. setUp starts Host and
 * launches the login screen; openReset types a phone and clicks forgot password, and fill types
 * every field and presses update. Server replies are asynchronous, so each test waits with
 * Host.waitFor for a toast, or for shows() to find the message in the latest dialog. Server data
 * is read and changed inside synchronized (Host.server), and the changed password is restored in
 * finally so later tests can still log in with Host.PASSWORD.
 */
package com.veldavel.cabbydriver;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.veldavel.cabbydriver.Host.serverDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Resetting the password from the login screen's "forgot password"; each field's error; the server's errors. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private Activity login;

    @Before
    public void setUp() throws Exception {
        Host.start();
        login = Host.launch();
    }

    /** Opens the reset screen from the login screen with the phone typed there. */
    private Activity openReset(String phone) throws Exception {
        ((EditText) login.findViewById(R.id.phone)).setText(phone);
        login.findViewById(R.id.forgotPassword).performClick();
        // Host.nextActivity returns the screen that the click started.
        Activity reset = Host.nextActivity();
        assertTrue(reset instanceof ChangePasswordActivity);
        return reset;
    }

    /**
     * Phone, password and confirm are overwritten on every call; a null otp keeps whatever the
     * field already holds.
     */
    private static void fill(Activity a, String phone, String otp, String password, String confirm) {
        ((EditText) a.findViewById(R.id.phone)).setText(phone);
        if (otp != null) ((EditText) a.findViewById(R.id.otp)).setText(otp);   // null: left as it is
        ((EditText) a.findViewById(R.id.password)).setText(password);
        ((EditText) a.findViewById(R.id.confirm_password)).setText(confirm);
        // The errors checked after this click are set synchronously, by validation, before any
        // request is made.
        a.findViewById(R.id.update_password).performClick();
    }

    private static CharSequence error(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    @Test
    public void otpThenNewPasswordUpdatesItOnTheServer() throws Exception {
        Activity reset = openReset(Host.PHONE);
        assertEquals(Host.PHONE, ((EditText) reset.findViewById(R.id.phone)).getText().toString());
        reset.findViewById(R.id.getotp).performClick();
        // The otp_sent toast means the server accepted the request, so an OTP now exists for the
        // phone.
        assertTrue(Host.waitFor(() -> reset.getString(R.string.otp_sent).equals(ShadowToast.getTextOfLatestToast())));
        // Reads the OTP that the server issued for this phone, so the test can type the same code.
        String otp = Host.server.otp(Host.PHONE);
        assertNotNull(otp);
        try {
            fill(reset, Host.PHONE, otp, "newSecret7", "newSecret7");
            assertTrue(Host.waitFor(() -> shows(reset.getString(R.string.password_updated))));
            synchronized (Host.server) {
                assertEquals("newSecret7", serverDriver().get("password").getAsString());
            }
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
            // The result of waitFor is ignored here; the next line makes the assertion.
            Host.waitFor(reset::isFinishing);
            assertTrue(reset.isFinishing());
        } finally {
            synchronized (Host.server) {
                // Restores the seed password even when an assertion above fails.
                serverDriver().addProperty("password", Host.PASSWORD);
            }
        }
    }

    @Test
    public void eachFieldsErrorAndTheServersErrorsAreShown() throws Exception {
        Activity reset = openReset("");
        EditText phone = reset.findViewById(R.id.phone);
        assertEquals("", phone.getText().toString());
        // The OTP field is still empty, so its error is the one checked.
        fill(reset, Host.PHONE, null, "pw", "pw");      // the OTP field never typed in
        assertEquals(reset.getString(R.string.empty_field), error(reset, R.id.otp_input_layout).toString());

        // Five digits are rejected on the screen with the phone error.
        phone.setText("12345");
        reset.findViewById(R.id.getotp).performClick();
        assertEquals("Enter a valid phone number", error(reset, R.id.phone_input_layout).toString());
        phone.setText("1234567890");
        reset.findViewById(R.id.getotp).performClick();
        // Ten digits pass the screen's check, but the server knows no such driver; the dialog
        // shows otp_failed, " : " and the server's quoted message.
        assertTrue(Host.waitFor(() -> shows(reset.getString(R.string.otp_failed) + " : \"No driver is registered with this phone number\"")));
        // Closed so that the later shows() check reads a new dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // Nine digits give invalid_phone on the update path.
        fill(reset, "987654321", "1234", "pw", "pw");
        assertEquals(reset.getString(R.string.invalid_phone), error(reset, R.id.phone_input_layout).toString());
        fill(reset, Host.PHONE, "1234", "", "");
        assertEquals(reset.getString(R.string.error_invalid_password), error(reset, R.id.password_input_layout).toString());
        fill(reset, Host.PHONE, "1234", "pw", "other");
        assertEquals(reset.getString(R.string.password_mismatch), error(reset, R.id.confim_password_input_layout).toString());

        // The server rejects OTP 1234 for this phone with its own message.
        fill(reset, "1234567890", "1234", "pw", "pw");
        assertTrue(Host.waitFor(() -> shows(reset.getString(R.string.password_update_failed) + " : \"Invalid or expired OTP\"")));
    }

    @Test
    public void aRecreatedScreenShowsItsOwnProgress() throws Exception {
        // Built directly with a phone extra, bypassing the login screen.
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("phone", Host.PHONE)).setup();
        screen.get().findViewById(R.id.getotp).performClick();
        assertTrue(Host.waitFor(() -> screen.get().getString(R.string.otp_sent).equals(ShadowToast.getTextOfLatestToast())));
        screen.recreate();   // e.g. the screen turned
        screen.get().findViewById(R.id.getotp).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog belongs to the recreated instance, not to the one destroyed by
        // recreate().
        assertSame(screen.get(), ((ContextWrapper) progress.getContext()).getBaseContext());
        Host.settle();
    }

    private static boolean shows(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns false when there is no dialog or it is hidden, so waitFor keeps polling.
        if (dialog == null || !dialog.isShowing()) return false;
        View view = dialog.findViewById(android.R.id.message);
        return view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(message);
    }
}
