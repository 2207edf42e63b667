/*
 * Fills the registration form from parallel arrays of view ids and values, taps save, and checks
 * the toast, the test server's stored user, the session in prefs and the next activity started.
 * The validation test relies on the form rejecting fields strictly in order, with one toast per
 * tap.
 */
package com.app.umx;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestBase {

    /**
     * FIELDS and VALUES line up index by index in form order. Index 4 is the email, which fill
     * replaces with its argument.
     */
    private static final int[] FIELDS = {R.id.et_full_name, R.id.et_password, R.id.et_company_name,
            R.id.et_phone_number, R.id.et_email, R.id.et_address, R.id.et_country, R.id.et_city,
            R.id.et_state, R.id.et_zip_code};
    private static final String[] VALUES = {"New User", "secret1", "Inks Co", "5550199", "new@example.com",
            "2 Road", "Landia", "Town", "Region", "99999"};

    private RegisterActivity fill(String email) {
        RegisterActivity register = start(RegisterActivity.class);
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) register.findViewById(FIELDS[i])).setText(i == 4 ? email : VALUES[i]);
        }
        register.findViewById(R.id.btn_save).performClick();
        return register;
    }

    private String started(RegisterActivity register) {
        return shadowOf(register).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void registersStoresSessionAndOpensMain() throws Exception {
        RegisterActivity register = fill("new@example.com");
        assertEquals("Registration successful", toast());
        JSONObject user = server.user("new@example.com");
        assertEquals("secret1", user.getString("password"));
        assertEquals("Town", user.getString("city"));
        assertFalse(prefs().getToken().isEmpty());
        assertEquals("New User", prefs().getFullName());
        assertEquals(MainActivity.class.getName(), started(register));
    }

    @Test
    public void checksFieldsInFormOrderOneToastAtATime() {
        // The leading space in " your address" is matched exactly, so that toast has two spaces
        // after "enter".
        String[] messages = {"full name", "password", "company name", "phone number", "email address",
                " your address", "your country", "your city", "your state", "your zip code"};
        RegisterActivity register = start(RegisterActivity.class);
        for (int i = 0; i < FIELDS.length; i++) {
            // Each tap must add exactly one toast naming the first empty field. Filling that field
            // moves the next tap on, and the loop ends with every field filled but not submitted.
            register.findViewById(R.id.btn_save).performClick();
            assertEquals(i + 1, ShadowToast.shownToastCount());
            assertEquals("Please enter " + messages[i], ShadowToast.getTextOfLatestToast());
            ((EditText) register.findViewById(FIELDS[i])).setText(VALUES[i]);
        }
    }

    @Test
    public void takenEmailIsRefused() {
        // EMAIL already exists on the test server, so registration must fail without storing a
        // token or leaving the screen.
        RegisterActivity register = fill(EMAIL);
        assertEquals("This email is already registered", toast());
        assertTrue(prefs().getToken().isEmpty());
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void backAndSignInReopenLogin() {
        // Both the back image and the sign-in link must start LoginActivity and finish this
        // screen.
        for (int link : new int[]{R.id.img_back, R.id.cl_signIn}) {
            RegisterActivity register = start(RegisterActivity.class);
            register.findViewById(link).performClick();
            assertEquals(LoginActivity.class.getName(), started(register));
            assertTrue(register.isFinishing());
        }
    }
}
