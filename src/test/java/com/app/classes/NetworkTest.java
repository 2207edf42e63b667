/*
 * Runs Network against the server that AppTestBase starts. It covers a token the server rejects, a
 * protected call after the session expires, and two requests in flight at once. Both session tests
 * use assertSessionEnded, since an HTTP 401 and an RC300 status must end in the same state. Volley
 * replies arrive from background threads, so each check waits through waitUntil instead of
 * asserting at once.
 */
package com.app.classes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.app.umx.AppTestBase;
import com.app.umx.LoginActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class NetworkTest extends AppTestBase {

    /** A screen's protected call ends the session: toast, Prefs cleared, login opened, screen finished. */
    private void assertSessionEnded(Activity screen) {
        // Waits for finishing first, since the toast, the cleared token and the started login all
        // come from the reply handler.
        waitUntil(screen::isFinishing);
        assertEquals("Session expired, Please login again...", toast());
        assertTrue(prefs().getToken().isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownTokenGets401AndEndsSession() {
        // The server never issued this token, so it answers 401.
        prefs().setToken("Bearer", "unknown");
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new Network(screen).executeObjectPost(Network.U_SAVE_FCM, Map.of("fcm_id", "f1", "device_type", "0"), new VResponse() {
            @Override
            public void output(String response) {
            }
        }, true);
        assertSessionEnded(screen);
    }

    @Test
    public void overlappingCallsEachDismissTheirHud() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Network network = new Network(screen);
        // A one-element array, so the anonymous callbacks can increment a shared count.
        int[] answers = new int[1];
        for (int i = 0; i < 2; i++) {
            network.executeGet(Network.U_GET_DATA, new VResponse() {
                @Override
                public void output(String response) {
                    answers[0]++;
                }
            }, true);
        }
        // Each call shows its own progress dialog. The loop below checks that both are closed, not
        // just the latest one.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        waitUntil(() -> answers[0] == 2);
        for (Dialog hud : ShadowDialog.getShownDialogs()) {
            assertFalse(hud.isShowing());
        }
    }

    @Test
    public void expiredTokenGetsRC300AndEndsSession() {
        // The stored token is still present on the device, but the server now answers it with
        // RC300.
        server.expire(login());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new Network(screen).executeGet(Network.U_GET_PROFILE, new VResponse() {
            @Override
            public void output(String response) {
            }
        }, true);
        assertSessionEnded(screen);
    }
}
