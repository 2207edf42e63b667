/*
 * Robolectric tests of the forgot-password screen. submit starts the activity, enters an email and
 * taps submit; the tests then read the toast, the next started activity and whether the screen
 * finishes.
 */
package com.app.umx.password;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.app.umx.AppTestBase;
import com.app.umx.LoginActivity;
import com.app.umx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordActivityTest extends AppTestBase {

    private ForgotPasswordActivity submit(String email) {
        ForgotPasswordActivity reset = start(ForgotPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.et_email)).setText(email);
        reset.findViewById(R.id.btn_submit).performClick();
        return reset;
    }

    @Test
    public void knownEmailShowsMessageAndReturnsToLogin() {
        ForgotPasswordActivity reset = submit(EMAIL);
        assertEquals("A password reset link has been sent to " + EMAIL, toast());
        // A known email returns the user to LoginActivity and closes this screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertTrue(reset.isFinishing());
    }

    @Test
    public void emptyAndUnknownEmail() {
        submit("");
        assertEquals("Please enter email address", toast());
        assertNull(ShadowDialog.getLatestDialog()); // no progress HUD: nothing was sent

        // Resetting here means the next toast() is the unknown-email message.
        ShadowToast.reset();
        ForgotPasswordActivity reset = submit("nobody@example.com");
        assertEquals("No account found with this email address", toast());
        // An unknown email keeps the screen open.
        assertFalse(reset.isFinishing());
    }
}
