/*
 * Tests LoginActivity against the test server: a good login, empty fields, a wrong password, the
 * password eye and two links. submit starts a fresh screen, fills both fields and taps login.
 * started reads the class of the activity it opened next. A success must store the token type,
 * token and full name in Prefs, open MainActivity and finish login. A wrong password only shows
 * the server's message.
 */
package com.app.umx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.widget.EditText;

import com.app.umx.password.ForgotPasswordActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity submit(String email, String password) {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private String started(LoginActivity login) {
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void logsInStoresSessionAndOpensMain() {
        LoginActivity login = submit(EMAIL, PASSWORD);
        assertEquals("Welcome, Demo User", toast());
        assertFalse(prefs().getToken().isEmpty());
        assertEquals("Bearer", prefs().getTokenType());
        assertEquals("Demo User", prefs().getFullName());
        assertEquals(MainActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyFieldsToastWithoutRequest() {
        // Two toasts appear, so login checks both fields instead of stopping at the first empty
        // one.
        submit("", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Please enter email address"));
        assertTrue(ShadowToast.showedToast("Please enter password"));
        assertNull(ShadowDialog.getLatestDialog()); // no progress HUD: nothing was sent
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = submit(EMAIL, "wrong");
        assertEquals("Invalid email or password", toast());
        assertTrue(prefs().getToken().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void eyeTogglesPasswordAndLinksOpenScreens() {
        LoginActivity login = start(LoginActivity.class);
        EditText password = login.findViewById(R.id.et_password);
        login.findViewById(R.id.cl_eye).performClick();
        // Masking with TYPE_MASK_VARIATION drops the class bits, so only the visible or hidden
        // variation is compared.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);
        login.findViewById(R.id.cl_eye).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType() & InputType.TYPE_MASK_VARIATION);

        login.findViewById(R.id.cl_signup).performClick();
        assertEquals(RegisterActivity.class.getName(), started(login));
        // Forgot password runs on a fresh screen. Unlike sign-up, it must also finish login, since
        // ForgotPasswordActivity reopens login itself.
        login = start(LoginActivity.class);
        login.findViewById(R.id.tv_forgot_password).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
    }
}
