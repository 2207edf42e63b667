/*
 * Robolectric tests of the change-password screen, the fourth bottom-navigation item. open logs
 * in, starts MainActivity, waits for the home content and navigates. submit fills the three
 * fields, taps the button and returns the toast. The tests cover field checks, the show-password
 * toggles, the stored password and the back and logout icons.
 */
package com.app.umx.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.umx.AppTestBase;
import com.app.umx.MainActivity;
import com.app.umx.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordFragmentTest extends AppTestBase {
    /**
     * Set by open, so open must run before field or submit.
     */
    private MainActivity main;

    private MainActivity open() {
        login();
        main = start(MainActivity.class);
        // Navigation waits until the home content is visible.
        waitUntil(() -> main.findViewById(R.id.nestedscrollview).getVisibility() == View.VISIBLE);
        ((ViewGroup) main.findViewById(R.id.meow_navigation)).getChildAt(3).performClick();
        // The fragment's view appears later, so the test waits for the old-password field.
        waitUntil(() -> main.findViewById(R.id.et_old_password) != null);
        return main;
    }

    private EditText field(int id) {
        return main.findViewById(id);
    }

    /** Types the three values, taps the button and returns the toast. */
    private String submit(String old, String next, String confirm) {
        // Clears earlier toasts, so toast() reports only this submit's message.
        ShadowToast.reset();
        field(R.id.et_old_password).setText(old);
        field(R.id.et_new_password).setText(next);
        field(R.id.et_confirm_password).setText(confirm);
        main.findViewById(R.id.btn_edit_password).performClick();
        return toast();
    }

    @Test
    public void checksFieldsChangesPasswordAndClears() {
        open();
        // An empty old password is reported first, ahead of the other fields.
        assertEquals("Please enter old password", submit("", "a", "b"));
        // A new password of only a space counts as empty.
        assertEquals("Please enter new password", submit(PASSWORD, " ", ""));

        // Each eye icon switches its own field to visible text.
        for (int eye : new int[]{R.id.cl_eye1, R.id.cl_eye2, R.id.cl_eye3}) {
            main.findViewById(eye).performClick();
        }
        for (int id : new int[]{R.id.et_old_password, R.id.et_new_password, R.id.et_confirm_password}) {
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field(id).getInputType());
        }
        // Tapping the second eye again hides only the new-password field.
        main.findViewById(R.id.cl_eye2).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(R.id.et_new_password).getInputType());

        assertEquals("Password changed successfully", submit(PASSWORD, "fresh5678", "fresh5678"));
        // After a successful change, all three fields are cleared.
        assertEquals("", field(R.id.et_old_password).getText().toString() + field(R.id.et_new_password).getText() + field(R.id.et_confirm_password).getText());
        server.login(EMAIL, "fresh5678");
        // The backend now accepts the new password and rejects the old one.
        assertThrows(IllegalArgumentException.class, () -> server.login(EMAIL, PASSWORD));
    }

    @Test
    public void showsRefusalsAndKeepsPassword() throws Exception {
        open();
        assertEquals("Current password is incorrect", submit("wrong", "fresh5678", "fresh5678"));
        assertEquals("New password and confirm password do not match", submit(PASSWORD, "fresh5678", "other5678"));
        // Neither refusal changed the stored password.
        assertEquals(PASSWORD, server.user(EMAIL).getString("password"));
    }

    @Test
    public void backIconGoesBack() {
        open().findViewById(R.id.img_back).performClick();
        // The back icon finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutIconAsksFirst() {
        open();
        assertLogoutAsksFirst(main);
    }
}
